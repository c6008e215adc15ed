/*
 * Shows one level of a tree of info pages as a list and lets the user move through it. After
 * injection, the adapter is given the parent node and loads its items; once the views exist, it is
 * bound to the recycler view. Tapping a node that has children opens another instance of this
 * fragment for that node. Tapping a leaf opens the single-page view, and tapping an empty node
 * does nothing. Items are reloaded on each resume that follows a pause, and the adapter is
 * released on destroy.
 */
package com.pelnonix.schoolinfocore.fragment;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.InfoPageAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.InfoPageDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_generic_list)
public class InfoPagesFragment extends OfflineFragmentBase {

    /**
     * Pushed to the toolbar on every resume; a null or empty value leaves the current toolbar
     * title untouched.
     */
    private String fragmentTitle = null;

    public void setFragmentTitle(final String fragmentTitle) {
        this.fragmentTitle = fragmentTitle;
    }

    /**
     * Stays false until the first pause, so the first resume does not reload the items that
     * afterInjectInfoPagesFragment has just requested.
     */
    private boolean needsRefreshOnResume;

    private InfoPageDataNode parentInfoPage;

    @Bean
    protected InfoPageAdapter infoPageAdapter;

    public InfoPageDataNode getParentInfoPage() {
        return parentInfoPage;
    }

    public void setParentInfoPage(final InfoPageDataNode parentInfoPage) {
        this.parentInfoPage = parentInfoPage;
    }

    @AfterInject
    protected void afterInjectInfoPagesFragment() {
        // Without a parent, setParentNode is skipped and the adapter loads from whatever node it
        // already holds.
        if(parentInfoPage != null) {
            infoPageAdapter.setParentNode(parentInfoPage);
        }
        infoPageAdapter.loadItems();
    }

    @AfterViews
    protected void afterViewsInfoPagesFragment() {
        infoPageAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel model, SiaCell cell) {
                InfoPageDataNode infoPageDataNode = (InfoPageDataNode) model;

                if (infoPageDataNode.isEmpty()) {
                    return;
                }

                if (!infoPageDataNode.isLeaf()) {
                    InfoPagesFragment nextInfoPageFragment = InfoPagesFragment_.builder().build();
                    // The parent is a plain field, not a bundle argument, so it must be set here
                    // before openFragment; onCreate then calls afterInjectInfoPagesFragment, which
                    // reads it.
                    nextInfoPageFragment.setParentInfoPage(infoPageDataNode);
                    nextInfoPageFragment.setFragmentTitle(infoPageDataNode.getName());
                    mainActivity.openFragment(nextInfoPageFragment, true,
                            "InfoPage_" + infoPageDataNode.getNodeId());
                } else {
                    InfoPageFragment infoPageFragment = InfoPageFragment_.builder()
                            .infoPageId(infoPageDataNode.getNodeId())
                            .title(infoPageDataNode.getName())
                            .build();
                    mainActivity.openFragment(infoPageFragment, true, "InfoPageView_" + infoPageDataNode.getNodeId());
                }
            }
        });

        // enableFilter is handed over as a callback rather than called directly, so the filter is
        // attached only when initAdapter runs the callback.
        infoPageAdapter.initAdapter(recyclerView, new Runnable() {
            @Override
            public void run() {
                enableFilter(infoPageAdapter);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!StringUtils.isNullOrEmpty(fragmentTitle)) {
            setToolBarTitle(fragmentTitle);
        }
        if(infoPageAdapter != null && needsRefreshOnResume) {
            infoPageAdapter.loadItems();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        needsRefreshOnResume = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(infoPageAdapter != null) {
            infoPageAdapter.onDestroy();
        }
    }
}
