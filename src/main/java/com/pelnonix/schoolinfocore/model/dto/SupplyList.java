/*
 * A supply list row that shows its name and a shopping cart image. FilterHelper checks its name
 * against the filter. Tapping the cart posts an event rather than acting here.
 */
package com.pelnonix.schoolinfocore.model.dto;

import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.event.ShoppingCartClickedEvent;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.util.FilterHelper;
import com.pelnonix.schoolinfocore.view.SiaCell;

public class SupplyList implements ISiaCellModel {
    private int id;
    private String name;

    public int getId() { return id; }

    public String getName() { return name; }

    @Override
    public void bindToSIACell(SiaCell siaCell) {
        siaCell.setCenterText(name);
        // The cart asks SupplyListsFragment for this list's retailers.
        siaCell.setShoppingCartImage(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel model, SiaCell cell) {
                // The listener uses the model passed to onClick rather than this object and casts
                // it back to SupplyList. A model of any other type would throw ClassCastException
                // here. Posting on the Bus leaves the handling to whoever subscribes.
                Bus.post(new ShoppingCartClickedEvent((SupplyList) model));
            }
        });
    }

    @Override
    public boolean matchesFilter(String filter) {
        return FilterHelper.filter(filter, name);
    }
}
