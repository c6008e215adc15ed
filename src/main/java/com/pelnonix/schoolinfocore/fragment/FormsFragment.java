/*
 * Shows one level of a tree of form nodes as a filterable list and opens forms as web pages.
 * Tapping a branch node opens a new instance of this fragment with that node as its parent and its
 * name as the title. Tapping a leaf opens its form URL in a WebFragment. A node passed to
 * setSingleItem skips the list and opens that form at once. The setters only take effect if called
 * before the fragment is created, because the injection hook that reads them runs during onCreate.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.FormListItemAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.FormDataNode;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_generic_list)
public class FormsFragment extends OfflineFragmentBase {
    @Bean
    protected FormListItemAdapter formsAdapter;
    @Bean
    protected PreferencesManager preferencesManager;
    private FormDataNode parentForm;
    /**
     * False until the first pause, so the first resume does not reload the items the injection
     * hook already requested; every later resume reloads them.
     */
    private boolean needsRefreshOnResume;
    /**
     * When set, no list is shown and this fragment is replaced by the form's page with no back
     * stack entry.
     */
    private FormDataNode singleItem;
    private String fragmentTitle = null;

    public void setFragmentTitle(final String _fragmentTitle) {
        this.fragmentTitle = _fragmentTitle;
    }

    public FormDataNode getParentForm() {
        return parentForm;
    }

    public void setParentForm(FormDataNode parentForm) {
        this.parentForm = parentForm;
    }

    public void setSingleItem(FormDataNode singleItem) {
        this.singleItem = singleItem;
    }

    @AfterInject
    protected void afterInjectFormsFragment() {
        // singleItem takes priority over parentForm, and in that case the adapter is never loaded.
        if (singleItem != null) {
            openForm(singleItem, false);
            return;
        }
        // Without a parent node the adapter keeps whatever parent it already has.
        if (parentForm != null) {
            formsAdapter.setParentNode(parentForm);
        }
        formsAdapter.loadItems();
    }

    @AfterViews
    protected void afterViewsFormsFragment() {
        formsAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel item, SiaCell cellView) {
                FormDataNode formDataNode = (FormDataNode) item;
                // Taps on empty nodes are ignored.
                if (formDataNode.isEmpty()) {
                    return;
                }
                if (!formDataNode.isLeaf()) {
                    // Branch nodes drill down: the new instance gets its parent and title before
                    // it opens, so its own injection hook sees them; the back stack tag is "Form_"
                    // plus the node id.
                    FormsFragment fragment = FormsFragment_.builder().build();
                    fragment.setParentForm(formDataNode);
                    fragment.setFragmentTitle(formDataNode.getName());
                    mainActivity.openFragment(fragment, true, "Form_" + formDataNode.getNodeId());
                } else {
                    openForm(formDataNode, true);
                }
            }
        });
        // The callback handed to initAdapter turns on filtering against this adapter.
        formsAdapter.initAdapter(recyclerView, new Runnable() {
            @Override
            public void run() {
                FormsFragment.this.enableFilter(formsAdapter);
            }
        });
    }

    /**
     * Opens the form page in place of this fragment. addToBackStack adds a back stack entry with
     * slide animations. Without it the list is replaced for good.
     */
    private void openForm(FormDataNode formDataNode, boolean addToBackStack) {
        // With no network nothing is opened; the check shows its own toast.
        if (!networkCheckerService.checkNetworkAndShowToast()) {
            return;
        }
        WebFragment formWebFragment = WebFragment_.builder().build();
        String url = formDataNode.getFormUrl();
        url = UrlUtils.getAbsoluteUrl(url);

        String code = preferencesManager.getSelectedLanguageGTranCode();

        // A gTran parameter is added only when a language code is selected and "gTran=" does not
        // appear after the URL's first character. The separator depends on an existing '?': with
        // code fr, ".../form" becomes ".../form?gTran=fr" and ".../form?id=3" becomes
        // ".../form?id=3&gTran=fr".
        int queryStrDelimiterPosition = url != null ? url.indexOf('?') : -1;
        boolean isTranslatedByParams = url != null ? url.indexOf("gTran=") > 0 : false;

        if (code != null && !isTranslatedByParams) {
            url = String.format("%s%s%s", url, queryStrDelimiterPosition > 0 ? "&" : "?", "gTran=" + preferencesManager.getSelectedLanguageGTranCode());
        }

        formWebFragment.setUrl(url);
        formWebFragment.setZoomable(false);
        formWebFragment.setTitle(formDataNode.getName());

        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (addToBackStack) {
            transaction.addToBackStack("Form_" + formDataNode.getNodeId());
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                    R.anim.slide_in_left, R.anim.slide_out_right);
        }
        // This replaces whatever the activity's container holds, including this list.
        transaction.replace(R.id.container, formWebFragment);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar title is set on every resume, not only the first; a null or empty title
        // leaves the toolbar as it is.
        if (!StringUtils.isNullOrEmpty(this.fragmentTitle)) {
            setToolBarTitle(this.fragmentTitle);
        }
        if (formsAdapter != null && needsRefreshOnResume) {
            formsAdapter.loadItems();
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
        // The adapter's onDestroy is only called if injection gave it a value.
        if (formsAdapter != null) {
            formsAdapter.onDestroy();
        }
    }
}
