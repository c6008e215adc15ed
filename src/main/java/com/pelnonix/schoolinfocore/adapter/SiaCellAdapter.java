/*
 * Backs a RecyclerView of DataNode cells of one type T, keeping the full content in originalItems
 * and the displayed rows in filteredItems. Content arrives through loadItems, checkForNewContent
 * or the refreshItems overloads. These sort the items, then either fill empty lists directly or
 * apply a DiffUtil diff through refreshUI. SiaFilter searches originalItems recursively into
 * children and changes only filteredItems. For paging, a null footer entry is appended when
 * scrolling nears the end, and loadCompleted removes it and appends the next page; content state
 * is shown through Bus events, or by toggling emptyView and recyclerView when an emptyView is set.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.SiaRecyclerViewAdapterBase;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ILoadMoreListener;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellLongClickListener;
import com.pelnonix.schoolinfocore.comparator.DataNodeComparator;
import com.pelnonix.schoolinfocore.event.ContentRefreshCompletedEvent;
import com.pelnonix.schoolinfocore.event.ContentUpToDateEvent;
import com.pelnonix.schoolinfocore.event.GotContentEvent;
import com.pelnonix.schoolinfocore.event.NoContentEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.model.local.GetContentOnlineResult;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.DataNodeUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell_;
import com.pelnonix.schoolinfocore.viewholder.RecyclerViewLoadingHolder;
import com.pelnonix.schoolinfocore.viewholder.SiaCellViewHolder;
import com.pelnonix.schoolinfocore.viewholder.SiaViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean
public abstract class SiaCellAdapter<T extends DataNode> extends SiaRecyclerViewAdapterBase<SiaViewHolder> implements
        Filterable {

    /**
     * A null entry in filteredItems is the loading footer (VIEW_TYPE_LOADING); every other entry
     * is a cell.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;

    @RootContext
    protected Context context;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected ContentManager contentManager;
    /**
     * When set, the list shows this node's children; refreshes that pass a whole tree look it up
     * again by node id.
     */
    protected T parentNode;

    private ISiaCellClickListener siaCellClickListener;
    private ISiaCellLongClickListener siaCellLongClickListener;
    /**
     * originalItems holds the full sorted content. filteredItems is what is displayed: all of it,
     * a filtered subset, a single empty placeholder model, or any of these with a trailing null
     * footer.
     */
    protected final List<T> originalItems = new ArrayList<>();
    protected final List<T> filteredItems = new ArrayList<>();
    protected final SiaFilter filter = new SiaFilter();
    private DataNodeComparator dataNodeComparator = new DataNodeComparator();
    protected boolean disableSorting;
    private Class<T> clazz;
    private boolean loading;
    private int totalItemCount;
    private int lastVisibleItemPosition;
    /**
     * Loading more starts once the last visible position comes within 5 of the layout's item
     * count.
     */
    private int visibleItemThreshold = 5;
    private boolean disableLoading;
    /**
     * Running total that countItems increments during countAllItems.
     */
    private int allItemsCount = 0;

    /**
     * Get Original Items
     */
    public List<T> getOriginalItems() {
        return originalItems;
    }

    /**
     * Get Filtered Items
     */
    public List<T> getFilteredItems() {
        return filteredItems;
    }

    public T getParentNode() {
        return parentNode;
    }

    public void setParentNode(T parentNode) {
        this.parentNode = parentNode;
    }

    public void setSiaCellClickListener(ISiaCellClickListener siaCellClickListener) {
        this.siaCellClickListener = siaCellClickListener;
    }

    public void setSiaCellLongClickListener(ISiaCellLongClickListener siaCellLongClickListener) {
        this.siaCellLongClickListener = siaCellLongClickListener;
    }

    /**
     * Set Loading State used by disable/enable LoadMore
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * getParameterClass is called here, before subclass fields are initialized, so overrides
     * should return a constant such as a class literal.
     */
    public SiaCellAdapter() {
        clazz = getParameterClass();
    }

    /**
     * Builds the placeholder shown when a filter matches nothing. If T has no accessible no-arg
     * constructor, the exception is printed and null is returned, so no placeholder appears.
     */
    private T createEmptyModel() {
        T result = null;
        try {
            result = clazz.newInstance();
            result.setEmpty(true);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Empty Description
     */
    protected String getEmptyMessage() {
        return context.getString(R.string.no_content);
    }

    /**
     * Load Items
     */
    public void loadItems() {
        // With a parentNode, its children are shown directly, without looking the parent up again;
        // otherwise the content of type T is fetched from contentManager.
        if (parentNode != null) {
            refreshItems(parentNode.getChildren(), true, false);
        } else {
            List<T> items = contentManager.getContent(getParameterClass(), true);
            refreshItems(items);
        }
    }

    /**
     * Refresh Items and Animate
     */
    public void refreshItems(List<T> items) {
        refreshItems(items, true);
    }

    public void refreshItems(List<T> items, boolean animate) {
        refreshItems(items, animate, true);
    }

    /**
     * Refresh Items
     */
    @UiThread
    public void refreshItems(List<T> items, boolean animate, boolean refreshSubItems) {
        // oldArray is the live filteredItems list, not a copy; the diff reads it before refreshUI
        // replaces its contents.
        List<T> oldArray = filteredItems;
        // When refreshSubItems is set and a parent exists, items are treated as a whole tree. The
        // parent is found again by node id and its current children become the items; if the
        // parent is gone, the empty view is shown.
        if (refreshSubItems && parentNode != null && items != null) {
            parentNode = (T) DataNodeUtils.getDataNodeById(items, parentNode.getNodeId());
            if (parentNode != null) {
                items = parentNode.getChildren();
            } else {
                items = null;
            }
        }

        // Null or empty content clears both lists and shows the empty view. Otherwise the first
        // fill goes through itemsAddedToEmptyList and each later fill through a diff.
        if (items != null && items.size() != 0) {
            if (items.size() > 0) {
                showList();
                sortItems(items);

                if (originalItems.size() == 0) {
                    itemsAddedToEmptyList(items);
                } else {
                    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(getDiffUtilCallback(oldArray, items), true);
                    refreshUI(items, diffResult, false);
                }
            }
        } else {
            showEmptyView();
        }

        // Runs after every refresh, whether or not content was found.
        onAdapterReady();
    }

    @UiThread
    protected void itemsAddedToEmptyList(List<T> items) {
        // Runs queued, so an earlier queued fill may have filled the lists by now: this one then
        // refreshes them as any later content does.
        if (originalItems.size() > 0) {
            refreshItems(items, true, false);
            return;
        }
        originalItems.addAll(items);
        filteredItems.addAll(items);

        // The pool is cleared before the full rebind so no holder cached from earlier content is
        // reused.
        if (recyclerView != null) {
            recyclerView.getRecycledViewPool().clear();
        }
        notifyDataSetChanged();
        onContentRefreshed();
    }

    @UiThread
    protected void onAdapterReady() {
        if (this.onAdapterReadyCallback != null) {
            onAdapterReadyCallback.run();
        }
    }

    @UiThread
    protected void showList() {
        // Without an emptyView, the screen is told through GotContentEvent; with one, the adapter
        // toggles visibility itself and expects recyclerView to be set as well.
        if (emptyView == null) {
            Bus.post(new GotContentEvent());
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @UiThread
    protected void showEmptyView() {
        if (recyclerView != null) {
            recyclerView.getRecycledViewPool().clear();
        }
        originalItems.clear();
        filteredItems.clear();
        notifyDataSetChanged();

        // As in showList: the event carries the message from getEmptyMessage, which subclasses may
        // override.
        if (emptyView == null) {
            Bus.post(new NoContentEvent(getEmptyMessage()));
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        onContentRefreshed();
    }

    /**
     * Set Filtered Items UI
     */
    protected void refreshUI(final List<T> filteredItems, final DiffUtil.DiffResult diffResult, boolean filtering) {
        // In filtering mode, originalItems keeps the full content and only the displayed list
        // changes; otherwise both lists take the new items.
        if (!filtering) {
            originalItems.clear();
            originalItems.addAll(filteredItems);
        }

        // this. names the field; the parameter with the same name is the incoming list.
        this.filteredItems.clear();
        this.filteredItems.addAll(filteredItems);

        if (recyclerView != null) {
            recyclerView.getRecycledViewPool().clear();
        }
        // The diff was computed against the old displayed rows, so it is dispatched only after the
        // field holds the new ones; the view then scrolls back to the top.
        diffResult.dispatchUpdatesTo(SiaCellAdapter.this);
        onContentRefreshed();

        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Background
    public void checkForNewContent() {

        // Runs on a background thread. refreshItems is marked to run on the UI thread, so new
        // items are applied there; when nothing is new, only the completion and up-to-date events
        // are posted.
        GetContentOnlineResult onlineResult = contentManager.getContentOnline(getParameterClass());

        boolean hasNewContent = onlineResult.hasNewContent();
        if (hasNewContent) {
            refreshItems(onlineResult.getItems());
        } else {
            onContentRefreshed();
            Bus.post(new ContentUpToDateEvent(getParameterClass()));
        }
    }

    /**
     * Callback called when the content is finished refreshing
     */
    protected void onContentRefreshed() {
        Bus.post(new ContentRefreshCompletedEvent(getParameterClass()));
    }

    /**
     * Get Position
     */
    public int getPosition(T item) {
        return filteredItems.indexOf(item);
    }

    /**
     * Get Item
     */
    public T getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading footer that enableLoadMore adds.
        return filteredItems.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public SiaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            return new SiaCellViewHolder(SiaCell_.build(context));
        } else if (viewType == VIEW_TYPE_LOADING) {

            View v = LayoutInflater.from(context).inflate(R.layout.load_more_footer, parent, false);

            // The footer is tinted with the theme's navbar color, so a theme must be available
            // when the footer is first shown.
            return new RecyclerViewLoadingHolder(v, organizationManager.getAppTheme().getNavbarColor());
        } else {
            // Unknown view types fall back to a cell holder.
            return new SiaCellViewHolder(SiaCell_.build(context));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SiaViewHolder holder, int position) {
        // Footer holders get no binding; cells bind the model at this position with both
        // listeners.
        if (holder instanceof SiaCellViewHolder) {
            T model = filteredItems.get(position);
            ((SiaCellViewHolder) holder).bind(model, siaCellClickListener, siaCellLongClickListener);
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * SiaFilter
     */
    private class SiaFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query is lower-cased and trimmed, so one that is blank after trimming shows all
            // content.
            String filterString = constraint.toString().toLowerCase().trim();
            FilterResults results = new FilterResults();

            if (StringUtils.isNullOrEmpty(filterString)) {
                // The originalItems list itself is returned; refreshUI copies it into
                // filteredItems. If originalItems is empty, publishResults shows the placeholder
                // instead.
                results.values = originalItems;
                results.count = originalItems.size();
            } else {
                List<T> filteredItems = new ArrayList<>();
                applyFilter(filteredItems, originalItems, filterString);
                results.values = filteredItems;
                results.count = filteredItems.size();
            }
            return results;
        }

        /**
         * Depth-first. A node is added if it matches, and its children are searched either way, so
         * matching descendants appear as flat rows; a parent that does not match, with one child
         * that does, adds just the child.
         */
        private void applyFilter(List<T> result, List<T> current, String filterString) {

            if (current == null) return;

            for (T cur : current) {
                if (cur.matchesFilter(filterString)) {
                    result.add(cur);
                }
                if (!cur.isLeaf()) {
                    applyFilter(result, cur.getChildren(), filterString);
                }
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                ArrayList<T> filteredItems = (ArrayList<T>) results.values;
                SiaCellAdapter.this.animationAdapter.setEnableAnimation(false);
                // Matches are sorted, diffed against the displayed rows and shown by refreshUI in
                // filtering mode, which leaves originalItems intact.
                if (filteredItems.size() > 0) {
                    sortItems(filteredItems);
                    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(getDiffUtilCallback(SiaCellAdapter.this.filteredItems, filteredItems), true);
                    refreshUI(filteredItems, diffResult, true);
                } else {
                    // No matches: the displayed list becomes one empty placeholder, or nothing if
                    // none could be built, with a full rebind instead of a diff.
                    SiaCellAdapter.this.filteredItems.clear();

                    T emptyModel = createEmptyModel();
                    if (emptyModel != null) {
                        SiaCellAdapter.this.filteredItems.add(emptyModel);
                    }
                    if (recyclerView != null) {
                        recyclerView.getRecycledViewPool().clear();
                    }
                    notifyDataSetChanged();
                }
            }
        }
    }

    public void enableLoadMore(RecyclerView recyclerView, final ILoadMoreListener loadMoreListener) {

        if (recyclerView != null && loadMoreListener != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Fires at most once until loading is cleared by loadCompleted,
                    // setLoading(false) or disableLoadMore.
                    if (!disableLoading && !loading) {
                        totalItemCount = layoutManager.getItemCount();

                        // lastVisibleItemPosition only updates for a LinearLayoutManager; with any
                        // other layout manager it keeps its previous value, initially 0.
                        if (layoutManager instanceof LinearLayoutManager) {
                            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                        }

                        // Example: 20 items with position 15 last visible gives 20 <= 15 + 5, so
                        // the next page is requested.
                        if (totalItemCount <= (lastVisibleItemPosition + visibleItemThreshold)) {
                            // The null footer goes into filteredItems only. loading is set after
                            // onLoadMore returns.
                            filteredItems.add(null);
                            notifyItemInserted(getItemCount() - 1);

                            loadMoreListener.onLoadMore();
                            loading = true;
                        }
                    }
                }

            });
        }

    }

    /**
     * Stops new page requests and clears any pending loading state before removing the footer.
     */
    public void disableLoadMore() {
        this.disableLoading = true;
        this.loading = false;

        removeLoadingIndicator();
    }

    @UiThread
    protected void removeLoadingIndicator() {
        // indexOf(null) finds the first null entry, which is the footer.
        int footerIndex = filteredItems.indexOf(null);
        if (footerIndex == -1 || filteredItems.get(footerIndex) != null) {
            return;
        }

        filteredItems.remove(footerIndex);
        // After the removal, getItemCount equals the index the footer had while it was the last
        // entry.
        notifyItemRemoved(getItemCount());
    }


    /**
     * Removes the footer, then appends the page unsorted to both lists with one insertion notice
     * per item; items must not be null. Clearing loading lets the scroll listener request the next
     * page.
     */
    @UiThread
    public void loadCompleted(List<T> items) {

        removeLoadingIndicator();

        for (T item : items) {
            this.originalItems.add(item);
            this.filteredItems.add(item);
            notifyItemInserted(getItemCount() - 1);
        }

        loading = false;
    }

    /**
     * Count all items including nested children
     */
    public int countAllItems() {

        // countItems adds to a field as it recurses, so the field is reset first. Children are
        // counted at every depth: two roots, one with three leaf children, give 5.
        allItemsCount = 0;
        countItems(originalItems);

        return allItemsCount;
    }

    /**
     * Item counter
     */
    private synchronized void countItems(List<T> items) {

        if (items == null) {
            return;
        }

        for (T item : items) {

            allItemsCount++;

            if (!item.isLeaf()) {
                countItems(item.getChildren());
            }
        }
    }

    /**
     * Cleanup method
     */
    public void onDestroy() {

    }

    /**
     * Get Parameter class of class definition
     */
    public abstract Class<T> getParameterClass();

    /**
     * Get Diff
     */
    public abstract DiffUtil.Callback getDiffUtilCallback(List<T> oldItems, List<T> newItems);

    /**
     * Get DataNodeComparator
     */
    public Comparator<DataNode> getDataNodeComparator() {
        return dataNodeComparator;
    }

    /**
     * Sort Items
     */
    protected void sortItems(List<T> items) {
        // With disableSorting set, items keep the order they arrived in.
        if (disableSorting) {
            return;
        }

        try {
            // Sorts the passed list in place. A comparator exception is printed and does not stop
            // the refresh.
            Collections.sort(items, getDataNodeComparator());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
