/*
 * Subclass that does at runtime what the base fragment's AndroidAnnotations declare. It supplies
 * the PreferencesManager bean, inflates the layout, looks up the annotated views, attaches the
 * click listeners and then calls the @AfterViews method. onCreate registers this fragment on its
 * own notifier. onCreateView keeps the root view, onViewCreated fires the notifier, which runs
 * onViewChanged, and onDestroyView drops the view references. Instances have to come from
 * builder() so that these overrides run.
 */
package com.pelnonix.schoolinfocore.fragment.districtsetup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DistrictSetupMainFragment_
        extends DistrictSetupMainFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only around init_, so the
        // registerOnViewChangedListener call there attaches to this fragment's own notifier. The
        // previous notifier is then put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView or after onDestroyView, when there is no root view. The
     * cast to the caller's type is unchecked.
     */
    public <T extends View> T internalFindViewById(int id) {
        return (T) (contentView_ == null ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated here only when the superclass produced no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_district_setup_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these after the view is destroyed stops the fragment from holding the old view
        // tree. Any code that uses these fields after this point sees null.
        contentView_ = null;
        headerImage = null;
        welcomeTitle = null;
        setupNowContainer = null;
        setupNowText = null;
        setupNowInfoText = null;
        skipSetupContainer = null;
        skipSetupText = null;
        skipSetupInfoText = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        headerImage = (ImageView) hasViews.internalFindViewById(R.id.districtHeaderImage);
        welcomeTitle = (TextView) hasViews.internalFindViewById(R.id.districtWelcomeTitle);
        setupNowContainer = (LinearLayout) hasViews.internalFindViewById(R.id.districtSetupNowContainer);
        setupNowText = (TextView) hasViews.internalFindViewById(R.id.districtSetupNowText);
        setupNowInfoText = (TextView) hasViews.internalFindViewById(R.id.districtSetupNowInfoText);
        skipSetupContainer = (LinearLayout) hasViews.internalFindViewById(R.id.districtSkipSetupContainer);
        skipSetupText = (TextView) hasViews.internalFindViewById(R.id.districtSkipSetupText);
        skipSetupInfoText = (TextView) hasViews.internalFindViewById(R.id.districtSkipSetupInfoText);
        // Listeners are attached only when the view was found. Both call the base handlers, which
        // add the click animation.
        if (setupNowContainer != null) {
            setupNowContainer.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSetupNowClick();
                }
            });
        }
        if (skipSetupContainer != null) {
            skipSetupContainer.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    onSkipSetupClick();
                }
            });
        }
        // The @AfterViews method runs last, so every view field is already bound when theming
        // starts.
        afterViewsDistrictSetupMainFragment();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, DistrictSetupMainFragment> {

        @Override
        public DistrictSetupMainFragment build() {
            // Creates the subclass, not the base class, and passes on the builder's argument
            // bundle.
            DistrictSetupMainFragment_ fragment_ = new DistrictSetupMainFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
