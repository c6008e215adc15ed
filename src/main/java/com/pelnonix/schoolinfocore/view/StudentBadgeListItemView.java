/*
 * List row that shows one student badge image; AndroidAnnotations supplies the
 * list_item_studentbadge layout and the image view.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.StudentBadge;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.list_item_studentbadge)
public class StudentBadgeListItemView extends RelativeLayout
{
    @ViewById
    protected ImageView studentBadgeListItemImage;

    /**
     * Kept so that bind can hand it to SiaGlide.
     */
    private final Context context;

    public StudentBadgeListItemView(Context context)
    {
        super(context);
        this.context = context;
    }

    public StudentBadgeListItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Resolves the badge image path through UrlUtils.getFileResourceUrl and then loads it. It must
     * be called after injection, because the image view is filled in by AndroidAnnotations.
     */
    public void bind(StudentBadge badge)
    {
        SiaGlide.load(context, studentBadgeListItemImage, UrlUtils.getFileResourceUrl(badge.getImageUrl()));
    }
}
