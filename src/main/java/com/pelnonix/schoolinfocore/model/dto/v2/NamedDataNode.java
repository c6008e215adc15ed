/*
 * Shared base for named nodes. The self-referencing type parameter T makes getChildren return
 * children of the subclass's own type, so a document folder holds documents. Subclasses override
 * bindToSIACellImpl for richer cells, and the name serves for both filtering and sorting.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.util.FilterHelper;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

/**
 * A node shown by its name and image that opens on tap; a group when it has children of its own
 * type. Sorts and filters by name.
 */
public abstract class NamedDataNode<T extends NamedDataNode<T>> extends DataNode<T> {
    private String name;
    private String image;
    private List<T> children;

    public String getName() { return name; }

    public String getImage() { return image; }

    @Override
    public List<T> getChildren() { return children; }

    @Override
    public void bindToSIACellImpl(SiaCell siaCell) {
        siaCell.setCenterText(name, 1);
        siaCell.setLeftImage(image);
        siaCell.showNavigationArrow();
    }

    @Override
    public boolean matchesFilter(String filter) {
        return FilterHelper.filter(filter, name);
    }

    @Override
    public String getSortProperty() { return name; }
}
