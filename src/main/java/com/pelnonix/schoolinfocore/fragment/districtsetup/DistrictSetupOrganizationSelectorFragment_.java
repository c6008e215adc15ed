/*
 * Connects the organization selector fragment to its layout, shared service instances and go
 * button. onCreate briefly makes this fragment's notifier the current one, and init_ registers
 * with it, assigns the three services and runs the after-inject hook. onCreateView keeps the root
 * view, and onViewCreated fires the notifier, whose onViewChanged binds the list and button,
 * attaches the click handler and runs the after-views hook. onDestroyView drops these references
 * again.
 */
package com.pelnonix.schoolinfocore.fragment.districtsetup;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.DistrictSetupAdapter_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.Toaster_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DistrictSetupOrganizationSelectorFragment_
    extends DistrictSetupOrganizationSelectorFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives the registration made in init_ and is fired from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Stays null outside the onCreateView to onDestroyView span; lookups then return null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is put back once super.onCreate returns, so only registrations
        // made during this call land here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        // The unchecked cast trusts the caller to ask for the widget type the layout holds.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the base class supplies no view; attachToRoot is false because
            // the fragment manager attaches it.
            contentView_ = inflater.inflate(R.layout.fragment_district_organization_selector, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared so a retained fragment holds no widgets from a destroyed view; onViewChanged
        // binds new ones.
        orgList = null;
        goButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        districtSetupAdapter = DistrictSetupAdapter_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
        // Called after all three services are assigned, since the hook uses districtSetupAdapter;
        // it runs before super.onCreate.
        afterInjectDistrictSetupOrganizationSelectorFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after the layout exists, so lookups find the widgets.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        orgList = ((RecyclerView) hasViews.internalFindViewById(R.id.districtOrgList));
        goButton = ((Button) hasViews.internalFindViewById(R.id.districtOrgSelectorGo));
        // With no button in the layout, no click handler is attached and onGoClick can't be
        // reached.
        if (goButton!= null) {
            goButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DistrictSetupOrganizationSelectorFragment_.this.onGoClick();
                }

            }
            );
        }
        // Runs after binding, so the list and button are set before the adapter and colors are
        // applied.
        afterViewsDistrictSetupOrganizationSelectorFragment();
    }

    @SuppressWarnings({
        "unchecked"
    })
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DistrictSetupOrganizationSelectorFragment>
    {


        @Override
        public DistrictSetupOrganizationSelectorFragment build() {
            // Creates the subclass so injection and view binding take place; the builder's
            // arguments become the fragment's arguments.
            DistrictSetupOrganizationSelectorFragment_ fragment_ = new DistrictSetupOrganizationSelectorFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
