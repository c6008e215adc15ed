/*
 * Immutable event carrying the supply list whose cart was tapped. Its retailers are then looked up
 * from that list.
 */
package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.SupplyList;

/**
 * The cart of a supply list was clicked; SupplyListsFragment loads its retailers.
 */
public class ShoppingCartClickedEvent {

    private final SupplyList _supplyList;

    public SupplyList getSupplyList() {
        return _supplyList;
    }

    public ShoppingCartClickedEvent(SupplyList supplyList) {
        _supplyList = supplyList;
    }
}
