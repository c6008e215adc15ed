/*
 * Wires NewsFragment through AndroidAnnotations helpers. onCreate reads the title and newsId
 * arguments, assigns the adapter and services from their getInstance_ factories, and runs the
 * after-inject hook. onViewCreated then triggers onViewChanged, which binds the list and refresh
 * layout and runs the base and news after-views hooks in that order. Paging and item lookup are
 * rerouted to a background executor, adapter updates go to the main thread, and the builder stores
 * title and newsId in the bundle that injectFragmentArguments_ reads.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.NewsItemAdapter_;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNodePage;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.RestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsFragment_ extends NewsFragment implements HasViews, OnViewChangedListener {

    /**
     * Bundle keys shared by the builder setters and injectFragmentArguments_. Both sides must use
     * the same strings.
     */
    public static final String TITLE_ARG = "title";
    public static final String NEWS_ID_ARG = "newsId";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while init_ registers the listener, then restores
        // the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null)?null:(T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used when the parent returns no view. attachToRoot is false because the framework
            // adds the view.
            contentView_ = inflater.inflate(R.layout.fragment_news, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clears view references. loadPageInAdapter and the bus handlers check these for null
        // because background work can finish after this point.
        newsListView =  null;
        refreshLayout =  null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before the after-inject hook, so newsId is already set when loading
        // starts.
        injectFragmentArguments_();
        newsItemAdapter = NewsItemAdapter_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        contentManager = ContentManager_.getInstance_(getActivity());
        restService = RestService_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        afterInjectNewsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        newsListView = ((RecyclerView) hasViews.internalFindViewById(R.id.newsListView));
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.newsRefreshLayout));
        // Base after-views setup runs before the news list is set up.
        afterViewsContentFragmentBase();
        afterViewsNewsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
            if (args_.containsKey(NEWS_ID_ARG)) {
                // Read as a Serializable Integer. A key stored with a null value leaves newsId
                // null, so no item is looked up.
                newsId = ((Integer) args_.getSerializable(NEWS_ID_ARG));
            }
        }
    }

    @Override
    protected void loadPageInAdapter(final NewsDataNodePage page) {
        // Posts the parent's method to the main thread, which lets the background page load call
        // it directly.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                NewsFragment_.super.loadPageInAdapter(page);
            }

        }
                , 0L);
    }

    @Override
    protected void disableLoadMore() {
        // Also posted to the main thread, because the background paging path calls it when an
        // empty page arrives.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                NewsFragment_.super.disableLoadMore();
            }

        }
                , 0L);
    }

    @Override
    protected void loadNextNewsPage() {
        // Runs the parent's paging on a background executor, so the network call does not block
        // the caller.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NewsFragment_.super.loadNextNewsPage();
                } catch (Throwable e) {
                    // Throwables escaping the parent method go to the default uncaught exception
                    // handler instead of being lost in the executor. The paging method already
                    // catches Exception itself.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void findAndShowNewsItem() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // The parent's lookup catches nothing, so any exception from the online fetch
                    // reaches the handler below.
                    NewsFragment_.super.findAndShowNewsItem();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, NewsFragment> {


        @Override
        public NewsFragment build() {
            NewsFragment_ fragment_ = new NewsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

        public FragmentBuilder_ newsId(Integer newsId) {
            // Stored as Serializable so a null id can be passed; injectFragmentArguments_ then
            // leaves newsId null.
            args.putSerializable(NEWS_ID_ARG, newsId);
            return this;
        }

    }

}
