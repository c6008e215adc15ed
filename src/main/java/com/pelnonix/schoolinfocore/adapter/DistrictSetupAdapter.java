/*
 * Feeds a RecyclerView with a district's organizations, arranged as header rows each followed by
 * its organization rows, and reports which organizations the user has selected. loadOrganizations
 * reads the selection flag and the organization list from a DistrictSetupModel. groupOrganizations
 * turns that list into a flat sequence of headers and items, and updateList swaps the sequence
 * into the items field and redraws. The RecyclerView callbacks then read the same items list by
 * position, and each entry's view type decides whether a header or an item holder is built and
 * bound. setAppTheme must be called before any header row is created, because header holders take
 * their colors from it.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.SiaRecyclerViewAdapterBase;
import com.pelnonix.schoolinfocore.comparator.PortalAppModelComparator;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.DistrictSetupGroupHeader;
import com.pelnonix.schoolinfocore.model.local.DistrictSetupGroupItem;
import com.pelnonix.schoolinfocore.model.local.DistrictSetupListItem;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.viewholder.DistrictSetupGroupHeaderViewHolder;
import com.pelnonix.schoolinfocore.viewholder.DistrictSetupItemViewHolder;
import com.pelnonix.schoolinfocore.viewholder.SiaViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean
public class DistrictSetupAdapter extends SiaRecyclerViewAdapterBase<SiaViewHolder> implements StickyHeaderHandler {

    public static final int VIEW_TYPE_HEADER = 0;

    public static final int VIEW_TYPE_ITEM = 1;

    @RootContext
    protected Context context;

    /**
     * Flat display list that backs every position-based callback; only updateList replaces it, and
     * headers and items share one index space.
     */
    private final List<DistrictSetupListItem> items = new ArrayList<>();

    private AppTheme appTheme;

    public void setAppTheme(AppTheme appTheme) {
        this.appTheme = appTheme;
    }

    /**
     * Written by loadOrganizations and passed to every item holder on bind, so a change applies to
     * all rows from the next refresh.
     */
    private boolean forcePrimarySiteSelection;

    /**
     * Through the annotation, DistrictSetupAdapter_ runs this body on a background executor, so
     * grouping and sorting stay off the main thread while updateList sends the list swap back to
     * it.
     */
    @Background
    public void loadOrganizations(DistrictSetupModel model) {
        forcePrimarySiteSelection = model.isForcePrimarySiteSelection();
        List<PortalAppModel> organizations = model.getDistrictModel().getOrganizations();
        List<DistrictSetupListItem> groupedList = groupOrganizations(organizations);
        updateList(groupedList);
    }

    /**
     * Returns headers and items in display order; e.g. A (class "High", rank 2) with B and C
     * (class "Elementary", rank 1) gives [header Elementary, B, C, header High, A], with B and C
     * ordered by PortalAppModelComparator.
     */
    private List<DistrictSetupListItem> groupOrganizations(List<PortalAppModel> organizations) {
        List<DistrictSetupListItem> groupedItems = new ArrayList<>();
        // first group PortalAppModels into a map based on class name
        Map<String, List<PortalAppModel>> map = new HashMap<>();

        for (PortalAppModel model : organizations) {
            // A null class name is a valid HashMap key, so organizations without a class still
            // form a single group.
            if (map.containsKey(model.getOrganizationClassName())) {
                map.get(model.getOrganizationClassName()).add(model);
            } else {
                List<PortalAppModel> list = new ArrayList<>();
                list.add(model);
                map.put(model.getOrganizationClassName(), list);
            }
        }

        // sort the class names by sort rank and name
        List<Map.Entry<String, List<PortalAppModel>>> sortedEntries = new LinkedList<>(map.entrySet());
        // Every list in the map was created holding one model, so get(0) always exists; each
        // group's rank is taken from its first model.
        Collections.sort(sortedEntries, new Comparator<Map.Entry<String, List<PortalAppModel>>>() {
            @Override
            public int compare(Map.Entry<String, List<PortalAppModel>> o1, Map.Entry<String, List<PortalAppModel>> o2) {
                int result = ((Integer) o1.getValue().get(0).getOrganizationClassSortRank()).compareTo(o2.getValue().get(0).getOrganizationClassSortRank());
                if (result != 0) {
                    return result;
                }
                // Equal ranks fall back to case-sensitive String.compareTo on the class name.
                // A null class name sorts before any other name of the same rank.
                String name1 = o1.getValue().get(0).getOrganizationClassName();
                String name2 = o2.getValue().get(0).getOrganizationClassName();
                if (name1 == null || name2 == null) {
                    return name1 == null ? (name2 == null ? 0 : -1) : 1;
                }
                return name1.compareTo(name2);
            }
        });

        // group each class name into a header with items below
        for (Map.Entry<String, List<PortalAppModel>> entry : sortedEntries) {
            String headerTitle = entry.getKey();
            // Groups whose class name is null or empty get no header, so their items follow the
            // previous group's items, or start the list.
            if (!StringUtils.isNullOrEmpty(headerTitle)) {
                groupedItems.add(new DistrictSetupGroupHeader(headerTitle));
            }
            // sort each group of PortalAppModels
            Collections.sort(entry.getValue(), new PortalAppModelComparator());
            // create items by portal app model
            for (PortalAppModel appModel : entry.getValue()) {
                groupedItems.add(new DistrictSetupGroupItem(appModel));
            }
        }
        return groupedItems;
    }

    /**
     * Scans the current display list, skips header rows, and returns the models whose selected
     * flag is set, in display order; before the first load it returns an empty list.
     */
    public List<PortalAppModel> getSelectedOrganizations() {
        List<PortalAppModel> result = new ArrayList<>();
        for (DistrictSetupListItem districtSetupListItem : items) {
            if (districtSetupListItem instanceof DistrictSetupGroupItem) {
                DistrictSetupGroupItem item = (DistrictSetupGroupItem) districtSetupListItem;
                if (item.getModel().isSelected()) {
                    result.add(item.getModel());
                }
            }
        }
        return result;
    }

    @UiThread
    protected void updateList(List<DistrictSetupListItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Each entry must report VIEW_TYPE_HEADER or VIEW_TYPE_ITEM so the create and bind steps
        // pair it with the right holder.
        return items.get(position).getViewType();
    }

    @Override
    @NonNull
    public SiaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only VIEW_TYPE_ITEM gives an item holder; any other view type falls through to a header.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.district_organization, parent, false);
            return new DistrictSetupItemViewHolder(view);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.district_organization_group_header, parent, false);
        // Header holders take the theme's navbar background and text colors.
        return new DistrictSetupGroupHeaderViewHolder(view, appTheme.getNavbarColor(), appTheme.getNavbarTextColor());
    }

    @Override
    public void onBindViewHolder(@NonNull SiaViewHolder holder, int position) {
        // Animation is switched off for every row on each bind.
        holder.setDisableAnimation(true);
        DistrictSetupListItem item = items.get(position);
        // An item holder exists only for positions whose entry reported VIEW_TYPE_ITEM, so its
        // entry is cast to DistrictSetupGroupItem, and a header holder's entry to
        // DistrictSetupGroupHeader.
        if (holder instanceof DistrictSetupItemViewHolder) {
            ((DistrictSetupItemViewHolder) holder).bind(((DistrictSetupGroupItem) item).getModel(), forcePrimarySiteSelection);
        } else if (holder instanceof DistrictSetupGroupHeaderViewHolder) {
            ((DistrictSetupGroupHeaderViewHolder) holder).bind((DistrictSetupGroupHeader) item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public List<?> getAdapterData() {
        // Returns the backing list itself, not a copy, so the sticky-header handler sees the same
        // entries at the same positions as the adapter.
        return items;
    }

}
