/*
 * Supplies the newsfeed list. It takes news items from the content manager, keeps only unexpired
 * items whose categories the user has enabled for the current organization, and hands the result
 * to the inherited refresh logic. When no categories are stored yet, loadItems first downloads the
 * user's alert settings on a background thread, stores them, and then refreshes on the UI thread.
 * checkForNewContent polls online and announces results on the event bus rather than updating the
 * list itself. An empty filtered result is replaced by a single placeholder item, so the list
 * never shows zero rows.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DataNodeDiffUtilCallback;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.NewsDiffUtilCallback;
import com.pelnonix.schoolinfocore.event.ContentUpToDateEvent;
import com.pelnonix.schoolinfocore.event.content.NewsChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.model.local.GetContentOnlineResult;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RestService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class NewsItemAdapter extends SiaCellAdapter<NewsDataNode> {

    @Bean
    protected RestService restService;
    @Bean
    protected PreferencesManager preferencesManager;

    public NewsItemAdapter() {
        super();
        disableSorting = true;
    }

    @Override
    public void initAdapter(RecyclerView recyclerView, View emptyView, Runnable loadingCompleteCallback) {
        super.initAdapter(recyclerView, emptyView, loadingCompleteCallback);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator != null) {
            // Rows added to the list animate over 1000 ms. The null check covers a RecyclerView
            // that has no item animator.
            animator.setAddDuration(1000);
        }
    }

    @UiThread
    public void refreshFirstPage(List<NewsDataNode> items) {
        // A null list is ignored and the current rows stay as they are.
        if (items == null) {
            return;
        }

        List<NewsDataNode> filteredItems = filterItems(items);
        if (filteredItems.size() == 0) {
            // The placeholder has node id 0, the organization logo, a "no news" title and a "check
            // back later" body.
            NewsDataNode dummyItem = new NewsDataNode();
            dummyItem.setCategoriesStr("");
            dummyItem.setImageId(organizationManager.getAppSettings().getImages().getLogo());
            dummyItem.setNodeId(0);
            dummyItem.setTitle(context.getString(R.string.No_News_Items));
            dummyItem.setCreatedBy("");
            dummyItem.setCreatedAtStr("");
            dummyItem.setCategoriesStr("");
            dummyItem.setBodyHtml(context.getString(R.string.News_Check_Back_Later));
            dummyItem.setStrippedBody(context.getString(R.string.News_Check_Back_Later));
            filteredItems.add(dummyItem);
        }

        refreshItems(filteredItems);
    }

    @Override
    public void loadItems() {
        List<Integer> enabledCategories = preferencesManager.getEnabledNewsfeedCategories(organizationManager.getCurrentOrgId());
        // filterItems returns nothing when the stored categories are null, so without this
        // download a first run would show only the placeholder. An empty stored list also triggers
        // the download.
        if (enabledCategories == null || enabledCategories.size() <= 0) {
            downloadLatestAlertSettings();
        } else {
            refreshFirstPage(contentManager.getNews(true));
        }
    }

    @Override
    @Background
    public void checkForNewContent() {
        // Runs on a background thread. Items found here reach the screens through NewsChangedEvent,
        // whose subscribers refresh the first page and restart paging.
        GetContentOnlineResult<NewsDataNode> newContent = contentManager.getNewsOnline();
        if (newContent.hasNewContent()) {
            Bus.post(new NewsChangedEvent(newContent.getItems()));
        } else {
            // With nothing new, the list is marked refreshed and listeners are told that content
            // of the NewsDataNode type is current.
            onContentRefreshed();
            Bus.post(new ContentUpToDateEvent(getParameterClass()));
        }
    }

    @Background
    protected void downloadLatestAlertSettings() {
        try {
            // Stores the subscribed category ids under the current organization id, which is the
            // key that filterItems and loadItems read back.
            MyAlerts myAlerts = restService.instance().getMyAlerts(organizationManager.getCurrentOrgId());
            preferencesManager.setEnabledNewsfeedCategories(organizationManager.getCurrentOrgId(), myAlerts.getSubscribedCategoryIds());
            downloadLatestAlertSettingsFinished();
        } catch (Exception e) {
            e.printStackTrace();
            // Even on failure the list is refreshed. With no categories stored, that refresh
            // yields the placeholder.
            downloadLatestAlertSettingsFinished();
        }
    }

    @UiThread
    protected void downloadLatestAlertSettingsFinished() {
        List<NewsDataNode> items = contentManager.getNews(true);
        refreshFirstPage(items);
    }

    /**
     * An item is dropped when its visibleUntil is in the past. It is kept when it has no
     * categories, or when it shares at least one category with the enabled list. For example, with
     * enabled {2, 5}, categories [5, 9] are kept through the shared 5, while [3] is dropped.
     */
    private List<NewsDataNode> filterItems(List<NewsDataNode> items) {
        List<NewsDataNode> filteredItems = new ArrayList<>();
        List<Integer> enabledCategories = preferencesManager.getEnabledNewsfeedCategories(organizationManager.getCurrentOrgId());

        // With null categories every item is filtered out, including uncategorized ones.
        if (enabledCategories == null) {
            return filteredItems;
        }

        for (NewsDataNode item : items) {
            if (item.getVisibleUntil() != null && item.getVisibleUntil().isBeforeNow()) {
                continue;
            }
            if (item.getCategoryIds() == null || item.getCategoryIds().size() == 0) {
                filteredItems.add(item);
                continue;
            }

            // A fresh set per item keeps retainAll from altering the stored preference list.
            Set<Integer> intersection = new HashSet<>(enabledCategories);
            intersection.retainAll(item.getCategoryIds());
            if (intersection.size() > 0) {
                filteredItems.add(item);
            }
        }
        return filteredItems;
    }

    /**
     * Linear scan of originalItems that returns the first match, or null when no item has this id.
     */
    public NewsDataNode getNewsItemById(int id) {
        for(NewsDataNode item : originalItems) {
            if(item.getNodeId() == id) {
                return item;
            }
        }
        return null;
    }

    @Override
    public DataNodeDiffUtilCallback getDiffUtilCallback(List<NewsDataNode> oldItems, List<NewsDataNode> newItems) {
        return new NewsDiffUtilCallback(oldItems, newItems);
    }

    @Override
    public Class<NewsDataNode> getParameterClass() {
        return NewsDataNode.class;
    }
}
