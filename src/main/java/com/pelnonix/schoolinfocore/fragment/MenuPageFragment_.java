/*
 * Subclass of MenuPageFragment that wires its annotated members by hand. onCreate installs this
 * instance's OnViewChangedNotifier, registers the fragment with it and fetches the
 * OrganizationManager. onCreateView keeps the inflated layout, and onViewCreated fires the
 * notifier, so onViewChanged looks up the grid and then runs afterViewsMenuPageFragment.
 * onDestroyView drops the view references, and FragmentBuilder_ creates instances that carry its
 * arguments.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.widget.SiaFitGridView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("WeakerAccess")
public final class MenuPageFragment_
    extends MenuPageFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so the registration in
        // init_ goes to this fragment's own notifier; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no content view is held.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // If the superclass supplies no view, the fragment's own layout is inflated without
        // attaching it to the container, as onCreateView requires.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_menu_page, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The grid is cleared together with the content view so the destroyed view tree is not
        // held; onViewChanged looks it up again when a new view is created.
        grid = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fetched in onCreate, before any view work, so afterViewsMenuPageFragment can read the
        // app theme.
        organizationManager = OrganizationManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MenuPageFragment_.FragmentBuilder_ builder() {
        return new MenuPageFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        grid = ((SiaFitGridView) hasViews.internalFindViewById(R.id.menuPageGrid));
        // The grid is bound first because afterViewsMenuPageFragment configures it straight away.
        afterViewsMenuPageFragment();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MenuPageFragment_.FragmentBuilder_, MenuPageFragment>
    {


        @Override
        public MenuPageFragment build() {
            MenuPageFragment_ fragment_ = new MenuPageFragment_();
            // args holds whatever arguments were put on the builder before build.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
