/*
 * Subclass that carries out the annotations on CrashReportActivity: it injects the clipboard
 * service, toaster and crashReport extra, binds views and clicks, and builds launch intents. In
 * onCreate the notifier is swapped in so this activity registers as a view listener during init_,
 * then the old notifier is restored. The setContentView call that follows fires onViewChanged,
 * which finds the views, attaches listeners and finally calls afterViews. IntentBuilder_ writes
 * the report under CRASH_REPORT_EXTRA, the same key injectExtras_ reads.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.Toaster_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CrashReportActivity_ extends CrashReportActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the previous static notifier so it can be put back after
        // super.onCreate; registration in init_ targets whichever notifier is current, which here
        // is this activity's own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the notifier is restored still notifies onViewChangedNotifier_,
        // because the setContentView override below calls it directly.
        setContentView(R.layout.activity_crash_report);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type decides T, so a wrong view type fails with
        // ClassCastException where the result is used.
        return ((T)(findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        clipboardManager = ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE));
        toaster = Toaster_.getInstance_(this);
        // Extras are read here, before super.onCreate and before any view exists, so crashReport
        // is already set when afterViews copies it into the text view.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CrashReportActivity_.IntentBuilder_ intent(Context context) {
        return new CrashReportActivity_.IntentBuilder_(context);
    }

    public static CrashReportActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CrashReportActivity_.IntentBuilder_(fragment);
    }

    public static CrashReportActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new CrashReportActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Missing buttons are tolerated: a null view simply gets no listener, while
        // crashReportText is assigned even when the lookup returns null.
        crashReportText = ((TextView) hasViews.internalFindViewById(R.id.crashReportText));
        View view_copyCrashReport = hasViews.internalFindViewById(R.id.copyCrashReport);
        View view_shareCrashReport = hasViews.internalFindViewById(R.id.shareCrashReport);
        if (view_copyCrashReport!= null) {
            view_copyCrashReport.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CrashReportActivity_.this.onCopyClick();
                }

            }
            );
        }
        if (view_shareCrashReport!= null) {
            view_shareCrashReport.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CrashReportActivity_.this.onShareClick();
                }

            }
            );
        }
        // Called last so the overridden afterViews sees every bound view.
        afterViewsCrashReportActivity();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            // A missing key leaves crashReport untouched rather than clearing it to null.
            if (extras_.containsKey(CrashReportActivity_.CRASH_REPORT_EXTRA)) {
                crashReport = extras_.getString(CrashReportActivity_.CRASH_REPORT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras so a replacement intent updates crashReport; the text view is not
        // refreshed here.
        injectExtras_();
    }

    public final static String CRASH_REPORT_EXTRA = "crashReport";

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CrashReportActivity_.IntentBuilder_>
    {

        private Fragment fragment_;

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CrashReportActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CrashReportActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CrashReportActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launch target is chosen in order: support fragment, then framework fragment,
            // then activity context. A non-activity context falls back to plain startActivity, so
            // no result comes back and the request code goes unused.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public CrashReportActivity_.IntentBuilder_ crashReport(String crashReport) {
            // Stores the report under "crashReport", the key injectExtras_ checks; the cast
            // restores the builder type for chaining.
            return ((CrashReportActivity_.IntentBuilder_) super.extra(CrashReportActivity_.CRASH_REPORT_EXTRA, crashReport));
        }

    }

}
