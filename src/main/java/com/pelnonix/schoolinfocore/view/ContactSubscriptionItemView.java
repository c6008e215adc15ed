/*
 * Row view for one newsfeed category of a contact, made of a name label and a subscription switch.
 * bind fills both from a NewsfeedCategorySubscription. Tapping the name posts an OpenFragmentEvent
 * for that contact's news in the category. Toggling the switch posts a
 * ContactSubscriptionChangedEvent with the category id and the new state. Both actions go through
 * the event bus instead of changing data here.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.ContactSubscriptionChangedEvent;
import com.pelnonix.schoolinfocore.event.OpenFragmentEvent;
import com.pelnonix.schoolinfocore.fragment.ContactNewsFragment;
import com.pelnonix.schoolinfocore.fragment.ContactNewsFragment_;
import com.pelnonix.schoolinfocore.model.dto.NewsfeedCategorySubscription;
import com.pelnonix.schoolinfocore.service.Bus;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.contact_subscription_item)
public class ContactSubscriptionItemView extends LinearLayout {
	/**
	 * Exposes the bound views, which stay null until the layout is bound.
	 */
	public TextView getName() {
		return name;
	}

	public Switch getSubscriptionSwitch() {
		return subscriptionSwitch;
	}

	@ViewById(R.id.contactSubscriptionName)
	protected TextView name;
	@ViewById(R.id.contactSubscriptionSwitch)
	protected Switch subscriptionSwitch;
	
	/**
	 * Id of the category from the latest bind, read by both listeners at the moment they fire.
	 */
	private int categoryId;
	
	public ContactSubscriptionItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ContactSubscriptionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContactSubscriptionItemView(Context context) {
		super(context);
	}

	/**
	 * Call only after the views are bound. Each call replaces both listeners.
	 */
	public void bind(final NewsfeedCategorySubscription category, final int contactId) {
		// category must be non-null, because its id, name and subscribed flag fill the row.
		categoryId = category.getId();
		name.setText(category.getName());
		name.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title comes from the category captured at bind time, while categoryId is
				// read from the field when the click happens.
				ContactNewsFragment fragment = ContactNewsFragment_.builder().contactId(contactId).categoryId(categoryId).title(category.getName()).build();
				Bus.post(new OpenFragmentEvent(fragment, true));
			}
		});
		// The previous listener is cleared before setChecked, so binding posts no change event.
		subscriptionSwitch.setOnCheckedChangeListener(null);
		subscriptionSwitch.setChecked(category.isSubscribed());
		subscriptionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// By the time the change is handled the switch has already toggled, so isChecked is
				// the new state.
				Bus.post(new ContactSubscriptionChangedEvent(categoryId, subscriptionSwitch.isChecked()));
			}
		});
	}

}
