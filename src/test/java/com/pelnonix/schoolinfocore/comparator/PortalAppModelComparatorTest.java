/*
 * Checks that PortalAppModelComparator orders models by ascending sortRank and breaks ties by
 * name.
 */
package com.pelnonix.schoolinfocore.comparator;

import static org.junit.Assert.assertEquals;

import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class PortalAppModelComparatorTest {

    private static PortalAppModel school(int sortRank, String name) {
        PortalAppModel model = new PortalAppModel();
        model.setSortRank(sortRank);
        model.setName(name);
        return model;
    }

    @Test
    public void lowerSortRankFirstThenName() {
        PortalAppModel high = school(2, "Adams");
        PortalAppModel zion = school(1, "Zion");
        PortalAppModel lincoln = school(1, "Lincoln");
        List<PortalAppModel> schools = Arrays.asList(high, zion, lincoln);

        // The two rank-1 models sort by name, L before Z. The rank-2 model goes last even though
        // its name sorts first alphabetically.
        Collections.sort(schools, new PortalAppModelComparator());

        assertEquals(Arrays.asList(lincoln, zion, high), schools);
    }
}
