/*
 * Runs the video tour with its metadata flag on, checking which fragment fills the tour container,
 * what each JW Player view is given to play, and how the survey page reports back to the app.
 * tour() launches the tour and waits for its intro entry, and shown() polls the activity's
 * fragment manager until the container holds the wanted fragment type, then returns it. The
 * players here end in the ERROR state, and the tests step past them with Skip. For the survey,
 * surveyForm() reaches the web form and taps Submit; pageSubmits() then does the page's part by
 * posting the fields itself and handing the matching callback URL to the WebView's client.
 */
package com.pelnonix.schoolinfocore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.pelnonix.schoolinfocore.AppTest;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.fragment.videotour.VideoTourListFragment;
import com.pelnonix.schoolinfocore.fragment.videotour.VideoTourSurveyFragment;
import com.pelnonix.schoolinfocore.fragment.videotour.VideoTourVideoFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The video tour (intro, topics, start app) and its survey form.
 */
public class VideoTourTest extends AppTest {

    /**
     * Every test that starts here waits for the intro's title, so the tour's content has loaded
     * before anything is clicked.
     */
    private VideoTourActivity tour() throws Exception {
        // The flag is set before the launch so that the tour activity starts with it already in
        // place.
        metaData("VideoTourEnabled", true);
        VideoTourActivity tour = launchTo(VideoTourActivity_.class);
        find("Welcome to Pinecrest");
        return tour;
    }

    /** Waits until the tour's fragment container holds a fragment of this class. */
    private <T> T shown(Class<T> type) {
        // The container is polled rather than checked once, because the fragment transaction may
        // not have run yet; the same lookup after the wait returns the fragment.
        waitUntil(type.getSimpleName(), () -> type.isInstance(((VideoTourActivity) activity()).getSupportFragmentManager()
                .findFragmentById(R.id.videoTourFragmentContainer)));
        return type.cast(((VideoTourActivity) activity()).getSupportFragmentManager().findFragmentById(R.id.videoTourFragmentContainer));
    }

    @Test
    public void introThenTheTreeOfTopics() throws Exception {
        VideoTourActivity tour = tour();
        find("Campus tour");
        find("Start app");

        click("Welcome to Pinecrest");
        JWPlayerView intro = tour.getVideoPlayer();
        // The intro plays a file bundled in the app's assets.
        assertEquals("file:///android_asset/video_tour/intro.mp4", intro.getConfig().getFile());
        // The player ends in ERROR here, and waiting for that state means Skip is pressed only
        // after the player has settled.
        waitUntil("the player's answer", () -> intro.getState() == PlayerState.ERROR);
        // Skip leaves the intro for the list of topics.
        click("Skip");

        shown(VideoTourListFragment.class);
        find("Take the tour");
        ImageView header = tour.findViewById(R.id.videoTourListHeaderImage);
        // The header image arrives asynchronously, so the test waits until the view holds a
        // drawable.
        waitUntil("the header image", () -> header.getDrawable() != null);
        find("Academics");
        // Student life is a branch of the topic tree, and tapping it must show its child, Sports.
        click("Student life");
        find("Sports");

        // A settings change (font size, language) builds the tour again, from its start.
        activities.get(activities.size() - 1).recreate();
        find("Welcome to Pinecrest");
    }

    @Test
    public void topicVideoTakesThePlayersErrorPath() throws Exception {
        VideoTourActivity tour = tour();
        click("Campus tour");
        VideoTourVideoFragment video = shown(VideoTourVideoFragment.class);
        JWPlayerView player = video.getVideoPlayer();
        // A topic's video is streamed from a remote manifest, unlike the intro's bundled file.
        assertEquals("https://content.jwplatform.com/manifests/Mn34Op56.m3u8", player.getConfig().getFile());
        waitUntil("the player's answer", () -> player.getState() == PlayerState.ERROR);

        // Back from another app: the player tries again, and its error leaves fullscreen.
        tour.findViewById(R.id.videoTourListFullscreenButton).performClick();
        assertTrue(player.getFullscreen());
        // Pausing and resuming the activity is the return from another app, which makes the player
        // try again.
        activities.get(activities.size() - 1).pause().resume();
        // The retry ends in the same error, which must take the player out of fullscreen.
        waitUntil("fullscreen left", () -> !player.getFullscreen());

        click("Skip");
        shown(VideoTourListFragment.class);
        find("Our campus");
        find("Library");
    }

    @Test
    public void settingsChangeDuringATopicVideoStartsTheTourAgain() throws Exception {
        tour();
        click("Campus tour");
        shown(VideoTourVideoFragment.class);
        // Rebuilding the activity in the middle of a topic video must also send the user back to
        // the intro.
        activities.get(activities.size() - 1).recreate();
        find("Welcome to Pinecrest");
    }

