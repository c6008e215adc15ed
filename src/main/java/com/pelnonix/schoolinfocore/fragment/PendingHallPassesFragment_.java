/*
 * Extends the pending hall passes fragment with its lifecycle wiring. onCreate registers for
 * view-change callbacks, injects the title argument and fetches the adapter and theme singletons.
 * onViewChanged binds the list and back button, attaches the click handler, then runs the
 * content-base hook followed by the hall-pass hook. The nested builder carries only the title
 * argument, so the hall pass list has to be passed separately through setHallPasses.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.HallPassAdapter_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PendingHallPassesFragment_ extends PendingHallPassesFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder and argument injection share this key; the value is written into the inherited
     * title field.
     */
    public final static String TITLE_ARG = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for init_ and super.onCreate, then the previous one is
        // put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before the view is created or after it is destroyed, every lookup yields null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view wins; fragment_pending_hall_passes is inflated only as a fallback.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_pending_hall_passes, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // All bound views are cleared so the fragment holds no references to a destroyed
        // hierarchy.
        super.onDestroyView();
        contentView_ = null;
        hallPassListView = null;
        backButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // The adapter and theme service are in place during onCreate, before the after-views hook
        // uses them.
        hallPassAdapter = HallPassAdapter_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PendingHallPassesFragment_ .FragmentBuilder_ builder() {
        return new PendingHallPassesFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        hallPassListView = hasViews.internalFindViewById(R.id.dialogPendingHallPassesListView);
        backButton = hasViews.internalFindViewById(R.id.dialogPendingHallPassesBackButton);
        // The listener is attached only if the layout contains the button, so a missing id does
        // not cause a crash here.
        if (backButton!= null) {
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Routes clicks to the @Click method, which navigates back through the
                    // activity.
                    PendingHallPassesFragment_ .this.onBackClick();
                }

            });
        }
        // Both views are bound before the hooks run, because the hall-pass hook styles the button
        // and initialises the adapter on the list.
        afterViewsContentFragmentBase();
        afterViewsPendingHallPassesFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // An absent key leaves title at its current value.
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PendingHallPassesFragment_ .FragmentBuilder_, PendingHallPassesFragment>
    {


        @Override
        public PendingHallPassesFragment build() {
            // The title bundle becomes the fragment's arguments before it is returned.
            PendingHallPassesFragment_ fragment_ = new PendingHallPassesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public PendingHallPassesFragment_ .FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
