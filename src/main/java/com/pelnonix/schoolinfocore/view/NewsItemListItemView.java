/*
 * A list row that shows one news item: its title, an image loaded by image id, categories,
 * creation time, author and a shortened plain-text body. Once the child views exist, afterViews
 * sets the color of the container's rounded border from the app theme. bind then fills every field
 * from one NewsDataNode, and it can be called again to show another item in the same row.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.list_item_news_item)
public class NewsItemListItemView extends RelativeLayout {

	@ViewById
	protected TextView newsItemListItemTitle;

	@ViewById
	protected ImageView newsItemListItemImage;

	@ViewById
	protected TextView newsItemListItemCategories;

	@ViewById
	protected TextView newsItemListItemCreatedAt;

	@ViewById
	protected TextView newsItemListItemBody;

	@ViewById
	protected TextView newsItemListItemCreatedBy;

	@ViewById
	protected LinearLayout newsItemListItemContainer;

	@Bean
	protected OrganizationManager organizationManager;

	/**
	 * Kept so bind can hand it to SiaGlide when loading the image.
	 */
	private final Context context;

	public NewsItemListItemView(Context context) {
		super(context);
		this.context = context;
	}

	@AfterViews
	protected void afterViews() {
		// The container background must be a LayerDrawable with a GradientDrawable layer whose id
		// is roundedCornerShape. Otherwise a cast throws, or findDrawableByLayerId returns null
		// and setStroke fails.
		GradientDrawable shape = (GradientDrawable) ((LayerDrawable)newsItemListItemContainer.getBackground()).findDrawableByLayerId(R.id.roundedCornerShape);
		// The stroke width is in pixels, so the border is one pixel wide whatever the screen
		// density.
		shape.setStroke(1, organizationManager.getAppTheme().getAppBackgroundColor());
	}

	public void bind(NewsDataNode newsItem) {
		// A null body becomes an empty string, so the trimming below and setText never see null.
		String body = newsItem.getShareBody();
		if (body == null) {
			body = "";
		} else if (body.length() > NewsDataNode.BODY_MAX_LENGTH) {
			//Don't render very long body
			body = body.substring(0,NewsDataNode.BODY_MAX_LENGTH) + "...";
		}
		// Tags are stripped after the cut. A body longer than BODY_MAX_LENGTH is BODY_MAX_LENGTH +
		// 3 characters before stripping, and the visible text can be shorter still.
		String bodyTrimmed = Utils.trimHtmlTags(body);
		newsItemListItemTitle.setText(newsItem.getTitle());
		// The image URL is built from the item's image id, not taken from the item directly.
		SiaGlide.load(context, newsItemListItemImage, UrlUtils.getFileResourceUrl(newsItem.getImageId()));
		newsItemListItemBody.setText(bodyTrimmed);
		newsItemListItemCategories.setText(newsItem.getCategoriesStr());
		newsItemListItemCreatedAt.setText(newsItem.getCreatedAtStr());
		newsItemListItemCreatedBy.setText(newsItem.getCreatedBy());
	}
}
