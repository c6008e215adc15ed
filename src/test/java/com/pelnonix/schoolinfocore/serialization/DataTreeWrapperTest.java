/*
 * Checks that Gson, handed a DataTreeWrapper for CalendarDataNode, reads a content tree's JSON
 * into a DataTree whose items are calendar nodes, keeping the revision hash, the node's name and
 * its event's start time intact.
 */
package com.pelnonix.schoolinfocore.serialization;

import static org.junit.Assert.assertEquals;

import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.DataTree;

import org.joda.time.DateTime;
import org.junit.Test;

public class DataTreeWrapperTest {

    @Test
    public void contentTreeParsesIntoNodesOfTheGivenClass() {
        String json = "{\"revision\":{\"revisionHash\":\"r1\"},\"resources\":[\"logo.png\"],"
                + "\"items\":[{\"nodeId\":7,\"isLeaf\":true,\"name\":\"Sports\","
                + "\"events\":[{\"nodeId\":8,\"name\":\"Game\",\"start\":\"2030-05-01T18:00:00.000Z\"}]}]}";

        DataTree<CalendarDataNode> tree = GsonProvider.getGson().fromJson(json,
                new DataTreeWrapper<CalendarDataNode>(CalendarDataNode.class));

        CalendarDataNode calendar = tree.getItems().get(0);
        assertEquals("r1", tree.getRevision().getRevisionHash());
        assertEquals("Sports", calendar.getName());
        // Millis are compared rather than the DateTime objects, since Joda's equals also compares
        // the time zone the parsed start may carry.
        assertEquals(new DateTime("2030-05-01T18:00:00.000Z").getMillis(),
                calendar.getEvents().get(0).getStart().getMillis());
    }
}
