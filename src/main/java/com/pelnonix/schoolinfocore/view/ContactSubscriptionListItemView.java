/*
 * Card for one contact's newsfeed subscriptions, made of a header cell for the contact followed by
 * one switch row per category. bind themes the shadow container and creates the header on the
 * first call, reusing it afterward. It also makes a header tap open the contact's details fragment
 * and rebuilds the category rows sorted by name. Rows come from
 * ContactSubscriptionItemView_.build, so they arrive inflated and ready for bind.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.fragment.ContactDetailsFragment;
import com.pelnonix.schoolinfocore.fragment.ContactDetailsFragment_;
import com.pelnonix.schoolinfocore.model.dto.ContactNewsfeedCategorySubscription;
import com.pelnonix.schoolinfocore.model.dto.NewsfeedCategorySubscription;
import com.pelnonix.schoolinfocore.service.AppThemeService;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.contact_subscription)
public class ContactSubscriptionListItemView extends LinearLayout {
	@ViewById(R.id.contactSubscriptionContainer)
	protected LinearLayout container;
	@ViewById(R.id.subscriptionContainer)
	protected LinearLayout subscriptionContainer;
	@ViewById(R.id.subscriptionContainerShadow)
	protected SiaShadowLayout subscriptionContainerShadow;

	@Bean
	protected AppThemeService appThemeService;
	
	private SiaCell contactHeader;
	private Context context;
	/**
	 * Contact id from the latest bind. The header click reads it when tapped, so a rebound card
	 * opens the newest contact.
	 */
	private int contactId;
	
	public ContactSubscriptionListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ContactSubscriptionListItemView(Context context) {
		super(context);
		init(context);
	}
	
	public ContactSubscriptionListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
	}

	public void bind(ContactNewsfeedCategorySubscription model) {
        // appThemeService and the view fields must already be set, which the subclass does at
        // construction and inflation.
        appThemeService.setTheme(subscriptionContainerShadow);

		contactId = model.getContactId();
		
		// The header is created on the first bind only and inserted at index 0, ahead of the
		// existing children. Later binds refill the same cell.
		if (contactHeader == null) {
			contactHeader = SiaCell_.build(context);
			container.addView(contactHeader, 0);
		}
		model.bindToSIACell(contactHeader);
		contactHeader.onBindFinished(model);
		
		contactHeader.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Replaces the container fragment and adds the transaction to the back stack under
				// a name built from the contact id, e.g. ContactSubscription_42 for contact 42.
				ContactDetailsFragment fragment = ContactDetailsFragment_.builder().build();
				fragment.setContactId(contactId);
				((MainActivity)getContext()).getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack("ContactSubscription_" + contactId).commit();
			}
		});
		
		setupSubscriptions(model);
	}

	private void setupSubscriptions(ContactNewsfeedCategorySubscription model) {
		// Old rows are removed first so that rebinding does not append a second set.
		subscriptionContainer.removeAllViews();
		// The list returned by getCategories is sorted in place by name, ignoring case, so "art"
		// comes before "Music".
		List<NewsfeedCategorySubscription> categories = model.getCategories();
		//Sort
		Collections.sort(categories, new Comparator<NewsfeedCategorySubscription>() {
			public int compare(NewsfeedCategorySubscription c1, NewsfeedCategorySubscription c2) {
				return c1.getName().compareToIgnoreCase(c2.getName());
			}
		});
		
		for(NewsfeedCategorySubscription category : categories) {
			ContactSubscriptionItemView itemView = ContactSubscriptionItemView_.build(context);
			itemView.bind(category, model.getContactId());
			subscriptionContainer.addView(itemView);
		}
		
		// When there are no categories, the row container is hidden entirely.
		subscriptionContainer.setVisibility(subscriptionContainer.getChildCount() == 0 ? View.GONE : View.VISIBLE);
	}
}
