/*
 * Finds a node by id with a depth-first, pre-order search through nested child lists, returning
 * null when absent or the list is null.
 */
package com.pelnonix.schoolinfocore.util;

import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;

import java.util.List;

public class DataNodeUtils {

	public static <T extends DataNode> DataNode getDataNodeById(List<T> dataNodes, int nodeId) {
		if (dataNodes == null) {
			return null;
		}
		DataNode dataNode = null;
		for (T child : dataNodes) {
			if (child.getNodeId() == nodeId) {
				return child;
			}
			// Leaf nodes are not descended into.
			if (!child.isLeaf()) {
				dataNode = getDataNodeById(child.getChildren(), nodeId);
			}
			if (dataNode != null) {
				return dataNode;
			}
		}
		return null;
	}
}
