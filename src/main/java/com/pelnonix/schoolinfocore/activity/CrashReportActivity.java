/*
 * Shows a crash report passed in as an extra and lets the user copy it to the clipboard or share
 * it as plain text. The text view, toaster, clipboard service and click handlers are filled in by
 * the AndroidAnnotations subclass. That subclass injects the extra before the views are bound, so
 * the report is already set when afterViews runs.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.Toaster;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_crash_report)
public class CrashReportActivity extends Activity {
    @Extra
    protected String crashReport;

    @ViewById(R.id.crashReportText)
    protected TextView crashReportText;

    @Bean
    protected Toaster toaster;

    @SystemService
    protected ClipboardManager clipboardManager;

    @AfterViews
    protected void afterViewsCrashReportActivity() {
        crashReportText.setText(crashReport);
    }

    @Click(R.id.copyCrashReport)
    protected void onCopyClick() {
        // The label "Crash report" is only the clip's description; the clip text is the raw
        // report, which stays null if the extra was absent.
        ClipData clip = ClipData.newPlainText("Crash report", crashReport);
        clipboardManager.setPrimaryClip(clip);

        toaster.showToast("Copied to clipboard");
    }

    @Click(R.id.shareCrashReport)
    protected void onShareClick() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "SIA crash report");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, crashReport);

        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

}
