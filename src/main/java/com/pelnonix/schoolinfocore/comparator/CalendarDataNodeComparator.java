/*
 * Orders mixed calendar and event nodes for display. Calendar nodes come before event nodes, and
 * two event nodes are ordered by EventDataNodeComparator's sort-property rule. All other pairs put
 * branches before leaves, then the lower sort rank first, then the sort property and finally the
 * node id.
 */
package com.pelnonix.schoolinfocore.comparator;

import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.EventDataNode;

import java.util.Comparator;

public class CalendarDataNodeComparator implements Comparator<DataNode>
{
    private EventDataNodeComparator eventDataNodeComparator;

    public CalendarDataNodeComparator()
    {
        this.eventDataNodeComparator = new EventDataNodeComparator();
    }

    @Override
    public int compare(DataNode leftDataNode, DataNode rightDataNode)
    {
        if(leftDataNode instanceof CalendarDataNode && rightDataNode instanceof EventDataNode)
        {
            return -1;
        }

        if(leftDataNode instanceof EventDataNode && rightDataNode instanceof CalendarDataNode)
        {
            return 1;
        }

        if(leftDataNode instanceof EventDataNode && rightDataNode instanceof EventDataNode)
        {
            // Pairs of events skip the leaf and rank checks entirely.
            return eventDataNodeComparator.compareBySortProperties(leftDataNode, rightDataNode);
        }
        if (!leftDataNode.isLeaf() && rightDataNode.isLeaf())
        {
            return -1;
        }
        else if (leftDataNode.isLeaf() && !rightDataNode.isLeaf())
        {
            return 1;
        }
        else if (leftDataNode.getSortRank() < rightDataNode.getSortRank())
        {
            return -1;
        }
        else if (leftDataNode.getSortRank() > rightDataNode.getSortRank())
        {
            return 1;
        }
        else
        {
            return compareBySortProperties(leftDataNode, rightDataNode);
        }
    }


    public int compareBySortProperties(DataNode leftDataNode, DataNode rightDataNode)
    {
        // Falls back to comparing node ids when either sort property is missing.
        String leftSortProperty = leftDataNode.getSortProperty();
        String rightSortProperty = rightDataNode.getSortProperty();
        if (leftSortProperty != null && rightSortProperty != null)
        {
            // String.compareTo is case-sensitive, so for instance "B" sorts before "a".
            return leftSortProperty.compareTo(rightSortProperty);
        }
        int leftNodeId = leftDataNode.getNodeId();
        int rightNodeId = rightDataNode.getNodeId();
        // Explicit comparisons avoid the overflow that subtracting the two ids could cause; for
        // example, ids 7 and 3 give 1.
        return leftNodeId > rightNodeId ? 1 : leftNodeId < rightNodeId ? -1 : 0;
    }
}
