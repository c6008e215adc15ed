/*
 * Each test drives one receiver through a real broadcast or service call and checks the UI or the
 * location state that follows. The app settings are changed through metaData overrides before
 * launch. The location test switches providers in the shadow LocationManager of both the
 * application and the activity, then broadcasts PROVIDERS_CHANGED. The crash test restarts the
 * application with DebugMode on and throws on a background thread.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.AppTest;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.CrashReportActivity_;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.activity.PortalAppActivity_;
import com.pelnonix.schoolinfocore.activity.StarterActivity_;
import com.pelnonix.schoolinfocore.event.LocationProviderChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's receivers (network state, location providers, progress) and the crash report
 * of debug builds.
 */
public class ReceiversTest extends AppTest {

    /** Opening a school with the server unreachable, then the network-state receiver. */
    @Test
    public void unreachableServerShowsNoNetworkDialogUntilTheNetworkReturns() throws Exception {
        // Nothing answers at this address, so the start fails and leaves StarterActivity showing
        // the no-network dialog.
        metaData("BaseUrl", "http://127.0.0.1:9");
        launch();
        find("No network connection.");
        assertTrue(activity() instanceof StarterActivity_);

        // EXTRA_NO_CONNECTIVITY false tells the network-state receiver that a connection is back.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        waitUntil("the dialog closes", () -> !shows("No network connection."));
    }

    @Test
    public void locationTurnedOnInSettingsStartsTheNearbySearch() throws Exception {
        metaData("AppType", "portal");
        launchTo(PortalAppActivity_.class);
        switchLocation(false);
        // The wait repeats until answerPermissions(true) reports success, which grants location.
        waitUntil("the location permission request", () -> answerPermissions(true));
        click(app().getString(R.string.settings));
        // The dialog's settings button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, otherIntents.get(otherIntents.size() - 1).getAction());

        ActivityController<?> portal = activities.get(activities.size() - 1);
        LocationManager locations = (LocationManager) activity().getSystemService(Context.LOCATION_SERVICE);
        // The portal is stopped before location comes on. The change is then kept as a sticky
        // EventBus event, and no location listener is registered yet.
        portal.pause().stop();
        switchLocation(true);
        assertTrue(EventBus.getDefault().getStickyEvent(LocationProviderChangedEvent.class).isEnabled());
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        portal.restart().start().resume();
        idle();
        // On resume the sticky event is taken and removed, and GPS updates start.
        assertNull(EventBus.getDefault().getStickyEvent(LocationProviderChangedEvent.class));
        assertFalse(shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /** Switches location on or off for every context, as the system setting does, and says so. */
    private void switchLocation(boolean on) {
        // Providers are set through the manager of both contexts, so the app sees the same state
        // whichever one it asks.
        for (Context context : new Context[] {app(), activity()}) {
            LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
            shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        }
        app().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle();
    }

    @Test
    public void progressBroadcastsShowAndHideTheOverlay() {
        launchHome();
        View progress = activity().findViewById(R.id.mainActivityProgress);

        ProgressIntentReceiver.broadcastProgressShowIntent(app());
        idle();
        assertEquals(View.VISIBLE, progress.getVisibility());
        ProgressIntentReceiver.broadcastProgressHideIntent(app());
        idle();
        assertEquals(View.GONE, progress.getVisibility());

        // Once the activity is stopped, a show broadcast leaves the overlay hidden.
        activities.get(activities.size() - 1).pause().stop();
        ProgressIntentReceiver.broadcastProgressShowIntent(app());
        idle();
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void debugBuildShowsACrashReportThatCanBeCopied() throws Exception {
        // DebugMode is read when the application is created: start it again as a new process
        // would, with the override in place.
        metaData("DebugMode", true);
        reset();
        app().onCreate();
        launchTo(MainActivity_.class);

        // The exception is uncaught on a worker thread, so it reaches the app's default handler.
        // That handler opens the crash report and kills the process, which ShadowProcess records.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("test crash");
        });
        worker.start();
        worker.join();
        waitFor(CrashReportActivity_.class);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        String report = String.valueOf(((TextView) activity().findViewById(R.id.crashReportText)).getText());
        // The report begins with the exception line, then the first stack frame on a tab-indented
        // "at" line.
        assertTrue(report, report.startsWith("java.lang.IllegalStateException: test crash\n\tat "));

        click("Copy");
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy places the exact report text on the clipboard and confirms with a toast.
        assertEquals(report, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
    }
}
