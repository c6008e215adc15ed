/*
 * One header with its menu entries; both are read-only and null when the data omits them.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import java.util.List;

public class MenuSection {
    private String header;
    private List<MenuItem> menuItems;

    public String getHeader() { return header; }

    public List<MenuItem> getMenuItems() { return menuItems; }
}
