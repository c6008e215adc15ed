/*
 * Null-tolerant string helpers: equality, emptiness checks, http prefix handling, capitalization,
 * match counting, truncation, URL and email validation, and case-insensitive search. Most return
 * their input unchanged, or false or 0, for null or empty input instead of throwing.
 */
package com.pelnonix.schoolinfocore.util;

import android.content.Context;
import android.util.Patterns;

import com.pelnonix.schoolinfocore.R;

public class StringUtils {

    /**
     * Two nulls are equal; a null and a non-null value are not.
     */
    public static boolean equals(String first, String second) {
        if (first == null) {
            return second == null;
        }
        return first.equals(second);
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNullOrWhiteSpace(CharSequence text) {
        return isNullOrEmpty(text) || text.toString().trim().length() == 0;
    }

    public static String addHttp(CharSequence url) {
        if (isNullOrEmpty(url)){
            return url == null ? null : url.toString();
        }

        String s = url.toString();
        if (!s.startsWith("http://") && !s.startsWith("https://")) {
            return "http://" + s;
        } else {
            return s;
        }
    }

    public static String removeHttp(CharSequence url) {
        if (isNullOrEmpty(url)){
            return url == null ? null : url.toString();
        }

        return url.toString().replace("http://", "").replace("https://", "");
    }

    public static String urlify(CharSequence url) {
        if (isNullOrEmpty(url)){
            return url == null ? null : url.toString();
        }

        url = addHttp(url);
        // Lowercases the whole URL, including the path and query.
        return url.toString().toLowerCase();
    }

    /**
     * A null text throws from the StringBuilder constructor, and an empty text comes back empty.
     */
    public static String capitalizeFirstLetter(String text) {
        StringBuilder result = new StringBuilder(text);
        if (result.length() > 0 && !Character.isUpperCase(result.codePointAt(0))) {
            result.setCharAt(0, Character.toUpperCase(result.charAt(0)));
        }

        return result.toString();
    }

    /**
     * Counts non-overlapping matches from how much the string shrinks after removal. For example,
     * "abcabc" with "bc" gives (6 - 2) / 2 = 2, while "aaa" with "aa" gives 1.
     */
    public static int countMatches(String str, String sub) {
        if (isNullOrEmpty(str) || isNullOrEmpty(sub)) {
            return 0;
        }
        int length = str.length();
        String withoutMatches = str.replace(sub, "");
        return (length - withoutMatches.length()) / sub.length();
    }

    public static boolean isValidURL(String url) {
        if (isNullOrEmpty(url)) {
            return false;
        }

        // The input is lowercased and trimmed before it is matched against Android's WEB_URL
        // pattern.
        return Patterns.WEB_URL.matcher(url.toLowerCase().trim()).matches();
    }

    public static String dotdotdot(Context context, String text, int maxLength) {
        if (isNullOrEmpty(text)) {
            return text;
        }

        // Keeps maxLength characters and appends the dotdotdot string resource; text at or under
        // maxLength is returned unchanged.
        return text.length() > maxLength ? text.substring(0, maxLength) + context.getString(R.string.dotdotdot) : text;
    }

    public static boolean isValidEmail(CharSequence target) {
        return !isNullOrEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static boolean containsIgnoreCase(String str, String searchStr) {
        if (isNullOrEmpty(str) || isNullOrEmpty(searchStr)) {
            return false;
        }

        final int length = searchStr.length();
        if (length == 0)
            return true;

        // Scans start positions from the last one where searchStr can still fit, down to 0. A
        // cheap first-character test runs before the full case-insensitive regionMatches.
        for (int i = str.length() - length; i >= 0; i--) {
            char foundChar = str.charAt(i);
            char firstLowChar = Character.toLowerCase(searchStr.charAt(0));
            char firstUpperChar = Character.toUpperCase(searchStr.charAt(0));
            if (foundChar == firstLowChar || foundChar == firstUpperChar) {
                if (str.regionMatches(true, i, searchStr, 0, length)) {
                    return true;
                }
            }
        }

        return false;
    }
}
