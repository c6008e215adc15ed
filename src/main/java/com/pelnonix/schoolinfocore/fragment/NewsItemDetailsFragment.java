/*
 * Displays a single news item. afterViewsNewsItemDetailsFragment renders an item handed in through
 * setNewsItem straight away. When no item was set, it calls findNewsItem, which scans the cached
 * news for the node id in newsItemsId and passes the match to showNewsItem. setupNewsItemView then
 * fills the title and date, and shows or hides the attachments button, image, video player and
 * HTML body according to which fields the item has. The JW Player view receives the fragment's
 * resume, pause and destroy-view calls. Resume and destroy also post the bus events that fade the
 * main background out and back in.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.FadeInMainBackgroundOpacityEvent;
import com.pelnonix.schoolinfocore.event.FadeOutMainBackgroundOpacityEvent;
import com.pelnonix.schoolinfocore.infrastructure.ShareDialogFactory;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;
import com.pelnonix.schoolinfocore.view.WebViewHelper;
import com.pelnonix.schoolinfocore.web.SiaWebViewClient;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Shows one news item in full: title, date, image, its JW Player video, the HTML body, sharing and
 * its attachments. The opener passes the item with setNewsItem; without it the item is looked up
 * by newsItemsId in the cached news.
 */
@EFragment(R.layout.fragment_news_item_details)
public class NewsItemDetailsFragment extends ContentFragmentBase {

    /**
     * Node id looked up in the cached news when no item was passed in. NewsItemDetailsFragment_
     * reads it from the arguments. It stays 0 when the argument is absent, and an id with no match
     * leaves the views unfilled.
     */
    @FragmentArg
    protected int newsItemsId;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected ShareDialogFactory shareDialogFactory;

    @Bean
    protected ContentManager contentManager;

    @ViewById(R.id.newsItemDetailsHeaderContainer)
    protected SiaShadowLayout headerContainer;

    @ViewById(R.id.newsItemDetailsTitle)
    protected TextView titleView;

    @ViewById(R.id.newsItemDetailsDate)
    protected TextView dateView;

    @ViewById(R.id.newsItemDetailsAttachmentsButton)
    protected Button attachmentsButton;

    @ViewById(R.id.newsItemDetailsShareButton)
    protected ImageButton shareButton;

    @ViewById(R.id.newsItemDetailsImage)
    protected ImageView imageView;

    @ViewById(R.id.newsItemDetailsVideoPlayer)
    protected JWPlayerView videoPlayer;

    @ViewById(R.id.newsItemDetailsBody)
    protected WebView bodyWebView;

    /**
     * The item being shown. It is null until setNewsItem or a successful lookup sets it, and both
     * click handlers do nothing while it is null.
     */
    private NewsDataNode newsItem;

    /**
     * The item is only rendered from afterViewsNewsItemDetailsFragment. A call made after the
     * views are bound changes what share and attachments act on, but not what is displayed.
     */
    public void setNewsItem(NewsDataNode newsItem) {
        this.newsItem = newsItem;
    }

    /**
     * Returns null once NewsItemDetailsFragment_.onDestroyView has cleared the view references.
     */
    public JWPlayerView getJwPlayerView() {
        return videoPlayer;
    }

    @AfterViews
    protected void afterViewsNewsItemDetailsFragment() {
        if (paused) {
            return;
        }

        appThemeService.setTheme(headerContainer);
        // title is filled from the fragment arguments by NewsItemDetailsFragment_. Without a
        // title, the toolbar falls back to the News string.
        if (StringUtils.isNullOrEmpty(title)) {
            setToolBarTitle(R.string.News);
        }

        // A passed-in item is drawn at once. Otherwise NewsItemDetailsFragment_ runs findNewsItem
        // on a background executor, and the result comes back through showNewsItem on the UI
        // thread.
        if (newsItem == null) {
            findNewsItem();
        } else {
            setupNewsItemView();
        }
    }

    @Background
    protected void findNewsItem() {
        List<NewsDataNode> news = contentManager.getNews(false);
        // A null list ends the lookup quietly, so the views keep their layout defaults.
        if (news == null) {
            return;
        }
        // Takes the first node whose id equals newsItemsId, and later duplicates are ignored. For
        // example, id 42 in a list of 30 items is found in at most 30 comparisons.
        for (NewsDataNode item : news) {
            if (item.getNodeId() == newsItemsId) {
                showNewsItem(item);
                return;
            }
        }
    }

    /**
     * Runs on the UI thread because it writes views. Storing the item first lets share and
     * attachments work even when setupNewsItemView returns early.
     */
    @UiThread
    protected void showNewsItem(NewsDataNode item) {
        newsItem = item;
        setupNewsItemView();
    }

