/*
 * Lists one level of a document tree: either the children of a given parent node or, when none is
 * set, the adapter's default level. A tap on a folder node opens another instance of this fragment
 * for that node, titled with its name. A tap on a leaf downloads and opens its file through
 * FileService, and empty nodes ignore taps. Items are loaded once right after injection and again
 * on each resume that follows a pause.
 */
package com.pelnonix.schoolinfocore.fragment;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.DocumentListItemAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.infrastructure.FileService;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.DocumentDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_generic_list)
public class DocumentsFragment extends OfflineFragmentBase {

    @Bean
    protected DocumentListItemAdapter documentsAdapter;

    @Bean
    protected FileService fileService;

    /**
     * Applied to the toolbar on every resume; when null or empty the toolbar title is not touched.
     */
    private String fragmentTitle = null;

    /**
     * Must be set before the fragment is created, because afterInjectDocumentsFragment reads it
     * during onCreate.
     */
    private DocumentDataNode parentDocument;

    /**
     * Stays false until the first pause, so the first resume relies on the load done after
     * injection instead of loading twice.
     */
    private boolean needsRefreshOnResume;

    public void setFragmentTitle(String fragmentTitle) {
        this.fragmentTitle = fragmentTitle;
    }

    public void setParentDocument(DocumentDataNode parentDocument) {
        this.parentDocument = parentDocument;
    }

    /**
     * Runs during onCreate, after the services are set; that is why the setters must be called
     * between build() and adding the fragment.
     */
    @AfterInject
    protected void afterInjectDocumentsFragment() {
        if (parentDocument != null) {
            documentsAdapter.setParentNode(parentDocument);
        }

        documentsAdapter.loadItems();
    }

    @AfterViews
    protected void afterViewsDocumentsFragment() {
        documentsAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel cellModel, SiaCell siaCell) {
                DocumentDataNode clickedDocument = (DocumentDataNode) cellModel;

                // Empty nodes have nothing to open, so the tap is ignored.
                if (clickedDocument.isEmpty()) {
                    return;
                }
                else if (!clickedDocument.isLeaf()) {
                    DocumentsFragment documentsFragment = DocumentsFragment_.builder()
                            .build();
                    documentsFragment.setFragmentTitle(clickedDocument.getName());
                    documentsFragment.setParentDocument(clickedDocument);

                    // The tag includes the node id, for example "Documents_42", so each folder
                    // level gets its own tag.
                    mainActivity.openFragment(documentsFragment, true, "Documents_" + clickedDocument.getNodeId());
                }
                else {
                    fileService.downloadAndOpenSiaFile(clickedDocument.getFile());
                }
            }
        });

        // Filtering is only enabled in the callback, after the adapter has finished initializing.
        documentsAdapter.initAdapter(recyclerView, new Runnable() {
            @Override
            public void run() {
                enableFilter(documentsAdapter);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!StringUtils.isNullOrEmpty(fragmentTitle)) {
            setToolBarTitle(fragmentTitle);
        }

        // Reload the items when coming back after this fragment was paused
        if (this.documentsAdapter != null && this.needsRefreshOnResume) {
            this.documentsAdapter.loadItems();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.needsRefreshOnResume = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter may be null if the fragment is destroyed before injection ran.
        if (documentsAdapter != null) {
            documentsAdapter.onDestroy();
        }
    }
}
