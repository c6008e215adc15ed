/*
 * Replaces both comparison steps of DataNodeComparator, so events ignore leaf state and sort rank
 * entirely. They order on start time and pass ties to the parent's sort-property and node-id
 * comparison.
 */
package com.pelnonix.schoolinfocore.comparator;

import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.EventDataNode;

import org.joda.time.DateTime;

/**
 * Orders event nodes by start, earliest first; events without a start come last. Events with
 * the same start fall back to name, then node id. Both nodes must be EventDataNodes.
 */
public class EventDataNodeComparator extends DataNodeComparator
{
    @Override
    public int compare(DataNode leftDataNode, DataNode rightDataNode)
    {
        return compareBySortProperties(leftDataNode, rightDataNode);
    }

    @Override
    public int compareBySortProperties(DataNode leftDataNode, DataNode rightDataNode)
    {
        DateTime leftStart = ((EventDataNode) leftDataNode).getStart();
        DateTime rightStart = ((EventDataNode) rightDataNode).getStart();
        if (leftStart == null || rightStart == null)
        {
            // Two null starts count as a tie and fall through to the parent; a single null places
            // that event after the other.
            if (leftStart != rightStart)
            {
                return leftStart == null ? 1 : -1;
            }
        }
        else if (!leftStart.isEqual(rightStart))
        {
            // isEqual compares instants, so the same moment expressed in two time zones ties here.
            return leftStart.isBefore(rightStart) ? -1 : 1;
        }
        return super.compareBySortProperties(leftDataNode, rightDataNode);
    }
}
