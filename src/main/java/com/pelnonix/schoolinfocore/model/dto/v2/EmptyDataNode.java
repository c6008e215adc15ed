/*
 * The constructor marks the node empty so DataNode can draw it as the placeholder. It has no
 * children, draws nothing itself and gives no sort key.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

/**
 * The placeholder a list shows when its filter matches nothing; DataNode binds it as the "no
 * result" line.
 */
public class EmptyDataNode extends DataNode<EmptyDataNode> {
    public EmptyDataNode() {
        setEmpty(true);
    }

    @Override
    public List<EmptyDataNode> getChildren() { return null; }

    @Override
    public void bindToSIACellImpl(SiaCell siaCell) {
    }

    /**
     * Always true, so applying a filter never removes the placeholder itself.
     */
    @Override
    public boolean matchesFilter(String filter) {
        return true;
    }

    @Override
    public String getSortProperty() { return null; }
}
