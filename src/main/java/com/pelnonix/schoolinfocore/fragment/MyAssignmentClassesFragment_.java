/*
 * Concrete subclass used through builder(): it fills the annotated fields of
 * MyAssignmentClassesFragment and drives its after-views hook. onCreate registers this instance
 * with its own view-change notifier and injects the service singletons, the ORM helper and the
 * class DAO. onViewCreated then fires that notifier, which looks up the two views and calls the
 * base and then the fragment after-views methods. View references are dropped in onDestroyView,
 * and onDestroy releases the helper taken in init_.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.MyClassesAdapter_;
import com.pelnonix.schoolinfocore.db.SiaOrmLiteHelper;
import com.pelnonix.schoolinfocore.model.local.MyClass;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import java.sql.SQLException;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyAssignmentClassesFragment_
    extends MyAssignmentClassesFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument key written by the builder's title method and read back into the inherited title
     * field.
     */
    public final static String TITLE_ARG = "title";
    private View contentView_;
    private SiaOrmLiteHelper siaOrmLiteHelper_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this fragment's notifier only around init_ and super.onCreate makes
        // registerOnViewChangedListener attach to this instance; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has stored the root view and again after onDestroyView
        // clears it.
        if (contentView_ == null) {
            return null;
        }
        return ((T)(contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // When the superclass supplies no view, the layout is inflated here; attachToRoot false
        // leaves attaching to the fragment manager.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_my_assignment_classes, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root and the bound views releases the destroyed hierarchy; onViewChanged
        // binds them again when a new view is created.
        contentView_ = null;
        myClassesList = null;
        myClassesNoClasses = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        myClassesAdapter = MyClassesAdapter_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        // OpenHelperManager counts each getHelper call; the matching releaseHelper is in
        // onDestroy.
        siaOrmLiteHelper_ = ((SiaOrmLiteHelper) OpenHelperManager.getHelper(getActivity(), SiaOrmLiteHelper.class));
        try {
            myClassesDao = siaOrmLiteHelper_.getDao(MyClass.class);
        } catch (SQLException e) {
            // On failure only a log line is written and myClassesDao is not assigned.
            Log.e("MyAssignmentClassesFrag", "Could not create DAO myClassesDao", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super so contentView_ is already stored and internalFindViewById can find
        // the children.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyAssignmentClassesFragment_.FragmentBuilder_ builder() {
        return new MyAssignmentClassesFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        myClassesList = ((RecyclerView) hasViews.internalFindViewById(R.id.myClassesList));
        myClassesNoClasses = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.myClassesNoClasses));
        // The base class's after-views method runs before this fragment's, so its setup is done
        // when afterViewsMyAssignmentClassesFragment starts.
        afterViewsContentFragmentBase();
        afterViewsMyAssignmentClassesFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // A missing key leaves title at its current value.
            if (args_.containsKey("title")) {
                title = args_.getString("title");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add item is handled here; every other id goes to the superclass.
        if (item.getItemId() == R.id.actionClassAdd) {
            actionClassAddSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        OpenHelperManager.releaseHelper();
        siaOrmLiteHelper_ = null;
        super.onDestroy();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MyAssignmentClassesFragment_.FragmentBuilder_, MyAssignmentClassesFragment>
    {


        @Override
        public MyAssignmentClassesFragment build() {
            MyAssignmentClassesFragment_ fragment_ = new MyAssignmentClassesFragment_();
            // args is the Bundle filled by title(); attaching it here is what
            // injectFragmentArguments_ reads later in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public MyAssignmentClassesFragment_.FragmentBuilder_ title(String title) {
            args.putString("title", title);
            return this;
        }

    }

}
