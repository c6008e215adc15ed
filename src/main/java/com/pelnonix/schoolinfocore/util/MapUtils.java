/*
 * Reads a map entry and converts it to an Integer or a String. It returns null when the key is
 * absent, the value is null or the conversion fails.
 */
package com.pelnonix.schoolinfocore.util;

import java.util.Map;

public class MapUtils {
    /**
     * Converts through the value's string form, so 5 or "5" give 5. A value of 5.0 gives "5.0",
     * which fails parsing, prints the stack trace and returns null.
     */
    public static Integer getInteger(Map map, String key) {
        Object value = map.get(key);
        Integer result = null;
        if (value != null) {
            try {
                result = Integer.parseInt(String.valueOf(value));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String getString(Map map, String key) {
        Object value = map.get(key);
        String result = null;
        if (value != null) {
            try {
                result = String.valueOf(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
