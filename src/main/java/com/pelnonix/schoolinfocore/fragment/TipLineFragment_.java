/*
 * Subclass that wires TipLineFragment into the AndroidAnnotations runtime. On onCreate it injects
 * the title argument and the three service beans, then starts the disclaimer fetch. Once the view
 * exists it binds every widget field and the click listener, then runs the base and fragment
 * after-view hooks. It routes the send menu item to actionSendTipSelected. It also overrides the
 * thread-annotated methods so that each runs its parent body on the main thread or a background
 * thread. FragmentBuilder_ builds instances of it with an optional title.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.TipLine;
import com.pelnonix.schoolinfocore.model.dto.TipLineInfo;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.RestService_;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TipLineFragment_ extends com.pelnonix.schoolinfocore.fragment.TipLineFragment implements HasViews, OnViewChangedListener
{

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static final String TITLE_ARG = "title";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier only while init_ runs, so the listener registration
        // inside init_ attaches to onViewChangedNotifier_; the previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so views bound at those times
        // are null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to the fragment's own layout when the parent class supplies no view.
            contentView_ = inflater.inflate(R.layout.fragment_tipline, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference once the view is torn down; the null checks in the parent
        // class guard against these cleared fields.
        this.contentView_ = null;
        this.tipLineTip = null;
        this.tipLineName = null;
        this.tipLineEmail = null;
        this.tipLinePhone = null;
        this.tipLineSelectedImage = null;
        this.tipLineDisclaimerText = null;
        this.tipLineChooseFile = null;
        this.tipLineContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        this.restClient = RestService_.getInstance_(getActivity());
        this.organizationManager = OrganizationManager_.getInstance_(getActivity());
        this.appThemeService = AppThemeService_.getInstance_(getActivity());
        // Called after the beans are set, because getTipLineInfo uses restClient and
        // organizationManager.
        afterInjectTipLineFragment();
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the widget fields from the new content view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tipLineTip = (EditText) hasViews.internalFindViewById(R.id.tipLineTip);
        tipLineName = (EditText) hasViews.internalFindViewById(R.id.tipLineName);
        tipLineEmail = (EditText) hasViews.internalFindViewById(R.id.tipLineEmail);
        tipLinePhone = (EditText) hasViews.internalFindViewById(R.id.tipLinePhone);
        tipLineSelectedImage = (ImageView) hasViews.internalFindViewById(R.id.tipLineSelectedImage);
        tipLineDisclaimerText = (TextView) hasViews.internalFindViewById(R.id.tipLineDisclaimerText);
        tipLineChooseFile = (Button) hasViews.internalFindViewById(R.id.tipLineChooseFile);
        tipLineContainer = (SiaShadowLayout) hasViews.internalFindViewById(R.id.tipLineContainer);
        // The button may be absent from the layout, so the listener is attached only when it is
        // found.
        if (tipLineChooseFile != null) {
            tipLineChooseFile.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    tipLineChooseFileClick();
                }

            }
            );
        }
        // The base class hook runs first, then this fragment's theming of tipLineContainer.
        afterViewsContentFragmentBase();
        afterViewsTipLineFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                // Sets the title inherited field from the value stored by FragmentBuilder_.title.
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The parent class inflates the menu and looks the item up again, replacing this value.
        actionSendTip = menu.findItem(R.id.actionSendTip);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the send item is handled here; any other item goes to the parent class.
        if (item.getItemId() == R.id.actionSendTip) {
            actionSendTipSelected();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item) ;
        }
    }

    @Override
    protected void getTipLineInfoDone(final TipLineInfo tipLineInfo) {
        // Posts the parent body to the main thread with no delay; the empty string is the task id.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TipLineFragment_.super.getTipLineInfoDone(tipLineInfo);
            }

        }, 0);

    }

    @Override
    protected void sendTipDone(final ApiOperationResult apiOperationResult) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TipLineFragment_.super.sendTipDone(apiOperationResult);
            }

        }, 0);

    }

    @Override
    protected void enableSendTipAction(final boolean enable) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TipLineFragment_.super.enableSendTipAction(enable);
            }

        }, 0);

    }

    @Override
    protected void enableChooseFile(final boolean enable) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TipLineFragment_.super.enableChooseFile(enable);
            }

        }, 0);

    }

    @Override
    protected void getTipLineInfo() {
        // Runs the parent body on the background executor with no delay and an empty id and
        // serial. Any Throwable is passed to the thread's default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    TipLineFragment_.super.getTipLineInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void sendTip(final TipLine tipLine) {
        // Same background dispatch as getTipLineInfo, so the image encoding and upload happen off
        // the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    TipLineFragment_.super.sendTip(tipLine);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, com.pelnonix.schoolinfocore.fragment.TipLineFragment>
    {

        @Override
        public com.pelnonix.schoolinfocore.fragment.TipLineFragment build() {
            // Always returns this subclass, so the injection and threading wiring applies to every
            // built fragment.
            TipLineFragment_ fragment_ = new TipLineFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            // Stored under TITLE_ARG, which injectFragmentArguments_ reads back in onCreate.
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
