/*
 * One read-only item of a supply list. quantity reads 0 and the strings read null when not filled.
 */
package com.pelnonix.schoolinfocore.model.dto;

public class SupplyListItem {
    private int id;
    private String itemName;
    private int quantity;
    private String memo;
    private String imageUrl;

    public int getId() { return id; }

    public String getItemName() { return itemName; }

    public int getQuantity() { return quantity; }

    public String getMemo() { return memo; }

    public String getImageUrl() { return imageUrl; }
}
