/*
 * Checks that EventDataNodeComparator orders events by ascending start time. Events with no start
 * go to the end, and events with the same start are ordered by name.
 */
package com.pelnonix.schoolinfocore.comparator;

import static org.junit.Assert.assertEquals;

import com.pelnonix.schoolinfocore.model.dto.v2.EventDataNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;

public class EventDataNodeComparatorTest {

    private static EventDataNode event(String name, DateTime start) {
        EventDataNode event = new EventDataNode();
        event.setName(name);
        event.setStart(start);
        return event;
    }

    @Test
    public void earliestStartFirstUndatedLastSameStartByName() {
        DateTime day = new DateTime(2030, 5, 1, 9, 0);
        EventDataNode undated = event("A", null);
        EventDataNode later = event("A", day.plusDays(1));
        EventDataNode sameB = event("B", day);
        EventDataNode sameA = event("A", day);
        List<EventDataNode> events = Arrays.asList(undated, later, sameB, sameA);

        // Two events start at 9:00, so A precedes B. The event a day later follows them. The event
        // with a null start is last, even though its name "A" would sort first.
        Collections.sort(events, new EventDataNodeComparator());

        assertEquals(Arrays.asList(sameA, sameB, later, undated), events);
    }
}
