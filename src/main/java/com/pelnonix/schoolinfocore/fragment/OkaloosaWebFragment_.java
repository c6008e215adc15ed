/*
 * Extends the web fragment with its lifecycle wiring. onCreate registers this object for
 * view-change callbacks, reads the title argument and fetches the preferences and theme
 * singletons. Once the view exists, onViewCreated triggers onViewChanged, which binds webView and
 * then runs the content-base and web after-views hooks in that order. loadUrl is re-posted to the
 * UI thread and handleUrl runs on a background executor, so either can be called from any thread.
 * The nested builder packs the title into the arguments bundle that onCreate later reads back.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OkaloosaWebFragment_ extends OkaloosaWebFragment
    implements HasViews, OnViewChangedListener
{

    public final static String TITLE_ARG = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only around init_ and super.onCreate, so the
        // registration in init_ lands on this fragment's own notifier; restoring the previous one
        // afterwards leaves the static slot as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups at those times give
        // null views.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence; fragment_web is inflated only when
        // it returns null, without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_web, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references once the view is destroyed keeps the fragment from holding
        // a dead view hierarchy while the fragment object itself lives on.
        contentView_ = null;
        webView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // The registration reaches this fragment's notifier only because it runs inside the swap
        // in onCreate, so this method must stay called from there.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static OkaloosaWebFragment_ .FragmentBuilder_ builder() {
        return new OkaloosaWebFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // webView is bound before either hook runs, so both hooks can use it; the base-class hook
        // runs before the web hook.
        webView = hasViews.internalFindViewById(R.id.webView);
        afterViewsContentFragmentBase();
        afterViewsWebFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // A missing key leaves title at its current value instead of setting it to null.
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The students action is consumed here by returning true; every other item falls
            // through to the superclass handler.
            case R.id.actionStudens:
                actionStudentsSelected();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void loadUrl(final String url) {
        // Posted with a zero delay under an empty id, so this call returns at once and the
        // base-class load runs later on the UI thread.
        UiThreadExecutor.runTask("", new Runnable(){

            @Override
            public void run() {
                OkaloosaWebFragment_ .super.loadUrl(url);
            }

        }
        , 0L);
    }

    @Override
    protected void handleUrl(final String url) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, ""){

            @Override
            public void execute() {
                try {
                    OkaloosaWebFragment_ .super.handleUrl(url);
                } catch (Throwable e) {
                    // A failure inside the background task is passed to the default
                    // uncaught-exception handler rather than being swallowed by the executor
                    // thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<OkaloosaWebFragment_ .FragmentBuilder_, OkaloosaWebFragment>
    {


        @Override
        public OkaloosaWebFragment build() {
            // build returns this wiring subclass, with the bundle filled by title attached as its
            // arguments.
            OkaloosaWebFragment_ fragment_ = new OkaloosaWebFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public OkaloosaWebFragment_ .FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
