/*
 * Shows one category's news for one contact. Cached news is filtered by category and shown first;
 * the category is then fetched online for the contact and shown if it holds news absent from the
 * cached list. categoryId and contactId default to 0 and feed both the filter and the request, so
 * they are set before loadItems. The online fetch runs in the background, with a progress
 * indicator only while the cached list is empty.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.os.Handler;

import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DataNodeDiffUtilCallback;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.NewsDiffUtilCallback;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.dto.v2.DataTree;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.serialization.DataTreeWrapper;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.RestService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class ContactNewsAdapter extends SiaCellAdapter<NewsDataNode> {
    private int categoryId;
    private int contactId;
    /**
     * Cached news that matched categoryId at the last loadItems; getCategoryNewsOnline compares
     * its ids against this list.
     */
    private List<NewsDataNode> categoryNews;

    @Bean
    protected RestService restService;
    @Bean
    protected NetworkCheckerService networkCheckerService;

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    @Override
    public void loadItems() {
        categoryNews = new ArrayList<>();
        List<NewsDataNode> newsDataNodes = contentManager.getNews(false);
        if (newsDataNodes != null) {
            for (NewsDataNode newsItem : newsDataNodes) {
                // getCategoryIds must be non-null; contains matches against the boxed categoryId.
                if (newsItem.getCategoryIds().contains(categoryId)) {
                    categoryNews.add(newsItem);
                }
            }
        }

        refreshItems(categoryNews);

        // With no cached match and a network, the fetch starts at once with the indicator.
        // Otherwise it runs after 1000 ms, re-checking the network, and shows the indicator only
        // if the list is still empty then.
        if (categoryNews.size() == 0 && networkCheckerService.hasNetwork()) {
            getCategoryNewsOnline(true);
        } else {
            // The no-argument Handler binds to the calling thread's looper, so loadItems needs a
            // looper thread such as the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (networkCheckerService.hasNetwork())
                        getCategoryNewsOnline(categoryNews.size() == 0);
                }
            }, 1000);
        }
    }

    /**
     * Linear scan of the unfiltered items; returns null when no item has that id.
     */
    public NewsDataNode getNewsItemById(int nodeId) {
        for (NewsDataNode newsDataNode : originalItems) {
            if (newsDataNode.getNodeId() == nodeId) {
                return newsDataNode;
            }
        }
        return null;
    }

    @Background
    protected void getCategoryNewsOnline(boolean refresh) {
        try {
            if (refresh)
                ProgressIntentReceiver.broadcastProgressShowIntent(context);

            // A failure in the request or the parsing is printed and swallowed, and the finally
            // block still hides the indicator if it was shown.
            JsonObject newsTree = restService.instance().getContactNews(organizationManager.getCurrentOrgId(), contactId, categoryId);
            DataTree<NewsDataNode> dataTree = GsonProvider.getGson().fromJson(newsTree, new DataTreeWrapper(NewsDataNode.class));
            if (dataTree != null) {
                // Only refresh when the online list contains news not yet shown
                Set<Integer> ids = getNewsIds(dataTree.getItems());
                // For example, cached ids {1, 2} and online ids {2, 3} leave {3}, so the online
                // list replaces the shown one; online ids {1} leave nothing, and nothing changes.
                ids.removeAll(getNewsIds(categoryNews));
                if (ids.size() > 0)
                    refreshItems(dataTree.getItems());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (refresh)
                ProgressIntentReceiver.broadcastProgressHideIntent(context);
        }
    }

    /**
     * Duplicate ids collapse into one entry in the set.
     */
    private Set<Integer> getNewsIds(List<NewsDataNode> news) {
        List<Integer> ids = new ArrayList<>();
        for (NewsDataNode item : news) {
            ids.add(item.getNodeId());
        }
        return new HashSet<>(ids);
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
