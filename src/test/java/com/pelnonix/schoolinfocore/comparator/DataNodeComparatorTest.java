/*
 * Pins the order DataNodeComparator gives. Folders (nodes that are not leaves) come before leaves,
 * then lower sortRank comes first, then the name decides. The node id decides when a name is
 * missing. CalendarDataNode serves as the concrete DataNode the comparator sorts.
 */
package com.pelnonix.schoolinfocore.comparator;

import static org.junit.Assert.assertEquals;

import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DataNodeComparatorTest {

    private static CalendarDataNode node(int nodeId, boolean leaf, int sortRank, String name) {
        CalendarDataNode node = new CalendarDataNode();
        node.setNodeId(nodeId);
        node.setLeaf(leaf);
        node.setSortRank(sortRank);
        node.setName(name);
        return node;
    }

    @Test
    public void foldersFirstThenLowerRankThenName() {
        DataNode leaf = node(1, true, 0, "A");
        DataNode rankOneFolder = node(2, false, 1, "A");
        DataNode folderC = node(3, false, 0, "C");
        DataNode folderB = node(4, false, 0, "B");
        List<DataNode> nodes = Arrays.asList(leaf, rankOneFolder, folderC, folderB);

        // Traced: the three folders precede the leaf. Among them the two rank-0 folders precede
        // the rank-1 folder, and B precedes C by name. The leaf is last even though its rank is 0.
        Collections.sort(nodes, new DataNodeComparator());

        assertEquals(Arrays.asList(folderB, folderC, rankOneFolder, leaf), nodes);
    }

    @Test
    public void missingSortPropertyFallsBackToNodeId() {
        DataNode named = node(2, true, 0, "A");
        DataNode unnamed = node(1, true, 0, null);

        // Both nodes are rank-0 leaves and one has no name, so the ids decide: 2 against 1. The
        // assertion expects exactly 1, not just any positive value.
        assertEquals(1, new DataNodeComparator().compare(named, unnamed));
    }
}
