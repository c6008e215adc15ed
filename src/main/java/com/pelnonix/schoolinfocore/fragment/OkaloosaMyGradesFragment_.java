/*
 * Concrete subclass, built through builder(), that provides what the parent's annotations require.
 * In onCreate it injects the beans, the database helper and the students DAO, and reads the title
 * argument. Once the view exists, onViewChanged looks up every bound view, attaches the click
 * listeners, then calls the base class's after-view hook and then this fragment's own, in that
 * order. The parent's background methods are rerouted to BackgroundExecutor and its UI-thread
 * methods to UiThreadExecutor. View references are dropped in onDestroyView, and the helper is
 * released in onDestroy.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.OkaloosaStudentsAdapter_;
import com.pelnonix.schoolinfocore.db.SiaOrmLiteHelper;
import com.pelnonix.schoolinfocore.model.local.OkaloosaStudent;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import java.sql.SQLException;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OkaloosaMyGradesFragment_ extends OkaloosaMyGradesFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Bundle key where the builder stores the title, which injectFragmentArguments_ copies into
     * the inherited title field.
     */
    public final static String TITLE_ARG = "title";

    /**
     * The inflated root view. It is null before onCreateView and after onDestroyView, and
     * internalFindViewById returns null in both of those periods.
     */
    private View contentView_;

    /**
     * A notifier owned by this instance, so view-change callbacks reach only this fragment.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private SiaOrmLiteHelper siaOrmLiteHelper_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier while init_ registers the listener, so the
        // registration lands on it, then restores whichever notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view if the parent produced one; otherwise it inflates the layout
        // itself without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_okaloosa_my_grades, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        okaloosaStudentsList = null;
        okaloosaStudentsListContainer = null;
        okaloosaNewStudentContainer = null;
        okaloosaNoStudents = null;
        okaloosaAddOrEditTitle = null;
        okaloosaAddButton = null;
        okaloosaPin = null;
        okaloosaStudentId = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    /**
     * Runs before super.onCreate. Each bean comes from its getInstance_ factory bound to the host
     * activity. The helper comes from OpenHelperManager and must be released in onDestroy. If the
     * DAO cannot be created, the error is logged and studentsDao stays null.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        studentsAdapter = OkaloosaStudentsAdapter_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        siaOrmLiteHelper_ = OpenHelperManager.getHelper(getActivity(), SiaOrmLiteHelper.class);
        try {
            studentsDao = siaOrmLiteHelper_.getDao(OkaloosaStudent.class);
        } catch (SQLException e) {
            Log.e("OkaloosaMyGradesFragmen", "Could not create DAO studentsDao", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        okaloosaStudentsList = hasViews.internalFindViewById(R.id.okaloosaStudentsList);
        okaloosaStudentsListContainer = hasViews.internalFindViewById(R.id.okaloosaStudentsListContainer);
        okaloosaNewStudentContainer = hasViews.internalFindViewById(R.id.okaloosaNewStudentContainer);
        okaloosaNoStudents = hasViews.internalFindViewById(R.id.okaloosaNoStudents);
        okaloosaAddOrEditTitle = hasViews.internalFindViewById(R.id.okaloosaAddOrEditTitle);
        okaloosaAddButton = hasViews.internalFindViewById(R.id.okaloosaAddButton);
        okaloosaPin = hasViews.internalFindViewById(R.id.okaloosaPin);
        okaloosaStudentId = hasViews.internalFindViewById(R.id.okaloosaStudentId);
        View view_okaloosaAddOrEditBackButton = hasViews.internalFindViewById(R.id.okaloosaAddOrEditBackButton);

        if (okaloosaAddButton != null) {
            okaloosaAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OkaloosaMyGradesFragment_.this.okaloosaAddButtonClick();
                }
            });
        }

        if (view_okaloosaAddOrEditBackButton != null) {
            view_okaloosaAddOrEditBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OkaloosaMyGradesFragment_.this.okaloosaAddOrEditBackButtonClick();
                }
            });
        }

        afterViewsContentFragmentBase();
        afterViewsOkaloosaMyGradesFragment();
    }

    /**
     * A missing bundle or a missing key leaves title unchanged.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the helper reference taken in init_; OpenHelperManager counts these, so each
        // getHelper call needs one release.
        OpenHelperManager.releaseHelper();
        siaOrmLiteHelper_ = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add-student item is handled here; every other item goes to the parent.
        switch (item.getItemId()) {
            case R.id.actionStudentAdd:
                actionStudentAddSelected();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Its build() creates this subclass and attaches the collected arguments, as in
     * builder().title("x").build().
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, OkaloosaMyGradesFragment> {

        @Override
        public OkaloosaMyGradesFragment build() {
            OkaloosaMyGradesFragment_ fragment_ = new OkaloosaMyGradesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }
    }

    /**
     * This wrapper and the UI-thread wrappers below it hand the parent method to UiThreadExecutor
     * with zero delay and an empty id, so the parent body runs on the main thread whichever thread
     * calls it.
     */
    protected void checkStatusDone(final boolean result) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                OkaloosaMyGradesFragment_.super.checkStatusDone(result);
            }
        }, 0L);
    }

    protected void showListOrJumpToWebView() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                OkaloosaMyGradesFragment_.super.showListOrJumpToWebView();
            }
        }, 0L);
    }

    protected void reloadAdapter() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                OkaloosaMyGradesFragment_.super.reloadAdapter();
            }
        }, 0L);
    }

    protected void showList() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                OkaloosaMyGradesFragment_.super.showList();
            }
        }, 0L);
    }

    protected void checkStudentDone(final boolean result, final OkaloosaStudent student, final boolean sysError) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                OkaloosaMyGradesFragment_.super.checkStudentDone(result, student, sysError);
            }
        }, 0L);
    }

    /**
     * This wrapper and checkStudent run the parent body on BackgroundExecutor. Any Throwable is
     * passed to the default uncaught-exception handler, so it is not lost on the worker thread.
     */
    protected void checkStatus() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    OkaloosaMyGradesFragment_.super.checkStatus();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    protected void checkStudent(final OkaloosaStudent student) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    OkaloosaMyGradesFragment_.super.checkStudent(student);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
