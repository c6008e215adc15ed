/*
 * Shows the news items for one contact and category in the shared generic list layout, using
 * ContactNewsAdapter. The two fragment arguments are handed to the adapter before the first load,
 * and once the views exist the adapter is bound to the recycler view with filtering enabled. A
 * tapped item opens its link if it has one and the link can be opened, and otherwise opens a
 * details fragment for it. The list is loaded again on each resume that follows a pause.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.Intent;
import android.net.Uri;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ContactNewsAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment(R.layout.fragment_generic_list)
public class ContactNewsFragment extends OfflineFragmentBase {

    @FragmentArg
    protected int contactId;

    @FragmentArg
    protected int categoryId;

    @Bean
    protected ContactNewsAdapter contactNewsAdapter;

    private boolean needsRefreshOnResume;

    @AfterInject
    protected void afterInjectContactNewsFragment() {
        // Both ids are set before loadItems so that the first load already sees them.
        contactNewsAdapter.setCategoryId(categoryId);
        contactNewsAdapter.setContactId(contactId);
        contactNewsAdapter.loadItems();
    }

    @AfterViews
    protected void afterViewsContactNewsFragment() {
        contactNewsAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel model, SiaCell sender) {
                NewsDataNode nodeData = ((NewsDataNode) model);
                // A non-empty link is tried first; if starting the view intent throws, control
                // falls through to the details screen.
                if (!StringUtils.isNullOrEmpty(nodeData.getLink())) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(nodeData.getLink()));
                        mainActivity.startActivity(i);
                        // Returning here skips opening the details fragment.
                        return;
                    }
                    catch(Exception e)
                    {
                        // link could not be opened; show the item details instead
                    }
                }
                // Reached for items without a link or whose link could not be opened.
                NewsItemDetailsFragment fragment = NewsItemDetailsFragment_.builder()
                        .newsItemsId(nodeData.getNodeId())
                        .build();
                // The details fragment receives the item object from the adapter as well as its id
                // argument.
                fragment.setNewsItem(contactNewsAdapter.getNewsItemById(nodeData.getNodeId()));
                mainActivity.openFragment(fragment, true, fragment.toString());
            }
        });
        contactNewsAdapter.initAdapter(recyclerView);
        enableFilter(contactNewsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // needsRefreshOnResume is false on the first resume, because the load in
        // afterInjectContactNewsFragment already ran; after any pause it is true, so returning to
        // the screen reloads the items.
        if (contactNewsAdapter != null && needsRefreshOnResume) {

            contactNewsAdapter.loadItems();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        needsRefreshOnResume = true;
    }
}
