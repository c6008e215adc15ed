/*
 * Matches a search value against filter text: true only when every space-separated word of the
 * value occurs somewhere in the lower-cased filter.
 */
package com.pelnonix.schoolinfocore.util;

public class FilterHelper {

    public static boolean filter(String value, String... filters) {
        if (filters == null || filters.length == 0) {
            return false;
        }
        // Non-empty parts are joined with leading spaces, so words from any part can satisfy the
        // substring check.
        StringBuilder filter = new StringBuilder();
        for (String filterPart : filters) {
            if (StringUtils.isNullOrEmpty(filterPart)) {
                continue;
            }
            filter.append(" ");
            filter.append(filterPart);
        }
        return filter(value, filter.toString());
    }

    public static boolean filter(String value, String filter) {
        if (StringUtils.isNullOrEmpty(value) || StringUtils.isNullOrEmpty(filter)) {
            return false;
        }
        filter = filter.toLowerCase();
	    String[] valueWords = value.toLowerCase().split(" ");
	    for (String valueWord : valueWords) {
	    	if (!filter.contains(valueWord)) {
			    return false;
		    }
	    }
	    return true;
    }
}
