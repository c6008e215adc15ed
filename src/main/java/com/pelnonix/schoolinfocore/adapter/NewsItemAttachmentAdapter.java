package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.model.dto.v2.NewsItemAttachment;

import org.androidannotations.annotations.EBean;

/**
 * The files attached to a news item, each as a SiaCell.
 */
@EBean
public class NewsItemAttachmentAdapter extends GenericAdapter<NewsItemAttachment> {
}
