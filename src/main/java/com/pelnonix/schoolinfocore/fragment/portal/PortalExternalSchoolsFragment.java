/*
 * Lets the user browse and search a list of external schools and email a suggestion about one of
 * them. After injection the school collection is loaded from the service and fed to the adapter.
 * Once views exist, the distinct states are collected off the UI thread and handed to a horizontal
 * picker on the UI thread. Every query change or picker selection reruns filterItems, which
 * combines the shared selectedState with the current query text. Tapping a school builds a
 * prefilled email and opens a chooser.
 */
package com.pelnonix.schoolinfocore.fragment.portal;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.LinearLayout;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ExternalSchoolAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.IClickListener;
import com.pelnonix.schoolinfocore.model.local.ExternalSchool;
import com.pelnonix.schoolinfocore.model.local.ExternalSchoolCollection;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.ExternalSchoolService;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.recyclerview.SimpleDividerItemDecoration;
import com.pelnonix.schoolinfocore.widget.HorizontalPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_external_schools)
public class PortalExternalSchoolsFragment extends PortalFragmentBase {

    /**
     * Picker entry that turns the state filter off; it is inserted at index 0 of the picker values
     * and is also the starting selectedState.
     */
    private static final String ALL_STATES_LABEL = "All";

    @ViewById(R.id.externalSchoolSearchView)
    protected SearchView searchView;

    @ViewById(R.id.externalSchoolStatePicker)
    protected HorizontalPicker statePicker;

    @ViewById(R.id.externalSchoolListView)
    protected FastScrollRecyclerView schoolListView;

    @ViewById(R.id.externalSchoolEmptyView)
    protected LinearLayout emptyView;

    @Bean
    protected ExternalSchoolService externalSchoolService;

    /**
     * Optional initial query; when non-empty it is pushed into the search view after views are
     * bound, which triggers the first filtering.
     */
    @FragmentArg
    protected String filterText;

    @Bean
    protected ExternalSchoolAdapter externalSchoolAdapter;

    @Bean
    protected AppThemeService appThemeService;

    /**
     * Set once in afterInject and read by both getStates and filterItems; null when the service
     * returns no collection.
     */
    private ExternalSchoolCollection schoolCollection;
    /**
     * Shared between the picker listener and filterItems; holds either ALL_STATES_LABEL or one of
     * the picker's state strings.
     */
    private String selectedState = ALL_STATES_LABEL;

    @AfterInject
    protected void afterInjectPortalExternalSchoolsFragment() {
        schoolCollection = externalSchoolService.getExternalSchools();
        // With no collection the fragment asks the activity to go back, but the rest of this
        // method still runs: the click listener is set and only the adapter refresh is guarded.
        if (schoolCollection == null) {
            portalAppActivity.onBackPressed();
        }

        externalSchoolAdapter.setClickListener(new IClickListener<ExternalSchool>() {
            @Override
            public void onClick(ExternalSchool item) {
                startEmailActivity(item);
            }
        });

        if (schoolCollection != null) {
            externalSchoolAdapter.refreshItems(schoolCollection.getSchools());
        }
    }

