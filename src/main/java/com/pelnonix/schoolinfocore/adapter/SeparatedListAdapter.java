/*
 * Flattens several MenuItemAdapter sections into one list, with a header row holding the section
 * name in front of each section. Every position lookup walks the sections in insertion order,
 * subtracting each section's item count plus one for its header; a remainder of 0 is that
 * section's header. Header rows come from an ArrayAdapter of names that afterInject creates, so it
 * must run before addSection. Headers are tinted from the organization's AppTheme.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import java.util.LinkedHashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class SeparatedListAdapter extends BaseAdapter {

    /**
     * Header rows always report this type; the view types of section items are offset to start at
     * 1.
     */
    public final static int TYPE_SECTION_HEADER = 0;

    /**
     * A LinkedHashMap keeps the sections in insertion order, so the n-th key lines up with the
     * n-th name in headers, which getView relies on.
     */
    private final Map<MenuItemAdapter, String> sections = new LinkedHashMap<>();
    private ArrayAdapter<String> headers;

    @RootContext
    protected Context context;

    @AfterInject
    protected void afterInject() {
        headers = new ArrayAdapter<>(context, R.layout.list_header, R.id.list_header_title);
    }

    /**
     * The name and the adapter are added together so that header index and map order stay aligned.
     */
    protected void addSection(String section, MenuItemAdapter adapter) {
        headers.add(section);
        sections.put(adapter, section);
    }

    /**
     * Example: sections of 2 and 3 items give 7 rows; for position 4 the first section (size 3) is
     * skipped, leaving 1, which is the first item (index 0) of the second section. Positions past
     * the end return null.
     */
    public Object getItem(int position) {
        // For all packed sections
        for (MenuItemAdapter section : this.sections.keySet()) {
            String sectionName = sections.get(section);
            int size = section.getCount() + 1;

            // Check if position inside this section
            if (position == 0)
                return sectionName;
            if (position < size)
                return section.getItem(position - 1);

            // Otherwise jump into next section
            position -= size;
        }
        return null;
    }

    /**
     * Clears the selection in every section, then marks only the item at the flat index. A header
     * index stays 0 through `continue`, so nothing is selected. After a match, item goes negative,
     * and the item > 0 check skips every later section.
     */
    public void setSelectedItem(int item) {
        for (MenuItemAdapter section : sections.keySet()) {
            section.setAllItemsUnselected();

            int size = section.getCount() + 1;
            if (item == 0)
                continue;
            if (item < size) {
                if (item > 0) {
                    section.getItem(item - 1).setSelected(true);
                }
            }
            item -= size;
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        // Total together all sections, plus one for each section header
        int total = 0;
        for (Adapter adapter : sections.keySet()) {
            total += adapter.getCount() + 1;
        }
        return total;
    }

    /**
     * Type 0 is shared by all headers; each section then gets a contiguous block of its own view
     * types, matching the offsets getItemViewType adds.
     */
    public int getViewTypeCount() {
        // Assume that headers count as one, then total all sections
        int total = 1;
        for (Adapter adapter : sections.keySet()) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    /**
     * type starts at 1 and grows by the view type count of each section passed. With two
     * single-type sections, items of the second section report type 2. Out-of-range positions
     * return -1.
     */
    public int getItemViewType(int position) {
        int type = 1;
        for (Adapter adapter : sections.keySet()) {
            int size = adapter.getCount() + 1;

            // Check if position inside this section
            if (position == 0)
                return TYPE_SECTION_HEADER;
            if (position < size)
                return type + adapter.getItemViewType(position - 1);

            // Otherwise jump into next section
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    /**
     * Only header rows are disabled; every other position, including out-of-range ones reporting
     * -1, counts as enabled.
     */
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionIndex = 0;
        for (Adapter adapter : sections.keySet()) {
            int size = adapter.getCount() + 1;

            if (position == 0) {

                // A recycled view is reused for a header only if its class is exactly
                // LinearLayout; any other view is dropped so the header adapter builds a fresh
                // one.
                if (convertView == null || convertView.getClass() != LinearLayout.class) {
                    convertView = null;
                }

                // The theme is fetched on every header bind. A null theme, or a null separator
                // color, leaves the colors the layout defines.
                AppTheme appTheme = OrganizationManager_.getInstance_(context).getAppTheme();

                // sectionIndex follows map order, which is the order headers were added.
                View headerView = headers.getView(sectionIndex, convertView, parent);
                TextView menuTextView = (TextView) headerView.findViewById(R.id.list_header_title);
                View headerLineSeparator = headerView.findViewById(R.id.headerLineSeparator);

                if (menuTextView != null && appTheme != null) {
                    menuTextView.setTextColor(appTheme.getMenuTextColor());
                }

                if (headerLineSeparator != null && appTheme != null && appTheme.getMenuSeparatorColor() != null) {
                    headerLineSeparator.setBackgroundColor(appTheme.getMenuSeparatorColor());
                }

                return headerView;
            } else if (position < size) {
                // Step past the header so the section adapter receives its own 0-based index.
                position--;
                return adapter.getView(position, convertView, parent);
            }
            position -= size;
            sectionIndex++;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the flat position, so an item's id shifts when an earlier section grows.
        return position;
    }

}
