/*
 * Loads the items of one supply list from the REST service and shows each with its checked state,
 * animating rows while the list is being scrolled. beginLoadInternal refreshes the checked IDs
 * from preferences before fetching, and getView reads both the fetched items and those IDs. Scroll
 * start and end events from the bus switch the animation flag, so the instance registers on
 * creation and must be released through onDestroy.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.SiaListViewScrollEndedEvent;
import com.pelnonix.schoolinfocore.event.SiaListViewScrollStartedEvent;
import com.pelnonix.schoolinfocore.model.dto.SupplyListItem;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RestException;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SupplyListItemView;
import com.pelnonix.schoolinfocore.view.SupplyListItemView_;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

@EBean
public class SupplyListItemAdapter extends AsyncListAdapter<SupplyListItem> {
    @Bean
    protected PreferencesManager preferencesManager;

    private List<Integer> checkedIds;
    /**
     * Atomic because the scroll events may be delivered on a different thread from the one running
     * getView.
     */
    private AtomicBoolean animationEnabled;
    private int lastPosition;

    /**
     * Stays 0 until setSupplyListId is called, and the fetch sends whatever value is here.
     */
    private int supplyListId;

    public void setSupplyListId(int supplyListId) {
        this.supplyListId = supplyListId;
    }

    public SupplyListItemAdapter() {
        Bus.register(this);

        animationEnabled = new AtomicBoolean(false);
    }

    @Override
    protected List<SupplyListItem> beginLoadInternal() {
        reloadCheckedIds();

        try {
            // A RestException shows its message to the user and any other exception is printed;
            // both paths fall through and return null instead of a list.
            return restClient.instance().getSupplyListItems(organizationManager.getCurrentOrgId(), supplyListId);
        } catch (RestException e) {
            Utils.showMessage(context, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void reloadCheckedIds() {
        checkedIds = preferencesManager.getCheckedSupplyListItems();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SupplyListItemView view = (convertView != null) ? (SupplyListItemView) convertView : SupplyListItemView_.build(context);

        SupplyListItem supplyListItem = items.get(position);
        // checkedIds is only set by reloadCheckedIds, so a load or a reloadCheckedIds call must
        // come before the first getView.
        view.bind(supplyListItem, checkedIds.contains(supplyListItem.getId()));

        if (animationEnabled.get()) {
            // Direction follows the previous bound position: with lastPosition 3, binding position
            // 4 plays the down animation and binding position 2 plays the up one.
            Animation animation = AnimationUtils.loadAnimation(context,
                    position > lastPosition ? R.anim.list_item_animation_down : R.anim.list_item_animation_up);
            view.startAnimation(animation);
        }

        lastPosition = position;

        return view;
    }

    @Subscribe
    public void onSiaListViewScrollStartedEvent(SiaListViewScrollStartedEvent event) {
        animationEnabled.set(true);
    }

    @Subscribe
    public void onSiaListViewScrollEndedEvent(SiaListViewScrollEndedEvent event) {
        animationEnabled.set(false);
    }

    @Override
    public void onDestroy() {
        Bus.unregister(this);
    }
}
