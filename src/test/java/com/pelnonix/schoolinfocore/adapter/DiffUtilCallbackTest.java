/*
 * Checks that ContactDiffUtilCallback, run through DiffUtil.calculateDiff, reports only the rows
 * that really changed. The test parses an old and a new contact list from JSON and diffs them.
 * Every update the result dispatches is written into a string, which is then compared with the
 * exact expected sequence, so an extra remove, move or change makes the test fail.
 */
package com.pelnonix.schoolinfocore.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;

import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.ContactDiffUtilCallback;
import com.pelnonix.schoolinfocore.model.dto.v2.ContactDataNode;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** A list screen updates only the rows whose node or shown fields changed. */
public class DiffUtilCallbackTest {

    /**
     * Parses a JSON array of contact nodes with the shared Gson instance and copies the elements
     * into a list that the diff callback can index by position.
     */
    private static List<ContactDataNode> contacts(String json) {
        List<ContactDataNode> nodes = new ArrayList<>();
        for (ContactDataNode node : GsonProvider.getGson().fromJson(json, ContactDataNode[].class)) {
            nodes.add(node);
        }
        return nodes;
    }

    @Test
    public void changedFieldsUpdateTheirRowAndNewNodesAreInserted() {
        // The JSON is written in lenient form, with unquoted keys and single-quoted strings, and
        // is read by Gson's fromJson.
        List<ContactDataNode> before = contacts("[{nodeId:1,name:'Ann Lee',title:'Principal'},{nodeId:2,name:'Bo Park',title:'Coach'}]");
        List<ContactDataNode> after = contacts("[{nodeId:1,name:'Ann Lee',title:'Head'},{nodeId:2,name:'Bo Park',title:'Coach'},{nodeId:3,name:'Cy Roe'}]");
        final StringBuilder updates = new StringBuilder();
        // Node 1 keeps its id but its title changes, node 2 is unchanged and node 3 is new. The
        // callback should therefore see the same item at 0 with different contents, and an insert
        // at 2. DiffUtil dispatches from the end of the lists, so the insert at 2 is recorded
        // before the change at 0. Only positions are recorded, not counts.
        DiffUtil.calculateDiff(new ContactDiffUtilCallback(before, after)).dispatchUpdatesTo(new ListUpdateCallback() {
            public void onInserted(int position, int count) { updates.append("insert ").append(position).append(';'); }
            public void onRemoved(int position, int count) { updates.append("remove ").append(position).append(';'); }
            public void onMoved(int from, int to) { updates.append("move;"); }
            public void onChanged(int position, int count, Object payload) { updates.append("change ").append(position).append(';'); }
        });
        assertEquals("insert 2;change 0;", updates.toString());
    }
}