    @Test
    public void startAppMarksTheTourDone() throws Exception {
        tour();
        click("Start app");
        waitFor(MainActivity_.class);
        find("Today is an A day");
        // Only Start app sets the completed flag; the test of a school without a tour checks that
        // the flag stays unset.
        assertTrue(prefs().isVideoTourCompleted());
    }

    @Test
    public void menuItemOpensTheTour() {
        launchTo(MainActivity_.class);
        openMenu("Video tour");
        waitFor(VideoTourActivity_.class);
        find("Welcome to Pinecrest");
    }

    @Test
    public void districtAppTakesTheTourOfItsPrimarySchool() throws Exception {
        // In a multi-site build with org 0, the tour shown is that of the district's primary
        // school, which is why its title differs from the single-school one.
        metaData("AppType", "multi-site");
        metaData("OrgId", 0);
        metaData("VideoTourEnabled", true);
        launchTo(VideoTourActivity_.class);
        find("Welcome to Riverbend");
    }

    @Test
    public void schoolWithoutTourLeavesWithAMessage() throws Exception {
        // The original tour content is kept so the finally block can restore it, because later
        // tests read the same server content.
        JsonElement tour = organization(1).getAsJsonObject("content").get("VideoTour");
        // An empty tour array leaves the activity nothing to show.
        server.api().setContent(1, "VideoTour", new JsonArray());
        try {
            metaData("VideoTourEnabled", true);
            launchTo(VideoTourActivity_.class);
            // The activity finishes itself with an error toast and leaves the tour marked as not
            // completed.
            waitUntil("the tour to close", () -> activity().isFinishing());
            assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
            assertFalse(prefs().isVideoTourCompleted());
        } finally {
            server.api().setContent(1, "VideoTour", tour);
        }
    }

    /** Opens the survey of the intro's "Tell us what you think" and skips its video to the form. */
    private WebView surveyForm() throws Exception {
        tour();
        click("Welcome to Pinecrest");
        click("Skip");
        click("Tell us what you think");
        VideoTourSurveyFragment survey = shown(VideoTourSurveyFragment.class);
        waitUntil("the player's answer", () -> survey.getVideoPlayer().getState() == PlayerState.ERROR);
        click("Skip");
        find("Watch Again");
        WebView web = activity().findViewById(R.id.videoTourSurveyWebView);
        // The form is loaded with the externalSubmit flag, and the same URL is the one pageSubmits
        // posts to.
        assertEquals(server.baseUrl() + "/Forms/Form/900?externalSubmit=true", shadowOf(web).getLastLoadedUrl());
        // Submit makes the app run the page's submit() function, which pageSubmits checks next.
        click("Submit");
        return web;
    }

    /** What the page's submit() does: posts the form to the server, then goes to the callback. */
    private void pageSubmits(WebView web, String fields) throws Exception {
        // The app triggers the page's script by loading a javascript: URL.
        assertEquals("javascript:submit();", shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView runs no scripts, so the test posts the fields to the form URL
        // itself and chooses the callback the page would load: submitsuccess on a 200 reply and
        // submiterror otherwise.
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "/Forms/Form/900?externalSubmit=true").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(fields.getBytes(StandardCharsets.UTF_8));
        String callback = post.getResponseCode() == 200 ? "siacallback://submitsuccess" : "siacallback://submiterror";
        // A true result means the app's client took over the callback instead of letting the
        // WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
        // Idling lets the UI work queued by the callback run before the test looks at the screen.
        idle();
    }

    @Test
    public void surveySubmitShowsThanks() throws Exception {
        WebView web = surveyForm();
        pageSubmits(web, "rating=5&comment=Lovely");
        find("Your response has been submitted.");
        List<Map<String, String>> sent = server.api().formSubmissions();
        // The newest submission recorded by the server carries the comment that was typed.
        assertEquals("Lovely", sent.get(sent.size() - 1).get("comment"));
        click("OK");
        shown(VideoTourListFragment.class);
        find("Take the tour");
    }

    @Test
    public void surveyErrorLetsTheUserTryAgain() throws Exception {
        WebView web = surveyForm();
        // Submit stays disabled while the submission is in progress.
        assertFalse(find("Submit").isEnabled());
        int sent = server.api().formSubmissions().size();
        // These blank fields get a non-200 reply, so the error callback must bring both buttons
        // back and no submission is recorded.
        pageSubmits(web, "rating=&comment=");
        waitUntil("the buttons back", () -> find("Submit").isEnabled() && find("Watch Again").isEnabled());
        assertFalse(shows("Thank you!"));
        assertEquals(sent, server.api().formSubmissions().size());

        // A settings change on the form builds the tour again, from its start. As on a device, the
        // rebuilt form is laid out before the tour's settings come back.
        Runnable answers = holdBackground();
        activities.get(activities.size() - 1).recreate();
        answers.run();
        find("Welcome to Pinecrest");
    }
}
