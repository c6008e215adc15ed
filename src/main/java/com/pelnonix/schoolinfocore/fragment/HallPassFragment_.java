/*
 * Binds the hall pass screen's views, services and launch argument onto HallPassFragment, and
 * moves selected calls on or off the main thread. Creation runs in order: onCreate reads the title
 * argument and looks up the service singletons, onCreateView supplies the layout, and
 * onViewCreated fires the view notifier so onViewChanged can look up every widget, attach the
 * click handlers and then run the two after-views hooks. The overridden worker methods (downloads,
 * issue, check-in) run their parent code on a background executor. The overridden Done and setup
 * methods post their parent code back to the UI thread. onDestroyView clears every bound view so a
 * later view cycle starts empty.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.HallPassAdapter_;
import com.pelnonix.schoolinfocore.infrastructure.FilteredItemSelectorDialogFactory_;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.GenericApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.HallPass;
import com.pelnonix.schoolinfocore.model.dto.HallPassCheckInQuery;
import com.pelnonix.schoolinfocore.model.dto.HallPassCreateQuery;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService_;
import com.pelnonix.schoolinfocore.service.StudentIdCardService_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that overrides lifecycle and threading methods of HallPassFragment, leaving the screen
 * logic in the parent; it is created through builder() so the title argument lands in its Bundle.
 */
