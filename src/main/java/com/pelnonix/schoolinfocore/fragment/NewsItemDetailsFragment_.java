/*
 * Wires NewsItemDetailsFragment into the fragment lifecycle. onCreate reads the newsItemsId and
 * title arguments and fetches the three beans, and onCreateView keeps the root view. onViewCreated
 * then fires the notifier, which binds every view, attaches the two click listeners and runs the
 * base class's after-views method before this fragment's. findNewsItem and showNewsItem are
 * overridden to run the parent's body on a background executor and on the UI thread, which creates
 * the lookup's thread hop. onDestroyView drops the root and all view references.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.infrastructure.ShareDialogFactory_;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the arguments, injects beans, binds views and routes the clicks and thread
 * hops of NewsItemDetailsFragment. Create it through builder().
 */
public final class NewsItemDetailsFragment_ extends NewsItemDetailsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * NEWS_ITEMS_ID_ARG is written by the builder's newsItemsId and read back in
     * injectFragmentArguments_, so the two must use the same key.
     */
    public final static String NEWS_ITEMS_ID_ARG = "newsItemsId";
    public final static String TITLE_ARG = "title";
    private View contentView_;
    /**
     * Collects the listeners registered during init_ and calls them once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in, so that registerOnViewChangedListener in init_ lands
        // on this fragment's own notifier. The previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static NewsItemDetailsFragment_.FragmentBuilder_ builder() {
        return new NewsItemDetailsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout yields null here, which is why the click listeners are
        // attached only to non-null buttons.
        headerContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.newsItemDetailsHeaderContainer));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.newsItemDetailsTitle));
        dateView = ((TextView) hasViews.internalFindViewById(R.id.newsItemDetailsDate));
        attachmentsButton = ((Button) hasViews.internalFindViewById(R.id.newsItemDetailsAttachmentsButton));
        shareButton = ((ImageButton) hasViews.internalFindViewById(R.id.newsItemDetailsShareButton));
        imageView = ((ImageView) hasViews.internalFindViewById(R.id.newsItemDetailsImage));
        videoPlayer = ((JWPlayerView) hasViews.internalFindViewById(R.id.newsItemDetailsVideoPlayer));
        bodyWebView = ((WebView) hasViews.internalFindViewById(R.id.newsItemDetailsBody));
        if (shareButton!= null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsItemDetailsFragment_.this.onShareClick();
                }
            });
        }
        if (attachmentsButton!= null) {
            attachmentsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsItemDetailsFragment_.this.onAttachmentsClick();
                }
            });
        }
        // Order matters: the base class's after-views method runs before
        // afterViewsNewsItemDetailsFragment.
        afterViewsContentFragmentBase();
        afterViewsNewsItemDetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent is used as is. Only when the parent returns null is
        // fragment_news_item_details inflated, without attaching it to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_news_item_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound only after super.onViewCreated has run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // There is no root before onCreateView or after onDestroyView, so every lookup then
        // returns null.
        if (contentView_ == null) {
            return null;
        }
        // The cast is unchecked: if the view under id is not a T, the caller's assignment throws
        // ClassCastException.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public void onDestroyView() {
        // super runs first, so the parent's videoPlayer.onDestroy still sees the player before the
        // reference is cleared below.
        super.onDestroyView();
        contentView_ = null;
        headerContainer = null;
        titleView = null;
        dateView = null;
        attachmentsButton = null;
        shareButton = null;
        imageView = null;
        videoPlayer = null;
        bodyWebView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // getActivity() is available here because onCreate follows onAttach.
        appThemeService = AppThemeService_.getInstance_(getActivity());
        shareDialogFactory = ShareDialogFactory_.getInstance_(getActivity());
        contentManager = ContentManager_.getInstance_(getActivity());
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // Only keys that are present overwrite the fields. For example, with no newsItemsId
            // key the field stays 0, and the lookup searches for node id 0.
            if (args.containsKey(NEWS_ITEMS_ID_ARG)) {
                newsItemsId = args.getInt(NEWS_ITEMS_ID_ARG);
            }
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void showNewsItem(final NewsDataNode item) {
        // Queued to the main thread with no delay, so the parent's view work never runs on the
        // background thread that found the item.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewsItemDetailsFragment_.super.showNewsItem(item);
            }

        }, 0);
    }

    @Override
    protected void findNewsItem() {
        // Runs the parent's scan on BackgroundExecutor. Any throwable goes to the default uncaught
        // exception handler instead of being lost on the executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NewsItemDetailsFragment_.super.findNewsItem();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * build creates this subclass rather than the parent, so init_ and the view binding apply, and
     * it attaches the collected arguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<NewsItemDetailsFragment_.FragmentBuilder_, NewsItemDetailsFragment>
    {


        @Override
        public NewsItemDetailsFragment build() {
            NewsItemDetailsFragment_ fragment_ = new NewsItemDetailsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Sets the id that is looked up when setNewsItem is not called before the views are bound.
         */
        public NewsItemDetailsFragment_.FragmentBuilder_ newsItemsId(int newsItemsId) {
            args.putInt(NEWS_ITEMS_ID_ARG, newsItemsId);
            return this;
        }

    }

}
