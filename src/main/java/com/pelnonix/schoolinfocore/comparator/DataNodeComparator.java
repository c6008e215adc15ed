/*
 * Sorts data nodes in three tiers, and each tier is consulted only when the earlier ones tie. The
 * property and id tier is public so that EventDataNodeComparator can reuse it as its own
 * tie-break.
 */
package com.pelnonix.schoolinfocore.comparator;

import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;

import java.util.Comparator;

public class DataNodeComparator implements Comparator<DataNode>
{
    /**
     * Order: non-leaf before leaf, then lower sort rank first, then sort property or node id.
     */
    @Override
    public int compare(DataNode leftDataNode, DataNode rightDataNode)
    {
        if (leftDataNode.isLeaf() != rightDataNode.isLeaf())
        {
            // A leaf against a non-leaf returns 1, which places the leaf second.
            return leftDataNode.isLeaf() ? 1 : -1;
        }
        if (leftDataNode.getSortRank() != rightDataNode.getSortRank())
        {
            // Comparing with < instead of subtracting keeps the result at -1 or 1 and cannot
            // overflow. For example, rank 2 against rank 5 gives -1.
            return leftDataNode.getSortRank() < rightDataNode.getSortRank() ? -1 : 1;
        }
        return compareBySortProperties(leftDataNode, rightDataNode);
    }

    /**
     * Case-sensitive order of the sort properties, or of the node ids when either is missing.
     */
    public int compareBySortProperties(DataNode leftDataNode, DataNode rightDataNode)
    {
        String leftSortProperty = leftDataNode.getSortProperty();
        String rightSortProperty = rightDataNode.getSortProperty();
        if (leftSortProperty != null && rightSortProperty != null)
        {
            return leftSortProperty.compareTo(rightSortProperty);
        }
        // Integer.compare also avoids the overflow that subtracting two ids could cause.
        return Integer.compare(leftDataNode.getNodeId(), rightDataNode.getNodeId());
    }
}
