/*
 * Lists calendars under an optional parent calendar and routes taps. Leaf calendars and the
 * all-events calendar open their events list or an alternate web page, inner calendars push a
 * nested copy of this fragment, and event rows open event details. A progress indicator is shown
 * when loading starts after injection and hidden in the after-load callback. When the top level
 * holds exactly one leaf calendar, its events replace this fragment with no back stack entry, and
 * no click handler or filter is set up. Items reload on each resume that follows a pause.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.support.v4.app.FragmentTransaction;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.CalendarAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.EventDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_generic_list)
public class CalendarsFragment extends OfflineFragmentBase {

    @Bean
    protected CalendarAdapter calendarAdapter;

    private CalendarDataNode parentCalendar;
    /**
     * Set only by the after-load callback; it also decides whether openEventsFragment adds a back
     * stack entry.
     */
    private boolean singleCalendar = false;
    /**
     * When null or empty, the toolbar title is left alone on resume.
     */
    private String fragmentTitle= null;

    private boolean needsRefreshOnResume;

    public void setFragmentTitle(String fragmentTitle) {
        this.fragmentTitle = fragmentTitle;
    }

    public void setParentCalendar(CalendarDataNode parentCalendar) {
        this.parentCalendar = parentCalendar;
    }

    @AfterInject
    protected void afterInjectCalendarsFragment() {
        ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);

        if (parentCalendar != null) {
            calendarAdapter.setParentCalendar(parentCalendar);
        }

        calendarAdapter.loadItems();
    }

    @AfterViews
    protected void afterViewsCalendarsFragment() {
        Runnable afterLoad = new Runnable() {
            @Override
            public void run() {
                // The list is skipped only at the top level with exactly one item that is a leaf.
                // A single inner calendar is still shown so it can be drilled into.
                if(parentCalendar == null && calendarAdapter.getItemCount() == 1) {
                    CalendarDataNode calendarDataNode = (CalendarDataNode) calendarAdapter.getItem(0);

                    if(calendarDataNode != null && calendarDataNode.isLeaf()) {
                        singleCalendar = true;
                    }
                }

                if(singleCalendar) {
                    // No back stack entry is added here, so pressing back does not return to this
                    // one-row list.
                    openEventsFragment( (CalendarDataNode) calendarAdapter.getItem(0) );
                } else  {
                    calendarAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
                        @Override
                        public void onClick(ISiaCellModel vm, SiaCell internalCell) {
                            DataNode node = (DataNode)vm;

                            // Rows can be calendars or events; other node types are ignored.
                            if(node instanceof CalendarDataNode) {
                                CalendarDataNode calendarDataNode = (CalendarDataNode) node;

                                if(calendarDataNode.isEmpty()) return;

                                // The all-events calendar opens its events even when it is not a
                                // leaf.
                                if(calendarDataNode.isLeaf() || calendarDataNode.isAllEventsCalendar()) {
                                    // An alternate web address takes priority over the native
                                    // events list.
                                    if(!StringUtils.isNullOrEmpty(calendarDataNode.getAlternateWeb())) {
                                        WebFragment.openUrl(mainActivity, calendarDataNode.getName(), calendarDataNode.getAlternateWeb());
                                    } else {
                                        openEventsFragment(calendarDataNode);
                                    }
                                }  else {
                                    CalendarsFragment fragment = CalendarsFragment_.builder().build();
                                    fragment.setFragmentTitle(calendarDataNode.getName());
                                    fragment.setParentCalendar(calendarDataNode);
                                    // The back stack tag carries the node id; for example, node 12
                                    // gives Calendars_12.
                                    mainActivity.openFragment(fragment, true,"Calendars_"+calendarDataNode.getNodeId());
                                }
                            }  else if(node instanceof EventDataNode) {
                                EventDataNode eventDataNode = (EventDataNode) node;

                                if(eventDataNode.isEmpty()) return;

                                EventDetailsFragment fragment = EventDetailsFragment_.builder().build();
                                fragment.setEvent(eventDataNode);
                                mainActivity.openFragment(fragment, true,"Event_"+eventDataNode.getNodeId());
                            }
                        }
                    });

                    enableFilter(calendarAdapter, true);
                }

                ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
            }
        };

        calendarAdapter.initAdapter(recyclerView, afterLoad);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is reapplied on each resume, because a nested calendar fragment sets its own
        // title when it resumes.
        if(!StringUtils.isNullOrEmpty(fragmentTitle)){
            setToolBarTitle(fragmentTitle);
        }

        if(calendarAdapter != null && needsRefreshOnResume) {
            calendarAdapter.loadItems();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        needsRefreshOnResume = true;
    }

    private void openEventsFragment(CalendarDataNode node) {
        EventsFragment fragment = EventsFragment_.builder().build();
        fragment.setFragmentTitle(node.getName());
        fragment.setParentCalendar(node);

        FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();

        // Enter, exit, pop-enter and pop-exit animations, so popping slides in the opposite
        // direction.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

        if (!singleCalendar) {
            fragmentTransaction.addToBackStack("Calendar_" + node.getNodeId());
        } else {
            // In the single-calendar case the events list takes this fragment's place outright.
            fragmentTransaction.disallowAddToBackStack();
        }

        // Replaces whatever is in the main container, including this fragment.
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(calendarAdapter != null) {
            calendarAdapter.onDestroy();
        }
    }

}
