/*
 * Lists a news item's attachments in a recycler view, and downloads and opens an attachment when
 * it is tapped.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.support.v7.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.NewsItemAttachmentAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.infrastructure.FileService;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsItemAttachment;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_generic_list)
public class NewsItemAttachmentsFragment extends ContentFragmentBase {
    @ViewById(R.id.genericRecyclerView)
    protected RecyclerView recyclerView;
    @Bean
    protected NewsItemAttachmentAdapter adapter;
    @Bean
    protected FileService fileService;

    /**
     * Not stored in the fragment arguments. It must be set before the view is created, and it is
     * not restored when the system recreates the fragment.
     */
    private List<NewsItemAttachment> attachments;

    public List<NewsItemAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<NewsItemAttachment> attachments) {
        this.attachments = attachments;
    }

    @AfterViews
    protected void afterViewsNewsItemAttachmentsFragment() {
        setToolBarTitle(R.string.Attachment);
        adapter.setItems(attachments);
        adapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel item, SiaCell cell) {
                NewsItemAttachment attachment = (NewsItemAttachment) item;
                // The attachment's download URL is turned into a file resource URL before the file
                // service downloads and opens it.
                fileService.downloadAndOpenSiaFile(UrlUtils.getFileResourceUrl(attachment.getDownloadUrl()));
            }
        });
        adapter.initAdapter(recyclerView);
        // Refreshes the list after setup so the items set above are drawn.
        adapter.notifyDataSetChanged();
    }
}
