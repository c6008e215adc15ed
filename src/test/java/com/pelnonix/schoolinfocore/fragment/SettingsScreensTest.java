/*
 * Drives the language and about screens from org 1's side menu. The language test keeps the first
 * MainActivity so that a restart can be told apart from the same activity. It then checks the
 * restarted activity's locale and the language the server is asked for.
 */
package com.pelnonix.schoolinfocore.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.pelnonix.schoolinfocore.AppTest;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.activity.MainActivity_;

import org.junit.Test;

/**
 * The language and about screens, opened from the side menu of the standalone school (org 1).
 */
public class SettingsScreensTest extends AppTest {

    @Test
    public void choosingALanguageRestartsTheAppInIt() {
        // This instance is kept only to compare against after the restart.
        MainActivity before = launchTo(MainActivity_.class);
        waitForFragment(HomeFragment.class);
        assertEquals("en", server.api().contentLanguage());
        openMenu("Language");
        waitForFragment(LanguagesFragment.class);
        find("English");
        click("Spanish (Latin America)");

        // The wait needs a MainActivity that is not the first instance, which shows the language
        // choice restarted the activity.
        waitUntil("the app restarted", () -> activity() instanceof MainActivity && activity() != before);
        waitForFragment(HomeFragment.class);
        assertEquals("es", activity().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The server now receives content requests in Spanish as well.
        assertEquals("es", server.api().contentLanguage());
        find("Today is an A day");
    }

    @Test
    public void aboutShowsTheSchoolsAboutInfo() {
        openFromMenu("About");
        waitForFragment(AboutFragment.class);
        WebView page = activity().findViewById(R.id.aboutWebView);
        assertEquals("<p>Pinecrest Academy, grades 6-12, Springfield.</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);

        click(activity().findViewById(R.id.aboutButtonEmail));
        // The email button starts a chooser. The mail intent travels inside it as EXTRA_INTENT,
        // and its scheme-specific part is the bare address.
        Intent mail = otherIntents.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("office@pinecrest.example", mail.getData().getSchemeSpecificPart());
    }
}
