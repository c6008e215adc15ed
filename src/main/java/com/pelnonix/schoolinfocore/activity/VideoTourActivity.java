/*
 * Shows a video tour: a background fetch resolves the organization id, loads the tour nodes and
 * app settings, and then `setupUI` on the UI thread themes the toolbar, prepares the intro video
 * in the JW Player view, shows the start fragment and preloads tour images through Glide.
 * Fragments call `playVideo`, and both the natural end and the skip button lead to
 * `onVideoComplete`, which swaps the player out for the list fragment. The flags `videoPlaying`,
 * `videoCompleted` and `videoStarted` are shared by the player listeners, the lifecycle callbacks,
 * rotation and back handling. Every fragment swap goes through the `openFragment` overloads into
 * the one fragment container.
 */
package com.pelnonix.schoolinfocore.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.context.SiaContextWrapper;
import com.pelnonix.schoolinfocore.event.KeyboardVisibilityChangedEvent;
import com.pelnonix.schoolinfocore.fragment.videotour.VideoTourListFragment;
import com.pelnonix.schoolinfocore.fragment.videotour.VideoTourListFragment_;
import com.pelnonix.schoolinfocore.fragment.videotour.VideoTourStartFragment;
import com.pelnonix.schoolinfocore.fragment.videotour.VideoTourStartFragment_;
import com.pelnonix.schoolinfocore.fragment.videotour.VideoTourSurveyFragment_;
import com.pelnonix.schoolinfocore.fragment.videotour.VideoTourVideoFragment;
import com.pelnonix.schoolinfocore.fragment.videotour.VideoTourVideoFragment_;
import com.pelnonix.schoolinfocore.glide.GlideUrlWithQueryParameter;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;
import com.pelnonix.schoolinfocore.model.local.GetContentOnlineResult;
import com.pelnonix.schoolinfocore.service.AppSettingsService;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.video.KeepScreenOnHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity
public class VideoTourActivity extends SiaActivity
{
    /**
     * Written on the background thread by fetchContent and read by setupUI and onResume; it stays
     * null until the fetch succeeds, so onResume skips the theme override before then.
     */
    private AppSettings appSettings;
    /**
     * Top-level tour nodes; setupUI only runs after fetchContent has rejected a null or empty
     * list, so the loops over it never see null.
     */
    private List<VideoTourDataNode> videoTourItems;
    /**
     * Last node in videoTourItems that has a local video name; when none has one it stays null and
     * the player gets no listeners or config. It is also the parent node handed to the list
     * fragment.
     */
    private VideoTourDataNode introNode;
    /**
     * True from the player's play event until pause or completion; rotation and back handling act
     * on the player only while it is set.
     */
    private boolean videoPlaying;
    /**
     * Set by completion or skip; it blocks resuming in onResume, re-setup in the error listener
     * and a second initJwPlayer.
     */
    private boolean videoCompleted;
    /**
     * Set by playVideo, so onResume does not start a video the user never started.
     */
    private boolean videoStarted;
    /**
     * Kept so the error listener can call setup again with the same config.
     */
    private PlayerConfig introConfig;
    /**
     * Set true by the error listener for every error other than the one message it handles
     * specially.
     */
    private boolean jwPlayerError = false;

    @ViewById (R.id.videoTourToolbar)
    protected Toolbar toolbar;

    @ViewById (R.id.videoTourFragmentContainer)
    protected FrameLayout fragmentContainer;

    @ViewById (R.id.videoTourMainContainer)
    protected LinearLayout mainContainer;

    @ViewById (R.id.videoTourProgress)
    protected LinearLayout videoProgress;

    @ViewById (R.id.videoTourActivityVideoPlayer)
    protected JWPlayerView videoPlayer;

    @ViewById (R.id.videoTourActivityVideoControls)
    protected RelativeLayout videoControls;

    @ViewById (R.id.videoTourActivitySkipVideoButton)
    protected Button skipVideoButton;

    @ViewById (R.id.videoTourActivityFullscreenButton)
    protected ImageButton fullscreenButton;

    @ViewById (R.id.videoPlayerContainer)
    protected FrameLayout videoPlayerContainer;

