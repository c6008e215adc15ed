/*
 * Shows a tree of app store links as a filterable list, where each instance lists the children of
 * one parent node, or the top level when no parent is set. Tapping an inner node pushes a new
 * instance of this fragment onto the back stack, scoped to that node. Tapping a leaf launches the
 * installed app, falls back to its store page, or opens a web link. The adapter loads once after
 * injection and again on every resume that follows a pause.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.adapter.AppStoreLinkAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.AppStoreLinkDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_generic_list)
public class AppStoreLinksFragment extends OfflineFragmentBase {

    @Bean
    protected AppStoreLinkAdapter appStoreLinkAdapter;
    /**
     * Node whose children are listed, or null for the top level. It must be set before the
     * fragment is created, because the injection hook reads it only once, during onCreate.
     */
    private AppStoreLinkDataNode parentAppNode;

    /**
     * Becomes true on the first pause, so only a resume that follows a pause reloads. The first
     * resume relies on the load already started after injection.
     */
    private boolean needsRefreshOnResume;

    public void setParentAppNode(AppStoreLinkDataNode parentAppNode) {
        this.parentAppNode = parentAppNode;
    }

    @AfterInject
    protected void afterInjectAppStoreLinksFragment() {
        if(parentAppNode != null) {
            appStoreLinkAdapter.setParentNode(parentAppNode);
        }

        // Loading starts before any view exists; the list is bound to the recycler view later, in
        // the view hook.
        appStoreLinkAdapter.loadItems();
    }

    @AfterViews
    protected void afterViewsAppStoreLinksFragment() {
        appStoreLinkAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel vm, SiaCell internalCell) {
                AppStoreLinkDataNode node = (AppStoreLinkDataNode)vm;

                // Taps on empty nodes are ignored.
                if(node.isEmpty()) return;

                if(!node.isLeaf()){
                    // The back stack tag carries the node id; for example, node 7 gives the tag
                    // AppStoreLinks_7.
                    AppStoreLinksFragment fragment = AppStoreLinksFragment_.builder().build();
                    fragment.setParentAppNode(node);
                    mainActivity.openFragment(fragment, true,"AppStoreLinks_"+node.getNodeId());
                } else {
                    openApp(mainActivity, node, true);
                }
            }
        });

        // Filtering is enabled only after the adapter reports that its items have loaded.
        Runnable afterLoad = new Runnable() {
            @Override
            public void run() {
                enableFilter(appStoreLinkAdapter);
            }};

        appStoreLinkAdapter.initAdapter(recyclerView, afterLoad);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(appStoreLinkAdapter != null && needsRefreshOnResume) {
            appStoreLinkAdapter.loadItems();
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

        if(appStoreLinkAdapter != null) {
            appStoreLinkAdapter.onDestroy();
        }
    }

    /**
     * Returns true only when the Android link yields a package name and the app or its store page
     * is started. The web branch and an Android link without '=' both return false. A non-empty
     * Android link takes priority, so the other URL is not used even when no package name can be
     * extracted.
     */
    public static boolean openApp(MainActivity mainActivity, AppStoreLinkDataNode node, boolean addToBackStack){
        if(!StringUtils.isNullOrEmpty(node.getAndroidUrl())){
            // The package name is the text after the first '=' up to the next '&'. For example, a
            // link ending in details?id=com.example.app&hl=en splits into three parts, and the
            // middle part cut at '&' yields com.example.app.
            String[] androidUrl = node.getAndroidUrl().split("=");

            if (androidUrl.length>1) {
                startApp(mainActivity, androidUrl[1].split("&")[0]);
                return true;
            }

        } else if(!StringUtils.isNullOrEmpty(node.getOtherUrl())) {
            String title = node.getName();

            // A node without a name uses the generic Website string as the page title.
            if(StringUtils.isNullOrEmpty(title)) {
                title = mainActivity.getString(R.string.Website);
            }

            WebFragment.openUrl(mainActivity, title, node.getOtherUrl(), addToBackStack);
        }

        return false;
    }

    public static void startApp(Activity activity, String packageName) {
        PackageManager manager = activity.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packageName);

        // A null launch intent means no launchable app with that package is installed, so the
        // store listing is opened instead.
        if (i == null) {
            // Play Store
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=" + packageName));
        }

        // The app or store listing is started in its own task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }

}