    @AfterViews
    protected void afterViewsPortalExternalSchoolsFragment() {
        // Runs in the background and later posts the picker setup to the UI thread, so the picker
        // values can arrive after the rest of this method has finished.
        getStates();

        appThemeService.setThemeForSearchView(searchView);

        schoolListView.addItemDecoration(
                new SimpleDividerItemDecoration(portalAppActivity, ContextCompat.getColor(portalAppActivity, R.color.portal_background)));

        externalSchoolAdapter.initAdapter(schoolListView, emptyView);

        // Together these calls open the search view expanded with its text field showing, instead
        // of as a collapsed icon.
        searchView.setActivated(true);
        searchView.onActionViewExpanded();
        searchView.setFocusable(true);
        searchView.setIconified(false);
        // Shows the soft keyboard while the query field has focus and hides it when focus leaves.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, boolean hasFocus) {
                if (hasFocus) {
                    Utils.showKeyboard(portalAppActivity, view.findFocus());
                } else {
                    Utils.hideKeyboard(portalAppActivity);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the search view's default behavior;
                // filtering already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterItems(newText);
                return false;
            }
        });

        // setQuery fires onQueryTextChange, so a supplied filterText immediately narrows the list
        // through filterItems.
        if (!StringUtils.isNullOrEmpty(filterText)) {
            searchView.setQuery(filterText, true);
        }
    }

    @Background
    protected void filterItems(String query) {
        // A TreeSet orders the results by ExternalSchool's natural ordering and keeps only one of
        // any schools that compare equal, whatever their order in schoolCollection.
        final Set<ExternalSchool> schools = new TreeSet<>();
        for (ExternalSchool school : schoolCollection.getSchools()) {
            // A school passes when the state filter is off or equals its state exactly, and
            // matchesFilter accepts the query. Example: with selectedState "TX", a school in "CA"
            // is dropped whatever the query is.
            if ((selectedState.equals(ALL_STATES_LABEL) || selectedState.equals(school.getState())) && school.matchesFilter(query)) {
                schools.add(school);
            }
        }

        externalSchoolAdapter.refreshItems(schools);
    }

    @Background
    protected void getStates() {
        Set<String> states = new TreeSet<>();
        // Without a collection the picker is never set up and keeps no values.
        if (schoolCollection == null) {
            return;
        }
        for(final ExternalSchool school : schoolCollection.getSchools()) {
            // Skips null or empty states and the literal "STATE" so they never become picker
            // entries; the TreeSet sorts the rest and removes duplicates.
            if(!"STATE".equals(school.getState()) && !StringUtils.isNullOrEmpty(school.getState())) {
                states.add(school.getState());
            }
        }

        List<String> statesList = new ArrayList<>(states);
        // Prepending after the sort keeps ALL_STATES_LABEL first. Example: schools in "TX", "CA",
        // "TX" yield the picker values "All", "CA", "TX".
        statesList.add(0, ALL_STATES_LABEL);

        setupStatePicker(statesList.toArray(new String[statesList.size()]));
    }

    @UiThread
    protected void setupStatePicker(final String[] states) {
        statePicker.setSideItems(3);
        statePicker.setValues(states);
        statePicker.setOnItemSelectedListener(new HorizontalPicker.OnItemSelected() {
            @Override
            public void onItemSelected(int index) {
                // The listener indexes the same array passed to setValues, so each picker position
                // maps directly to its state string.
                filterSchoolsByState(states[index]);
            }
        });

        // Starts the picker on ALL_STATES_LABEL, matching the initial selectedState.
        statePicker.setSelectedItem(0);
    }

    private void filterSchoolsByState(String state) {
        selectedState = state;
        // Reapplies the current query text, so changing the state keeps whatever the user has
        // typed.
        filterItems(searchView.getQuery().toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        portalAppActivity.setToolbarTitle(getString(R.string.search_for_your_school));
    }

    private void startEmailActivity(ExternalSchool externalSchool) {
        // The location is appended only when a city is known: city and state give "Name in City,
        // ST", city alone gives "Name in City", and a state without a city adds nothing.
        String schoolName = externalSchool.getName().trim();
        if (!StringUtils.isNullOrEmpty(externalSchool.getState()) && !StringUtils.isNullOrEmpty(externalSchool.getCity())) {
            schoolName += String.format(" in %s, %s", externalSchool.getCity(), externalSchool.getState());
        } else if (!StringUtils.isNullOrEmpty(externalSchool.getCity())) {
            schoolName += String.format(" in %s", externalSchool.getCity());
        }

        // The first placeholder takes the name with its location, the second the bare trimmed
        // name.
        String message = String.format("Please contact the administration at %s and tell them about Brightlane!\n\n" +
                "As a member of the %s community, I think an app by Brightlane would be a valuable resource for helping students, parents, teachers and staff" +
                "to stay connected and involved in today's digital world.\n\n\nhttp://brightlane.example",
                schoolName, externalSchool.getName().trim());
        // ACTION_SENDTO with a mailto URI limits the handlers to email apps; the same recipient is
        // also supplied as EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:suggestion@brightlane.example"));

        intent.putExtra(Intent.EXTRA_SUBJECT, "School Mobile App by Brightlane");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "suggestion@brightlane.example" });
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // The chooser lets the user pick which mail app sends the message.
        startActivity(Intent.createChooser(intent, "Send Mail"));
    }
}