    @Bean
    protected ContentManager contentManager;

    @Bean
    protected AppSettingsService appSettingsService;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected RestService restService;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Bean
    protected Toaster toaster;

    @Bean
    protected PreferencesManager preferencesManager;

    public AppSettings getAppSettings()
    {
        return appSettings;
    }

    public List<VideoTourDataNode> getVideoTourItems()
    {
        return videoTourItems;
    }

    public JWPlayerView getVideoPlayer()
    {
        return videoPlayer;
    }

    /**
     * Only enters fullscreen; leaving it is handled by back, rotation or completion.
     */
    @Click (R.id.videoTourActivityFullscreenButton)
    protected void onFullscreenClick()
    {
        if (!videoPlayer.getFullscreen())
        {
            videoPlayer.setFullscreen(true, true);
        }
    }

    /**
     * Stops the player if onDestroy has not cleared it, then takes the same completion path as a
     * natural end, so videoCompleted is set and the list opens.
     */
    @Click (R.id.videoTourActivitySkipVideoButton)
    protected void onSkipVideoClick()
    {
        hideProgress();

        if (videoPlayer != null)
        {
            videoPlayer.stop();
        }

        onVideoComplete();
    }

    @Override
    protected View getProgressIndicatorView()
    {
        return videoProgress;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Returning before setContentView means the AndroidAnnotations view binding and the
        // @AfterViews fetch never run; the starter opens in a new, cleared task instead.
        if (!StarterActivity.initialized)
        {
            finish();
            Intent intent = StarterActivity_.intent(this).get();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        // The status bar stays hidden until setupUI calls showStatusBar.
        hideStatusBar();
        setContentView(R.layout.activity_video_tour);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Clears the theme override that setupUI and onResume set, so it is not left active while
        // this screen is paused.
        if (appThemeService != null)
        {
            appThemeService.setOverrideAppTheme(null);
        }

        if (videoPlayer != null)
        {
            // The player is paused and stopped; onResume restarts it only under the videoStarted
            // and videoCompleted conditions.
            videoPlayer.onPause();
            videoPlayer.stop();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The override is re-applied only once fetchContent has loaded settings that carry a
        // theme.
        if (appThemeService != null && appSettings != null && appSettings.getAppTheme() != null)
        {
            appThemeService.setOverrideAppTheme(appSettings.getAppTheme());
        }

        if (videoPlayer != null)
        {
            videoPlayer.onResume();

            // The intro video resumes only once started, and if it has not finished or been skipped.
            if (!videoCompleted && videoStarted)
            {
                videoPlayer.play();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Nulling the player makes the later null checks in skip, onResume, onPause, the error
        // listener and back handling pass over it.
        if (videoPlayer != null)
        {
            videoPlayer.onDestroy();
            videoPlayer = null;
        }
    }

    /**
     * Runs before the views are bound, so getOrganizationId can read the app type and ids when
     * fetchContent runs.
     */
    @AfterInject
    protected void afterInjectVideoTourActivity()
    {
        //Make sure deployment configuration is setup
        if (!deploymentConfiguration.isSetupCompleted())
        {
            deploymentConfiguration.setupDeploymentConfiguration(this, true);
        }
    }

    @AfterViews
    protected void afterViewsVideoTourActivity()
    {
        // Re-broadcasts keyboard open and close changes on the Bus as
        // KeyboardVisibilityChangedEvent.
        KeyboardVisibilityEvent.setEventListener(this,
                new KeyboardVisibilityEventListener()
                {
                    @Override
                    public void onVisibilityChanged(boolean isOpen)
                    {
                        Bus.post(new KeyboardVisibilityChangedEvent(isOpen));
                    }
                }
        );

        fetchContent();
    }

    /**
     * Runs off the UI thread because it makes blocking service calls. The steps are org id,
     * current org, tour items, then settings, and any failure ends the screen through fail; for
     * example, an unknown app type gives a null id and an id of 0 is also rejected.
     */
    @Background
    protected void fetchContent()
    {
        Integer organizationId = getOrganizationId();

        if (organizationId == null || organizationId <= 0)
        {
            fail();
        }
        else
        {
            // The current org is set before the content and settings requests are made.
            organizationManager.setCurrentOrgId(organizationId);

            GetContentOnlineResult<VideoTourDataNode> videoTourResult = contentManager.getVideoTourOnline();
            // A null or empty tour stops here, before any settings are fetched.
            if (videoTourResult.getItems() == null || videoTourResult.getItems().size() == 0)
            {
                fail();
                return;
            }

            videoTourItems = videoTourResult.getItems();

            appSettings = appSettingsService.getAppSettings(organizationId);
            if (appSettings != null)
            {
                // setupUI is a @UiThread method, so this call hands the rest of the work to the
                // main thread.
                organizationManager.setAppSettings(appSettings);
                setupUI();
            }
            else
            {
                fail();
            }
        }
    }

    /**
     * Shows the generic retry toast and closes the activity.
     */
    private void fail()
    {
        toaster.showToast(R.string.something_went_wrong_try_again);
        finish();
    }

    /**
     * Null or empty titles are ignored, so they cannot blank the organization name that setupUI
     * puts on the toolbar.
     */
    @UiThread
    @Override
    public void setTitle(CharSequence title)
    {
        if (StringUtils.isNullOrEmpty(title))
        {
            return;
        }

        if (toolbar != null)
        {
            toolbar.setTitle(title);
        }
    }

    /**
     * initJwPlayer runs before the start fragment is shown, so the intro player is already set up
     * and idle by the time a fragment can call playVideo.
     */
    @UiThread
    protected void setupUI()
    {
        initJwPlayer();

        AppTheme appTheme = appSettings.getAppTheme();
        appThemeService.setOverrideAppTheme(appTheme);
        appThemeService.setStatusBarColor(this);
        appThemeService.setThemeForLoading(videoProgress);

        toolbar.setFocusable(true);
        toolbar.setBackground(new ColorDrawable(appTheme.getNavbarColor()));
        toolbar.setTitleTextColor(appTheme.getNavbarTextColor());
        toolbar.setTitle(appSettings.getOrganizationName());

        setSupportActionBar(toolbar);

        // Pairs with hideStatusBar in onCreate; the bar reappears only once the themed UI is
        // ready.
        showStatusBar();

        //Lighten navbar color by 15% for fragmentContainer
        fragmentContainer.setBackgroundColor(DisplayUtils.lightenColor(appTheme.getNavbarColor(), .15f));

        skipVideoButton.setBackgroundColor(Color.TRANSPARENT);
        skipVideoButton.setTextColor(Color.WHITE);

        Drawable fullscreen = ContextCompat.getDrawable(this, R.drawable.fullscreen_icon);
        // SRC_IN keeps the icon's alpha shape and replaces its colors with white.
        fullscreen.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        fullscreenButton.setImageDrawable(fullscreen);
        fullscreenButton.setBackgroundColor(Color.TRANSPARENT);

        // The main container becomes visible only after setup; skipVideoTour hides it again.
        mainContainer.setVisibility(View.VISIBLE);

        // The start fragment replaces everything without animation and clears the back stack.
        showStartFragment();
        downloadImages();
    }

    /**
     * Adds the player listeners and then sets up the intro muted, preloaded, without controls and
     * without autostart; setup followed by stop leaves it loaded but idle until playVideo.
     */
    private void initJwPlayer()
    {
        if (videoCompleted)
        {
            return;
        }

        // Every node is scanned and a later match overwrites an earlier one. Example: nodes A
        // (local name "intro"), B (none) and C (local name "x") give introNode = C.
        for (VideoTourDataNode videoTourDataNode : videoTourItems)
        {
            if (!StringUtils.isNullOrEmpty(videoTourDataNode.getLocalVideoName()))
            {
                introNode = videoTourDataNode;
            }
        }

        if (introNode == null)
        {
            return;
        }

        videoPlayer.addOnPlayListener(new VideoPlayerEvents.OnPlayListener()
        {
            @Override
            public void onPlay(PlayerState playerState)
            {
                // The first play event hides the progress indicator and marks the video as playing
                // and not yet complete.
                hideProgress();
                videoCompleted = false;
                videoPlaying = true;
            }
        });

        videoPlayer.addOnPauseListener(new VideoPlayerEvents.OnPauseListener()
        {
            @Override
            public void onPause(PlayerState playerState)
            {
                // A pause only clears the playing flag; completion and start state are left as
                // they were.
                videoPlaying = false;
            }
        });

        videoPlayer.addOnCompleteListener(new VideoPlayerEvents.OnCompleteListener()
        {
            @Override
            public void onComplete()
            {
                onVideoComplete();
            }
        });

        videoPlayer.addOnErrorListener(new VideoPlayerEvents.OnErrorListenerV2()
        {
            @Override
            public void onError(ErrorEvent errorEvent)
            {
                // Only this exact player message sets the player up again. Every other error is
                // recorded and pulls the player out of fullscreen.
                if (!StringUtils.isNullOrEmpty(errorEvent.getMessage()) && errorEvent.getMessage().equals("Cannot read property 'file' of undefined"))
                {
                    // The re-setup is skipped once the intro is done; the stop after it leaves the
                    // player idle, as after the first setup.
                    if (!videoCompleted)
                    {
                        videoPlayer.setup(introConfig);
                        videoPlayer.stop();
                    }
                }
                else
                {
                    jwPlayerError = true;

                    // onDestroy may already have cleared the player when an error arrives.
                    if (videoPlayer == null)
                    {
                        return;
                    }

                    if (videoPlayer.getFullscreen())
                    {
                        videoPlayer.setFullscreen(false, false);
                    }
                }
            }
        });

        // The file comes from getVideoUri, so this is either a bundled asset or a streamed
        // manifest.
        introConfig = new PlayerConfig.Builder()
                .file(getVideoUri(introNode))
                .preload(true)
                .mute(true)
                .controls(false)
                .autostart(false)
                .build();

        videoPlayer.setup(introConfig);
        videoPlayer.stop();

        // The handler is built with the player and the window and is not stored in a field.
        new KeepScreenOnHandler(videoPlayer, getWindow());
    }

    /**
     * Swaps the fragment container for the player container and records the start, so onResume
     * knows to resume playback.
     */
    @UiThread
    public void playVideo()
    {
        fragmentContainer.setVisibility(View.GONE);
        videoPlayerContainer.setVisibility(View.VISIBLE);

        videoStarted = true;
        videoPlayer.play();
    }

    /**
     * Sets the flags first so onResume and rotation stop treating the video as active. When the
     * player is fullscreen, it leaves fullscreen and opens the list 200 ms later; otherwise the
     * list opens at once.
     */
    @UiThread
    protected void onVideoComplete()
    {
        videoCompleted = true;
        videoPlaying = false;

        if (videoPlayer.getFullscreen())
        {
            videoPlayer.setFullscreen(false, false);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    openListFragment();
                }
            }, 200);
        }
        else
        {
            openListFragment();
        }
    }

    /**
     * Reverses playVideo's visibility swap. The list is pushed onto the back stack under the start
     * fragment's class name, so back undoes the replace. Its tag is the generated class name that
     * onBackPressed searches for.
     */
    private void openListFragment()
    {
        fragmentContainer.setVisibility(View.VISIBLE);
        videoPlayerContainer.setVisibility(View.GONE);

        VideoTourListFragment listFragment = VideoTourListFragment_.builder().build();
        listFragment.setParentNode(introNode);
        openFragment(listFragment, true, VideoTourStartFragment.class.getSimpleName());
    }

    /**
     * Example: local name "intro" gives the asset path video_tour/intro.mp4, and "intro.mp4" is
     * used unchanged. A node without a local name gets an .m3u8 manifest on the JW Player content
     * host, built from its JW Player video id.
     */
    public String getVideoUri(VideoTourDataNode node)
    {
        //If video name is set, use local copy
        if (!StringUtils.isNullOrEmpty(node.getLocalVideoName()))
        {
            String videoName = node.getLocalVideoName();

            if (!videoName.endsWith(".mp4"))
            {
                videoName = videoName + ".mp4";
            }

            return "file:///android_asset/video_tour/" + videoName;
        }

        //Otherwise stream video from CDN
        return String.format("https://content.jwplatform.com/manifests/%s.m3u8", node.getJwPlayerVideoId());
    }

    /**
     * Collects image paths from the whole tree into sets, so a path used by several nodes is
     * requested once. Header images carry a width query parameter equal to the screen width, item
     * images do not, and preload only fills Glide's caches.
     */
    private void downloadImages()
    {
        HashSet<String> headerImages = new HashSet<>();
        HashSet<String> itemImages = new HashSet<>();

        for (VideoTourDataNode node : videoTourItems)
        {
            headerImages.addAll(getHeaderImages(node));
            itemImages.addAll(getItemImages(node));
        }

        for (String imageSrc : headerImages)
        {
            Glide.with(this)
                    .load(new GlideUrlWithQueryParameter(UrlUtils.getFileResourceUrl(imageSrc), "width", String.valueOf(DisplayUtils.getScreenWidth())))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .apply(RequestOptions.skipMemoryCacheOf(false))
                    .apply(RequestOptions.priorityOf(Priority.HIGH))
                    .preload();
        }

        for (String imageSrc : itemImages)
        {
            Glide.with(this)
                    .load(UrlUtils.getFileResourceUrl(imageSrc))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .apply(RequestOptions.skipMemoryCacheOf(false))
                    .apply(RequestOptions.priorityOf(Priority.HIGH))
                    .preload();
        }
    }

    /**
     * Depth-first walk: the node's own header image, then those of its children. Children are only
     * visited for non-leaf nodes with a non-null list. Duplicates stay in this list and are
     * dropped by the caller's set.
     */
    private List<String> getHeaderImages(VideoTourDataNode node)
    {
        List<String> images = new ArrayList<>();

        if (!StringUtils.isNullOrEmpty(node.getHeaderImage()))
        {
            images.add(node.getHeaderImage());
        }

        if (!node.isLeaf() && node.getChildren() != null)
        {
            for (VideoTourDataNode childNode : node.getChildren())
            {
                images.addAll(getHeaderImages(childNode));
            }
        }

        return images;
    }

    /**
     * Same walk as getHeaderImages, but collecting each node's item image.
     */
    private List<String> getItemImages(VideoTourDataNode node)
    {
        List<String> images = new ArrayList<>();

        if (!StringUtils.isNullOrEmpty(node.getImage()))
        {
            images.add(node.getImage());
        }

        if (!node.isLeaf() && node.getChildren() != null)
        {
            for (VideoTourDataNode childNode : node.getChildren())
            {
                images.addAll(getItemImages(childNode));
            }
        }

        return images;
    }

    /**
     * MULTI_SITE with a configured id of 0 asks the REST service for the district's organization
     * by site id; on an exception the trace is printed and 0 is returned, which fetchContent
     * treats as a failure. STANDALONE returns the configured id, and any other type returns null.
     */
    private Integer getOrganizationId()
    {
        if (deploymentConfiguration.getAppType() == DeploymentConfiguration.AppType.MULTI_SITE)
        {
            Integer orgId = deploymentConfiguration.getOrgId();
            if (orgId == 0)
            {
                try
                {
                    orgId = restService.instance().getOrganizationIdForDistrict(deploymentConfiguration.getSiteId()).getOrganizationId();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            return orgId;
        }
        else if (deploymentConfiguration.getAppType() == DeploymentConfiguration.AppType.STANDALONE)
        {
            return deploymentConfiguration.getOrgId();
        }

        return null;
    }

    private void showStartFragment()
    {
        // The four-argument overload is called with no back stack and no animation, so the start
        // fragment becomes the only entry.
        openFragment(VideoTourStartFragment_.builder().build(), false, null, true);
    }

    public void openFragment(Fragment fragment)
    {
        openFragment(fragment, false, null, false);
    }

    public void openFragment(Fragment fragment, boolean addToBackStack, String backstackName)
    {
        openFragment(fragment, addToBackStack, backstackName, false);
    }

    /**
     * With addToBackStack false, the whole back stack is popped first, so the new fragment becomes
     * the root. The four animations are enter, exit, pop-enter and pop-exit. The fragment is
     * tagged with its class's simple name, which onBackPressed relies on.
     */
    public void openFragment(Fragment fragment, boolean addToBackStack, String backstackName, boolean noAnimation)
    {
        if (fragment == null)
        {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        if (!addToBackStack)
        {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (!noAnimation)
        {
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        }

        if (addToBackStack)
        {
            ft.addToBackStack(backstackName);
        }
        else
        {
            ft.disallowAddToBackStack();
        }

        ft.replace(R.id.videoTourFragmentContainer, fragment, fragment.getClass().getSimpleName());
        // commitAllowingStateLoss does not throw when the commit comes after state was saved, as
        // it can from the delayed handler in onVideoComplete, but such a change may be lost on
        // restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * Records the tour as completed in preferences, hides the UI and relaunches the starter.
     * NEW_TASK together with CLEAR_TASK clears the existing task, including this activity.
     */
    public void skipVideoTour()
    {
        preferencesManager.setVideoTourCompleted(true);
        hideStatusBar();

        mainContainer.setVisibility(View.GONE);

        Intent intent = StarterActivity_.intent(this).get();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Acts only while the intro plays. Example: turning to landscape enters fullscreen and
        // turning back to portrait leaves it.
        if (videoPlayer != null && videoPlaying)
        {
            boolean fullscreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            videoPlayer.setFullscreen(fullscreen, true);
        }
    }

    @Override
    public void onBackPressed()
    {
        // While the intro plays, back only leaves fullscreen and never closes the screen or pops
        // fragments.
        if (videoPlayer != null && videoPlaying)
        {
            if (videoPlayer.getFullscreen())
            {
                videoPlayer.setFullscreen(false, true);
            }
        }
        else
        {
            FragmentManager fragmentManager = getSupportFragmentManager();

            // The survey fragment's player is null-checked here; the video fragment's player below
            // is used without that check.
            VideoTourSurveyFragment_ surveyFragment = (VideoTourSurveyFragment_) fragmentManager.findFragmentByTag(VideoTourSurveyFragment_.class.getSimpleName());
            if (surveyFragment != null && surveyFragment.isVisible() && surveyFragment.getVideoPlayer() != null &&
                    surveyFragment.getVideoPlayer().getVisibility() == View.VISIBLE && surveyFragment.getVideoPlayer().getFullscreen())
            {
                surveyFragment.getVideoPlayer().setFullscreen(false, true);
                return;
            }

            VideoTourVideoFragment_ videoFragment = (VideoTourVideoFragment_) fragmentManager.findFragmentByTag(VideoTourVideoFragment_.class.getSimpleName());
            if (videoFragment != null && videoFragment.isVisible() && videoFragment.getVideoPlayer().getVisibility() == View.VISIBLE && videoFragment.getVideoPlayer().getFullscreen())
            {
                videoFragment.getVideoPlayer().setFullscreen(false, true);
                return;
            }

            VideoTourListFragment_ listFragment = (VideoTourListFragment_) fragmentManager.findFragmentByTag(VideoTourListFragment_.class.getSimpleName());
            // Any popping below only happens when the visible list fragment has a video and the
            // back stack is not empty.
            if (listFragment != null && listFragment.isVisible() && listFragment.hasVideo() && fragmentManager.getBackStackEntryCount() > 0)
            {
                //Pop once for every video fragment entry, so back closes both list and video fragments
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++)
                {
                    if (fragmentManager.getBackStackEntryAt(i).getName().equals(VideoTourVideoFragment.class.getSimpleName()))
                    {
                        fragmentManager.popBackStackImmediate();
                    }
                }
            }

            // Runs after the video entries are popped, so it pops once more or finishes the
            // activity when nothing is left.
            super.onBackPressed();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Injected beans do not exist yet at attachBaseContext, so the preferences singleton is
        // fetched directly to pass the stored language code along with the base context.
        super.attachBaseContext(SiaContextWrapper.wrap(newBase, PreferencesManager_.getInstance_(newBase).getSelectedLanguageGTranCode()));
    }
}
