/*
 * Shows the organization's news in a swipe-to-refresh list with paging. After injection the
 * adapter loads its items, and after views are bound the list gets its refresh, load-more and
 * click handlers. Later pages are fetched off the main thread by page number and appended on the
 * main thread, with nextPage holding the next page to request. Event bus messages, received only
 * between onResume and onPause, stop the refresh spinner, replace the first page or reload items.
 * When a newsId argument is given, news is fetched online and the matching item's details are
 * opened.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.NewsItemAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ILoadMoreListener;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.event.ContentRefreshCompletedEvent;
import com.pelnonix.schoolinfocore.event.ContentUpToDateEvent;
import com.pelnonix.schoolinfocore.event.NewsNotificationReceivedEvent;
import com.pelnonix.schoolinfocore.event.content.NewsChangedEvent;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNodePage;
import com.pelnonix.schoolinfocore.model.local.GetContentOnlineResult;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.NetworkUnreachableException;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_news)
public class NewsFragment extends ContentFragmentBase {
    @Bean
    protected NewsItemAdapter newsItemAdapter;
    @ViewById(R.id.newsRefreshLayout)
    protected SwipeRefreshLayout refreshLayout;
    @ViewById(R.id.newsListView)
    protected RecyclerView newsListView;
    @Bean
    protected RestService restService;
    @Bean
    protected NetworkCheckerService networkCheckerService;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected ContentManager contentManager;
    @Bean
    protected AppThemeService appThemeService;

    @FragmentArg
    protected Integer newsId;

    /**
     * Page 1 comes from the adapter's own loading, so paging starts at 2. The value -1 marks that
     * an empty page came back and no more pages should be requested.
     */
    private int nextPage = 2;

    @AfterInject
    protected void afterInjectNewsFragment() {
        //load news items
        newsItemAdapter.loadItems();
    }

    @AfterViews
    protected void afterViewsNewsFragment() {
        setupNewsList();
    }

    private void setupNewsList() {
        // This call runs in the background, so the list setup below does not wait for the online
        // fetch.
        if (newsId != null) {
            findAndShowNewsItem();
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With a network, the spinner keeps turning until a ContentRefreshCompletedEvent
                // for news arrives. Without one, it is stopped here at once.
                if (networkCheckerService.hasNetwork()) {
                    newsItemAdapter.checkForNewContent();
                } else {
                    refreshLayout.setRefreshing(false);
                    Snackbar.make(refreshLayout, R.string.no_network_error_message, Snackbar.LENGTH_LONG).show();
                }
            }
        });
        appThemeService.setRefreshLayoutTheme(refreshLayout);
        newsListView.setVisibility(View.VISIBLE);
        // The network is checked once at setup, so load-more stays disabled for this view even if
        // the connection returns later.
        if (!networkCheckerService.hasNetwork()) {
            newsItemAdapter.disableLoadMore();
        } else {
            newsItemAdapter.enableLoadMore(newsListView, new ILoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadNextNewsPage();
                }
            });
        }
        newsItemAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel item, SiaCell cell) {
                NewsDataNode newsItem = (NewsDataNode) item;
                if (newsItem.getNodeId() == 0) { //node id zero opens the alerts fragment
                    String title = cell.getContext().getString(R.string.My_Alerts);
                    MyAlertsTabsFragment fragment = MyAlertsTabsFragment_.builder().title(title).build();
                    mainActivity.openFragment(fragment);
                } else if (!StringUtils.isNullOrEmpty(newsItem.getLink()))
                    try {
                        Utils.openUrlInExternalApp(mainActivity, newsItem.getLink());
                    } catch (Exception ignored) {
                        openNewsItemDetails(newsItem);
                    }
                else
                    openNewsItemDetails(newsItem);
            }
        });
        newsItemAdapter.initAdapter(newsListView);
    }

    @Background
    protected void loadNextNewsPage() {
        // Stops paging once an empty page has been seen.
        if (nextPage == -1)
            return;
        try {
            NewsDataNodePage page = restService.instance().getNewsPage(organizationManager.getCurrentOrgId(), this.nextPage);
            // Example: with nextPage 3 and page 3 holding items, they are appended and nextPage
            // becomes 4 on the main thread. An empty or null item list sets nextPage to -1
            // instead.
            if (page.getItems() != null && page.getItems().size() > 0) {
                loadPageInAdapter(page);
            } else {
                disableLoadMore();
                this.nextPage = -1;
            }
        } catch (NetworkUnreachableException nue) {
            nue.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @UiThread
    protected void loadPageInAdapter(NewsDataNodePage page) {
        // While paused, the page is dropped without advancing nextPage, so the same page is
        // fetched again later.
        if (paused)
            return;
        // These are null after onDestroyView, which a late background result can reach.
        if (newsItemAdapter == null || newsListView == null)
            return;
        this.nextPage++;
        newsItemAdapter.loadCompleted(page.getItems());
    }

    @UiThread
    protected void disableLoadMore() {
        if (newsItemAdapter == null || paused)
            return;
        newsItemAdapter.disableLoadMore();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts only while resumed, so events posted while paused are not delivered
        // to this fragment.
        Bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Bus.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (newsItemAdapter != null) {
            newsItemAdapter.onDestroy();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentRefreshCompleted(ContentRefreshCompletedEvent event) {
        if (refreshLayout != null && event.getContentClass() == NewsDataNode.class)
            refreshLayout.setRefreshing(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentUpToDate(ContentUpToDateEvent event) {
        if (refreshLayout != null && event.getContentClass() == NewsDataNode.class)
            Snackbar.make(refreshLayout, R.string.content_up_to_date_message, Snackbar.LENGTH_SHORT).show();
    }

    @Subscribe
    public void onNewsChanged(NewsChangedEvent event) {
        if (paused)
            return;
        newsItemAdapter.refreshFirstPage(event.getItems());
        // Paging restarts after the refreshed first page. This also revives paging after it had
        // stopped at -1.
        nextPage = 2;
    }

    @Subscribe
    public void onNewsNotificationReceived(NewsNotificationReceivedEvent event) {
        if (paused)
            return;
        if (newsItemAdapter != null)
            newsItemAdapter.loadItems();
    }

    @Background
    protected void findAndShowNewsItem() {
        if (newsId == null)
            return;
        ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);
        // The online fetch runs on this background thread, with the progress indicator shown
        // during it.
        GetContentOnlineResult<NewsDataNode> result = contentManager.getNewsOnline();
        if (result.getItems() != null) {
            newsItemAdapter.refreshFirstPage(result.getItems());
            for (NewsDataNode newsItem : result.getItems()) {
                // Compares against the id passed as a fragment argument. Once matched, newsId is
                // cleared so the item is not opened again.
                if (newsItem.getNodeId() == newsId) {
                    openNewsItemDetails(newsItem);
                    newsId = null;
                    return;
                }
            }
            // Reached when no item matches, so newsId stays set and only the progress indicator is
            // hidden.
            ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
        } else {
            ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
        }

    }

    private void openNewsItemDetails(NewsDataNode newsItem) {
        if (newsItem == null)
            return;
        NewsItemDetailsFragment fragment = NewsItemDetailsFragment_.builder().newsItemsId(newsItem.getNodeId()).build();
        // The item object is handed over directly, alongside its id in the builder arguments.
        fragment.setNewsItem(newsItem);
        mainActivity.openFragment(fragment, true, HomeFragment_.class.getSimpleName());
    }
}
