/*
 * Subclass of StudentIdFragment that carries out the wiring its annotations ask for. In onCreate
 * it reads the title argument, fills the bean fields and calls the after-inject hook. In
 * onViewCreated it looks up every view by id, attaches the two button listeners and runs the
 * after-views hooks. Background methods are overridden to queue the base method on
 * BackgroundExecutor, and UI-thread methods to post it through UiThreadExecutor; a nested builder
 * creates instances with an optional title.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.StudentBadgeAdapter_;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.StudentIdAssociation;
import com.pelnonix.schoolinfocore.model.dto.StudentIdCard;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService_;
import com.pelnonix.schoolinfocore.service.StudentIdCardService_;
import com.pelnonix.schoolinfocore.view.SiaListView;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StudentIdFragment_
    extends StudentIdFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key read by injectFragmentArguments_; the builder writes the same literal.
     */
    public final static String TITLE_ARG = "title";
    /**
     * Collects the listeners registered during onCreate and notifies them once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier only around init_ and super.onCreate, so the
        // registration inside init_ lands on it; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView, because there is no root view to
     * search then.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    /**
     * Uses the superclass's view when it returns one; otherwise inflates the student ID layout
     * without attaching it to the container. The root is kept for later id lookups.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_student_id, container, false);
        }
        return contentView_;
    }

    /**
     * Drops the root and every bound view so none are held after the view is destroyed;
     * studentIdCard and the beans are kept.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        studentIdFormContainer = null;
        studentIdLastName = null;
        studentIdStudentId = null;
        studentIdGetIdButton = null;
        studentIdContainer = null;
        studentIdCardName = null;
        studentIdCardGradeLabel = null;
        studentIdCardGrade = null;
        studentIdCardStudentId = null;
        studentIdCardImage = null;
        studentIdCardBarcode = null;
        studentIdCardDisassociate = null;
        studentIdCardBadgesListView = null;
    }

    /**
     * Order matters here. The listener is registered first, and the arguments and beans are set
     * before afterInjectStudentIdFragment, which starts the card lookup through
     * studentIdCardService at once.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        restService = RestService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        firebaseTokenService = FirebaseTokenService_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        studentBadgeAdapter = StudentBadgeAdapter_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        studentIdCardService = StudentIdCardService_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        afterInjectStudentIdFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies the listeners registered in init_, so onViewChanged runs after
        // super.onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Creates instances through the nested builder, whose build() returns this subclass so the
     * wiring above is in place.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Binds each field by id and attaches click listeners only to buttons found in the layout.
     * Then it runs the base class's after-views hook before this fragment's own.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        studentIdFormContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.studentIdFormContainer));
        studentIdLastName = ((EditText) hasViews.internalFindViewById(R.id.studentIdLastName));
        studentIdStudentId = ((EditText) hasViews.internalFindViewById(R.id.studentIdStudentId));
        studentIdGetIdButton = ((Button) hasViews.internalFindViewById(R.id.studentIdGetIdButton));
        studentIdContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.studentIdContainer));
        studentIdCardName = ((TextView) hasViews.internalFindViewById(R.id.studentIdCardName));
        studentIdCardGradeLabel = ((TextView) hasViews.internalFindViewById(R.id.studentIdCardGradeLabel));
        studentIdCardGrade = ((TextView) hasViews.internalFindViewById(R.id.studentIdCardGrade));
        studentIdCardStudentId = ((TextView) hasViews.internalFindViewById(R.id.studentIdCardStudentId));
        studentIdCardImage = ((ImageView) hasViews.internalFindViewById(R.id.studentIdCardImage));
        studentIdCardBarcode = ((ImageView) hasViews.internalFindViewById(R.id.studentIdCardBarcode));
        studentIdCardDisassociate = ((Button) hasViews.internalFindViewById(R.id.studentIdCardDisassociate));
        studentIdCardBadgesListView = ((SiaListView) hasViews.internalFindViewById(R.id.studentIdCardBadgesListView));
        if (studentIdGetIdButton!= null) {
            studentIdGetIdButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    studentIdGetIdButtonClick();
                }

            });
        }
        if (studentIdCardDisassociate!= null) {
            studentIdCardDisassociate.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    studentIdCardDisassociateClick();
                }

            });
        }
        afterViewsContentFragmentBase();
        afterViewsStudentIdFragment();
    }

    /**
     * Copies the title only when arguments exist and contain the key; otherwise title keeps its
     * current value.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    /**
     * Posts the base method to the UI thread with no delay, so the background lookup can call it
     * directly; the card is captured as a final for the Runnable.
     */
    @Override
    protected void getStudentIdCardDone(final StudentIdCard studentIdCard) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StudentIdFragment_.super.getStudentIdCardDone(studentIdCard);
            }

        }, 0L);
    }

    /**
     * Same UI-thread posting as getStudentIdCardDone, for the association result.
     */
    @Override
    protected void associationDone(final ApiOperationResult operationResult) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StudentIdFragment_.super.associationDone(operationResult);
            }

        }, 0L);
    }

    /**
     * Same UI-thread posting, for the unlink result.
     */
    @Override
    protected void disassociationDone(final ApiOperationResult operationResult) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StudentIdFragment_.super.disassociationDone(operationResult);
            }

        }, 0L);
    }

    /**
     * Queues the base lookup on BackgroundExecutor; any Throwable is passed to the default
     * uncaught handler so it is not lost on the worker thread.
     */
    @Override
    protected void getStudentIdCard() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    StudentIdFragment_.super.getStudentIdCard();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Same background pattern as getStudentIdCard, capturing the association for the task.
     */
    @Override
    protected void associateDevice(final StudentIdAssociation association) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    StudentIdFragment_.super.associateDevice(association);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Same background pattern, so the network check and REST call in the base method both run off
     * the UI thread.
     */
    @Override
    protected void disassociateDevice() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    StudentIdFragment_.super.disassociateDevice();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Holds the arguments bundle: title adds the title entry, and build attaches the bundle to a
     * new instance of this subclass.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, StudentIdFragment>
    {


        @Override
        public StudentIdFragment build() {
            StudentIdFragment_ fragment_ = new StudentIdFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args.putString("title", title);
            return this;
        }

    }

}