    private void setupNewsItemView() {
        // The lookup can finish after the fragment paused. In that case the item is kept in
        // newsItem, but no view is touched.
        if (newsItem == null || paused) {
            return;
        }

        titleView.setText(newsItem.getTitle());
        dateView.setText(newsItem.getCreatedAtStr());

        // A null list and an empty list both hide the button, so onAttachmentsClick is only
        // reachable with at least one attachment.
        boolean hasAttachments = newsItem.getAttachments() != null && !newsItem.getAttachments().isEmpty();
        attachmentsButton.setVisibility(hasAttachments ? View.VISIBLE : View.GONE);

        if (StringUtils.isNullOrEmpty(newsItem.getImageId())) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            // The image is requested at full screen width from the file resource URL built from
            // the image id.
            SiaGlide.load(mainActivity, imageView, UrlUtils.getFileResourceUrl(newsItem.getImageId()), DisplayUtils.getScreenWidth());
        }

        if (StringUtils.isNullOrEmpty(newsItem.getVideoId())) {
            videoPlayer.setVisibility(View.GONE);
        } else {
            videoPlayer.setVisibility(View.VISIBLE);
            setupVideoPlayer();
        }

        // An empty body hides the web view, so no empty page is loaded.
        if (StringUtils.isNullOrWhiteSpace(newsItem.getBodyHtml())) {
            bodyWebView.setVisibility(View.GONE);
        } else {
            bodyWebView.setVisibility(View.VISIBLE);
            // Defaults, the web view client and the chrome client are all set before the load
            // starts, so the first load already uses them. The client also receives the item's
            // title and its open-links-in-browser flag.
            WebViewHelper.setSiaDefaults(bodyWebView);
            bodyWebView.setWebViewClient(new SiaWebViewClient(mainActivity, newsItem.getTitle(), newsItem.isOpenLinksInBrowser()));
            bodyWebView.setWebChromeClient(new WebChromeClient());
            WebViewHelper.loadSiaContentWithWrapper(mainActivity, bodyWebView, newsItem.getBodyHtml());
        }
    }

    /**
     * The video id is a JW Player media id, streamed as its HLS manifest. A player error (for
     * example no licence) hides the player, and the rest of the item stays readable.
     */
    private void setupVideoPlayer() {
        // The listener is added before setup, so errors raised during setup also reach it.
        videoPlayer.addOnErrorListener(new VideoPlayerEvents.OnErrorListenerV2() {
            @Override
            public void onError(ErrorEvent errorEvent) {
                // An error can arrive after NewsItemDetailsFragment_.onDestroyView has cleared
                // videoPlayer, which is why the reference is checked first.
                if (videoPlayer == null) return;
                // Fullscreen is left before the view is hidden.
                if (videoPlayer.getFullscreen()) videoPlayer.setFullscreen(false, false);
                videoPlayer.setVisibility(View.GONE);
            }
        });

        // The media id is formatted into the manifest path. autostart(false) waits for the user to
        // press play, and controls(true) shows the player's own controls.
        PlayerConfig config = new PlayerConfig.Builder()
                .file(String.format("https://content.jwplatform.com/manifests/%s.m3u8", newsItem.getVideoId()))
                .controls(true)
                .autostart(false)
                .build();

        videoPlayer.setup(config);
    }

    @Click(R.id.newsItemDetailsShareButton)
    protected void onShareClick() {
        if (newsItem == null) {
            return;
        }

        shareDialogFactory.showShareDialogFor(newsItem);
    }

    @Click(R.id.newsItemDetailsAttachmentsButton)
    protected void onAttachmentsClick() {
        if (newsItem == null) {
            return;
        }

        // The attachments travel through setAttachments rather than arguments. The tag ends in the
        // node id, so each item's attachments screen gets its own tag.
        NewsItemAttachmentsFragment fragment = NewsItemAttachmentsFragment_.builder().build();
        fragment.setAttachments(newsItem.getAttachments());
        mainActivity.openFragment(fragment, true, "NewsItemAttachments_" + newsItem.getNodeId());
    }

    @Override
    public void onResume() {
        super.onResume();

        // videoPlayer is null between onDestroyView and the next view binding, hence the checks in
        // these lifecycle calls.
        if (videoPlayer != null) {
            videoPlayer.onResume();
        }

        // The fade-out event is posted on every resume, while the matching fade-in is posted once,
        // in onDestroy.
        Bus.post(new FadeOutMainBackgroundOpacityEvent());
    }

    @Override
    public void onPause() {
        super.onPause();

        if (videoPlayer != null) {
            videoPlayer.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        // The player is released with its view; the generated subclass drops the reference after
        // this.
        if (videoPlayer != null) {
            videoPlayer.onDestroy();
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Bus.post(new FadeInMainBackgroundOpacityEvent());
    }
}
