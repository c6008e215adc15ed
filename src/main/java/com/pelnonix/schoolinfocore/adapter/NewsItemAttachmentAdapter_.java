package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

public final class NewsItemAttachmentAdapter_
    extends NewsItemAttachmentAdapter
{

    private Context context_;

    private NewsItemAttachmentAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static NewsItemAttachmentAdapter_ getInstance_(Context context) {
        return new NewsItemAttachmentAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