public final class HallPassFragment_
    extends HallPassFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by FragmentBuilder_.title, which writes it, and injectFragmentArguments_,
     * which reads it.
     */
    public final static String TITLE_ARG = "title";
    /**
     * Root view returned by onCreateView; it is null before the view exists and after
     * onDestroyView, and internalFindViewById depends on that.
     */
    private View contentView_;
    /**
     * Per-instance notifier that collects this fragment as a listener during onCreate and calls it
     * back once the view is created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this fragment's notifier first makes the registerOnViewChangedListener call
        // inside init_ attach to onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Arguments and services are injected before the parent's onCreate runs, so the parent can
        // already read title and the service fields there.
        super.onCreate(savedInstanceState);
        // The previous notifier is restored so registrations made later by other components do not
        // land on this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root, so every lookup returns
        // null and onViewChanged leaves each field null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The parent's own view wins; only when it returns null is fragment_hall_pass inflated,
        // unattached, into the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_hall_pass, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root and every widget reference stops the fragment from holding the
        // destroyed view tree; onViewChanged reassigns them all on the next view cycle.
        contentView_ = null;
        headerStudentName = null;
        studentImage = null;
        selectTeacherButton = null;
        selectTeacherContainer = null;
        reasonButton = null;
        reasonContainer = null;
        otherReason = null;
        hallPassDuration = null;
        hallPassDurationCtr = null;
        issueButton = null;
        checkInButton = null;
        countdown = null;
        hallPassNoPin = null;
        issueContainer = null;
        issueInnerContainer = null;
        activeContainer = null;
        pendingHallPassesContainer = null;
        pendingHallPassesListView = null;
        pendingHallPassesTitle = null;
        hallPassPendingHallPassesButton = null;
        hallPassImage = null;
        studentName = null;
        reasonForHallPass = null;
        issuedAt = null;
        hallPassIssuedByImage = null;
        issuedByName = null;
        remainingHallPassesContainer = null;
        remainingHallPassesText = null;
        separatorLine = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before the service lookups, so title is set even if a lookup throws.
        injectFragmentArguments_();
        // Each service is fetched through its getInstance_ with the hosting activity, so
        // getActivity() must already be non-null here, which holds during onCreate.
        dialogFactory = FilteredItemSelectorDialogFactory_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        firebaseTokenService = FirebaseTokenService_.getInstance_(getActivity());
        restService = RestService_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        hallPassAdapter = HallPassAdapter_.getInstance_(getActivity());
        studentIdCardService = StudentIdCardService_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so view binding and the after-views hooks happen
        // only once the root is stored in contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Preferred way to create the fragment; for example builder().title("Passes").build() stores
     * "Passes" under "title", and onCreate copies it into the title field.
     */
    public static HallPassFragment_.FragmentBuilder_ builder() {
        return new HallPassFragment_.FragmentBuilder_();
    }

    /**
     * Casts assume the layout's view types match; a missing id gives null rather than an error,
     * and the null checks below then skip wiring that button.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        headerStudentName = ((TextView) hasViews.internalFindViewById(R.id.hallPassHeaderStudentName));
        studentImage = ((ImageView) hasViews.internalFindViewById(R.id.hallPassStudentImage));
        selectTeacherButton = ((Button) hasViews.internalFindViewById(R.id.hallPassSelectTeacher));
        selectTeacherContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.hallPassSelectTeacherCtr));
        reasonButton = ((Button) hasViews.internalFindViewById(R.id.hallPassReason));
        reasonContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.hallPassReasonCtr));
        otherReason = ((TextInputEditText) hasViews.internalFindViewById(R.id.hallPassOtherReason));
        hallPassDuration = ((EditText) hasViews.internalFindViewById(R.id.hallPassDuration));
        hallPassDurationCtr = ((RelativeLayout) hasViews.internalFindViewById(R.id.hallPassDurationCtr));
        issueButton = ((Button) hasViews.internalFindViewById(R.id.hallPassIssue));
        checkInButton = ((Button) hasViews.internalFindViewById(R.id.hallPassCheckIn));
        countdown = ((TextView) hasViews.internalFindViewById(R.id.hallPassCountdown));
        hallPassNoPin = ((TextView) hasViews.internalFindViewById(R.id.hallPassNoPin));
        issueContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.hallPassIssueContainer));
        issueInnerContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.hallPassIssueInnerContainer));
        activeContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.hallPassActiveContainer));
        pendingHallPassesContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.pendingHallPassesContainer));
        pendingHallPassesListView = ((RecyclerView) hasViews.internalFindViewById(R.id.pendingHallPassesListView));
        pendingHallPassesTitle = ((TextView) hasViews.internalFindViewById(R.id.pendingHallPassesTitle));
        hallPassPendingHallPassesButton = ((Button) hasViews.internalFindViewById(R.id.hallPassPendingHallPassesButton));
        hallPassImage = ((ImageView) hasViews.internalFindViewById(R.id.hallPassImage));
        studentName = ((TextView) hasViews.internalFindViewById(R.id.hallPassStudentName));
        reasonForHallPass = ((TextView) hasViews.internalFindViewById(R.id.hallPassReasonForHallPass));
        issuedAt = ((TextView) hasViews.internalFindViewById(R.id.hallPassIssuedAt));
        hallPassIssuedByImage = ((ImageView) hasViews.internalFindViewById(R.id.hallPassIssuedByImage));
        issuedByName = ((TextView) hasViews.internalFindViewById(R.id.hallPassIssuedByName));
        remainingHallPassesContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.hallPassRemainingContainer));
        remainingHallPassesText = ((TextView) hasViews.internalFindViewById(R.id.hallPassRemainingText));
        separatorLine = hasViews.internalFindViewById(R.id.hallPassSeparatorLine);
        // Each click listener only forwards to a parent handler, so the click behaviour itself
        // lives in HallPassFragment.
        if (selectTeacherButton!= null) {
            selectTeacherButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    hallPassSelectTeacherClick();
                }

            });
        }
        if (reasonButton!= null) {
            reasonButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    hallPassReasonClick();
                }

            });
        }
        if (issueButton!= null) {
            issueButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    hallPassIssueClick();
                }

            });
        }
        if (checkInButton!= null) {
            checkInButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    hallPassCheckInClick();
                }

            });
        }
        if (hallPassPendingHallPassesButton!= null) {
            hallPassPendingHallPassesButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    pendingHallPassesClick();
                }

            });
        }
        // Base-class setup runs before this fragment's own, so afterViewsHallPassFragment can rely
        // on what afterViewsContentFragmentBase prepared.
        afterViewsContentFragmentBase();
        afterViewsHallPassFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // When the key is absent, title keeps whatever value the field already had, so a
            // fragment built without title() still starts.
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void onSetupRemainingHallPassesDone(final int remainingHallPasses) {
        // Posts the parent method to the main thread with no delay, so background work can call it
        // safely before touching views; the remaining Done and setup overrides below use the same
        // pattern.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // The remaining-pass count is captured as a final parameter so the posted task
                // sees the value passed at call time.
                HallPassFragment_.super.onSetupRemainingHallPassesDone(remainingHallPasses);
            }
        }, 0);
    }

    @Override
    protected void tryGetActiveHallPassDone() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HallPassFragment_.super.tryGetActiveHallPassDone();
            }
        }, 0);
    }

    @Override
    protected void setupForActiveHallPass() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HallPassFragment_.super.setupForActiveHallPass();
            }
        }, 0);
    }

    @Override
    protected void setupForIssue() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HallPassFragment_.super.setupForIssue();
            }
        }, 0);
    }

    @Override
    protected void studentIdCardDone() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HallPassFragment_.super.studentIdCardDone();
            }
        }, 0);
    }

    @Override
    protected void resetIssueScreen() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HallPassFragment_.super.resetIssueScreen();
            }
        }, 0);
    }

    @Override
    protected void getTeachersDone() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HallPassFragment_.super.getTeachersDone();
            }
        }, 0);
    }

    @Override
    protected void getReasonsDone() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HallPassFragment_.super.getReasonsDone();
            }
        }, 0);
    }

    @Override
    protected void showSelectStudentDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HallPassFragment_.super.showSelectStudentDialog();
            }
        }, 0);
    }

    @Override
    protected void startDownloadingStudentsFromUIThread() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HallPassFragment_.super.startDownloadingStudentsFromUIThread();
            }
        }, 0);
    }

    @Override
    protected void showTeacherPinDialog(final Runnable itemClicked) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HallPassFragment_.super.showTeacherPinDialog(itemClicked);
            }
        }, 0);
    }

    @Override
    protected void issueHallPassDone(final GenericApiOperationResult<HallPass> result) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HallPassFragment_.super.issueHallPassDone(result);
            }
        }, 0);
    }

    @Override
    protected void checkInDone(final ApiOperationResult result) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HallPassFragment_.super.checkInDone(result);
            }
        }, 0);
    }

    @Override
    protected void setupRemainingHallPasses() {
        // Runs the parent's work on a background thread with no delay, so network or disk calls
        // there do not block the UI thread; the other worker overrides below follow this pattern.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    HallPassFragment_.super.setupRemainingHallPasses();
                } catch (Throwable e) {
                    // Any failure, including an Error, is passed to the process-wide default
                    // handler instead of being dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void tryGetActiveHallPass() {
        // Pairs with tryGetActiveHallPassDone above; the parent is expected to call that Done
        // method, which posts back to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    HallPassFragment_.super.tryGetActiveHallPass();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void getStudentIdCard() {
        // Background counterpart of studentIdCardDone, which hands the outcome back to the main
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    HallPassFragment_.super.getStudentIdCard();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void getTeachers() {
        // Background load paired with getTeachersDone, just as getReasons below pairs with
        // getReasonsDone.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    HallPassFragment_.super.getTeachers();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void getReasons() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    HallPassFragment_.super.getReasons();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void downloadStudents() {
        // Background half of the student download; startDownloadingStudentsFromUIThread and
        // showSelectStudentDialog above are the UI-thread steps around it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    HallPassFragment_.super.downloadStudents();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void issueHallPass(final HallPassCreateQuery query) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    HallPassFragment_.super.issueHallPass(query);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void checkIn(final HallPassCheckInQuery query) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    HallPassFragment_.super.checkIn(query);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Fluent builder whose args Bundle holds the launch arguments until build() attaches them to a
     * new fragment.
     */
    @SuppressWarnings("unused")
    public static class FragmentBuilder_
        extends FragmentBuilder<HallPassFragment_.FragmentBuilder_, HallPassFragment>
    {


        @Override
        public HallPassFragment build() {
            HallPassFragment_ fragment_ = new HallPassFragment_();
            // Arguments must be attached before the fragment is added, since onCreate reads them
            // through getArguments().
            fragment_.setArguments(args);
            return fragment_;
        }

        public HallPassFragment_.FragmentBuilder_ title(String title) {
            // A later call with another title overwrites the same key, so the last value passed
            // wins.
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
