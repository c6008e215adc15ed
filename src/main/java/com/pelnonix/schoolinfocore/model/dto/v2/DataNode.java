/*
 * Shared base for list nodes: it holds an id, a sort rank and leaf and empty flags, and routes
 * cell binding through bindToSIACell. An empty node shows a no-result text in place of its
 * content, so subclasses implement bindToSIACellImpl for real data only. Equality and hashing use
 * the same three fields.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.io.Serializable;
import java.util.List;

/**
 * Base for nodes shown as list cells. T is the element type returned by getChildren. Serializable,
 * so that a screen keeps its node in its saved state.
 */
public abstract class DataNode<T> implements ISiaCellModel, Serializable {
    private int nodeId;
    private int sortRank;
    private boolean isLeaf;
    private boolean empty;

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public int getSortRank() {
        return sortRank;
    }

    public void setSortRank(int sortRank) {
        this.sortRank = sortRank;
    }

    public boolean isLeaf() {
        return isLeaf;
    }

    public void setLeaf(boolean isLeaf) {
        this.isLeaf = isLeaf;
    }

    public abstract String getSortProperty();

    public abstract List<T> getChildren();

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    @Override
    public void bindToSIACell(SiaCell siaCell) {
        // setEmpty(true) turns any node into a placeholder row, and the subclass binding is not
        // called, so the subclass fields may be unset.
        if (empty) {
            siaCell.setCenterText(siaCell.getContext().getString(R.string.no_result), 1, true);
        } else {
            bindToSIACellImpl(siaCell);
        }
    }

    public abstract void bindToSIACellImpl(SiaCell siaCell);

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof DataNode rather than the exact class, so nodes of different subclasses
        // with equal nodeId, sortRank and isLeaf are equal; names, events and other subclass
        // fields are ignored.
        if (!(o instanceof DataNode)) return false;

        DataNode dataNode = (DataNode) o;

        return nodeId == dataNode.nodeId && sortRank == dataNode.sortRank && isLeaf == dataNode.isLeaf;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal nodes hash alike; for example, nodeId 3, rank 1
        // and a leaf give (3*31+1)*31+1 = 2915.
        int result = nodeId;
        result = 31 * result + sortRank;
        result = 31 * result + (isLeaf ? 1 : 0);
        return result;
    }
}
