/*
 * A row for one newsfeed category with a switch that controls the subscription. bind stores the
 * category and listener, then sets the name, the checked state and whether the switch is enabled.
 * Flipping the switch writes the enable or disable to preferences for the current organization and
 * this category, then tells the listener. If a nonzero contactId was set before bind and the
 * category is not disabled, tapping the name posts an event that opens that contact's news for the
 * category. setContactId must come before bind, because bind reads contactId only at that moment.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.NewsfeedCategorySubscriptionAdapter;
import com.pelnonix.schoolinfocore.event.OpenFragmentEvent;
import com.pelnonix.schoolinfocore.fragment.ContactNewsFragment;
import com.pelnonix.schoolinfocore.fragment.ContactNewsFragment_;
import com.pelnonix.schoolinfocore.model.dto.NewsfeedCategorySubscription;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.list_item_newsfeedcategory)
public class NewsfeedCategoryListItem extends RelativeLayout {

	@ViewById
	protected TextView newsfeedCategoryName;

	@ViewById
	protected Switch newsfeedCategoryToggle;

	@Bean
	protected PreferencesManager preferencesManager;

	@Bean
	protected OrganizationManager organizationManager;

	/**
	 * Zero means no contact, and then the category name is not clickable.
	 */
	protected int contactId;

	private NewsfeedCategorySubscription newsfeedCategory;

	/**
	 * Null until the first bind, so switch changes before then are ignored.
	 */
	private NewsfeedCategorySubscriptionAdapter.NewsfeedCategorySubscriptionChangedListener listener;

	public NewsfeedCategorySubscription getNewsfeedCategory(){
		return newsfeedCategory;
	}

	@CheckedChange(R.id.newsfeedCategoryToggle)
	protected void newsfeedCategoryToggleClick() {
		if(listener != null) {
			// only react while the toggle is shown on screen
			if(newsfeedCategoryToggle.isShown()) {
				if (newsfeedCategoryToggle.isChecked()) {
					// Preferences are keyed by the current organization id and the category id, so
					// the same category can differ between organizations.
					preferencesManager.enableNewsfeedCategory(organizationManager.getCurrentOrgId(), newsfeedCategory.getId());
				} else {
					preferencesManager.disableNewsfeedCategory(organizationManager.getCurrentOrgId(), newsfeedCategory.getId());
				}
				// The listener runs after preferences are written and receives the switch's new
				// state.
				listener.subscriptionChanged(newsfeedCategory.getId(), newsfeedCategoryToggle.isChecked());
			}
		}
	}

	public NewsfeedCategoryListItem(Context context) {
		super(context);
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public void bind(NewsfeedCategorySubscription newsfeedCategory, NewsfeedCategorySubscriptionAdapter.NewsfeedCategorySubscriptionChangedListener listener) {
		this.listener = listener;
		this.newsfeedCategory = newsfeedCategory;
		newsfeedCategoryName.setText(newsfeedCategory.getName());
		// The listener is already set at this point, so this setChecked also runs
		// newsfeedCategoryToggleClick. Only its isShown check decides whether that writes
		// preferences.
		newsfeedCategoryToggle.setChecked(newsfeedCategory.isSubscribed());
		newsfeedCategoryToggle.setEnabled(!newsfeedCategory.isDisabled()); //only enable if not disabled

		if(contactId != 0 && !newsfeedCategory.isDisabled()) {
			// Copied into finals for the anonymous listener. contactId is still read from the
			// field at click time.
			final int categoryId = newsfeedCategory.getId();
			final String categoryName = newsfeedCategory.getName();
			newsfeedCategoryName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ContactNewsFragment contactNewsFragment = ContactNewsFragment_.builder().contactId(contactId).categoryId(categoryId).title(categoryName).build();
					Bus.post(new OpenFragmentEvent(contactNewsFragment, true));
				}
			});
		} else {
			// Clearing the listener stops a reused row from keeping the click action from an
			// earlier bind.
			newsfeedCategoryName.setOnClickListener(null);
		}
	}
}
