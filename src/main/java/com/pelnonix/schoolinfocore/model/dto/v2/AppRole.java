/*
 * Holds one role built from an id and a name; the constructor marks it enabled, nothing here
 * assigns sortOrder so it stays 0, and toString returns only the name.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

public class AppRole {
    private int id;
    private int sortOrder;
    private String name;
    private boolean disabled;
    
    public int getId() {
        return id;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getName() {
        return name;
    }

    public boolean isDisabled() { return disabled; }

    public AppRole(int id, String name) {
        this.id = id;
        this.name = name;
        this.disabled = false;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
