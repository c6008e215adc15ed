/*
 * Shows one level of a tree of quick links as a list and turns taps into navigation. Tapping a
 * branch node pushes another instance of this fragment with that node as its parent, so drilling
 * down stacks one fragment per level. Tapping a leaf opens its link either in the in-app web view
 * or, after a confirm dialog, in an external app. The parent must be set before the fragment is
 * created, because the adapter is scoped to it and loaded during injection. After a pause, each
 * resume reloads the list.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.QuickLinkListItemAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.QuickLinkDataNode;
import com.pelnonix.schoolinfocore.service.ReachUrlService;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_generic_list)
public class QuickLinksFragment extends OfflineFragmentBase {

    @Bean
    protected QuickLinkListItemAdapter quickLinksAdapter;

    @Bean
    protected ReachUrlService reachUrlService;

    /**
     * Node whose children this list shows; when null, the adapter is loaded without being given a
     * parent.
     */
    private QuickLinkDataNode parentNode;
    /**
     * Set on the first pause and never cleared, so every resume after that reloads the list.
     */
    private boolean needsRefreshOnResume;

    public void setParentNode(QuickLinkDataNode parentNode) {
        this.parentNode = parentNode;
    }

    /**
     * Runs once the beans are injected, before any view exists, so it only sees a parentNode that
     * was set between build() and creation.
     */
    @AfterInject
    protected void afterInjectQuickLinksFragment() {
        if(parentNode != null) {
            quickLinksAdapter.setParentNode(parentNode);
        }
        quickLinksAdapter.loadItems();
    }

    @AfterViews
    protected void afterViewsQuickLinksFragment() {
        quickLinksAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel model, SiaCell cell) {
                // Empty nodes ignore taps. A non-leaf opens a child fragment tagged by its node
                // id; for example, node 42 gives the tag QuickLinks_42.
                final QuickLinkDataNode node = (QuickLinkDataNode)model;
                if (node.isEmpty()) {
                    return;
                }
                if (!node.isLeaf()) {
                    QuickLinksFragment fragment = QuickLinksFragment_.builder().build();
                    fragment.setParentNode(node);
                    mainActivity.openFragment(fragment, true, "QuickLinks_" + node.getNodeId());
                } else {
                    // A leaf. Open it up.
                    final String urlToOpen = reachUrlService.createReachUrl(node.getUrl());
                    // The link is passed through reachUrlService before either route is chosen,
                    // and it is final because the dialog listener reads it later.
                    if (!node.isOpenInBrowser()) {

                        // The title falls back from name to subtitle to the Website string; a node
                        // with an empty name and the subtitle Lunch gets the title Lunch.
                        String webTitle = node.getName();
                        if (StringUtils.isNullOrEmpty(webTitle)) {
                            webTitle = node.getSubtitle();
                        }
                        if (StringUtils.isNullOrEmpty(webTitle)) {
                            webTitle = getString(R.string.Website);
                        }

                        WebFragment.openUrl(mainActivity, webTitle, urlToOpen);
                    } else {
                        // Asks before leaving the app: only the Open button fires an ACTION_VIEW
                        // intent for the URL, and Cancel just closes the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                        builder.setTitle(R.string.Leave_App);
                        builder.setMessage(R.string.Opening_External_Browser);

                        builder.setPositiveButton(R.string.Open, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen));
                                startActivity(i);
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        builder.show();
                    }
                }
            }
        });

        // Attaches the adapter to the recycler view bound in the view step, with a callback that
        // turns on filtering against this adapter.
        quickLinksAdapter.initAdapter(recyclerView, new Runnable() {
            @Override
            public void run() {
                enableFilter(quickLinksAdapter);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a resume before injection; the flag skips a second load on the
        // first resume, since loading already happened after injection.
        if(quickLinksAdapter != null && needsRefreshOnResume) {
            quickLinksAdapter.loadItems();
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
        // Lets the adapter release what it holds when the fragment is destroyed.
        if(quickLinksAdapter != null) {
            quickLinksAdapter.onDestroy();
        }
    }
}
