/*
 * Once installed as a thread's uncaught exception handler, it writes the throwable's full stack
 * trace to a string and starts the crash report activity with that text in a fresh task. It then
 * kills its own process.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.pelnonix.schoolinfocore.activity.CrashReportActivity_;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * In debug mode only: shows an uncaught error's stack trace in CrashReportActivity, then ends the
 * crashed process.
 */
public class SiaUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;

    public SiaUncaughtExceptionHandler(Context context) {
        // Used only to start the crash report activity.
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter stackTrace = new StringWriter();
        // printStackTrace also writes the chain of causes, so the report holds all of them.
        throwable.printStackTrace(new PrintWriter(stackTrace));

        // NEW_TASK lets a non-activity context start the activity, and CLEAR_TASK drops the
        // crashed task's activities so that only the report remains.
        CrashReportActivity_.intent(context)
                .crashReport(stackTrace.toString())
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .start();

        // Comes after the start request, which the system has already received. Killing the
        // process keeps it from running on in a broken state.
        Process.killProcess(Process.myPid());
    }
}
