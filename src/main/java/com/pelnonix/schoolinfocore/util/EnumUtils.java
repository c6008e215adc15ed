/*
 * Resolves an enum constant from text by comparing the trimmed input case-insensitively with each
 * constant's toString; returns null for a null class, blank input or no match.
 */
package com.pelnonix.schoolinfocore.util;

import java.util.Locale;

/**
 * Utility class around enumerations
 */
public class EnumUtils {

	public static <T extends Enum<?>> T getEnumFromString(Class<T> enumeration, String value) {
		if (enumeration == null || StringUtils.isNullOrWhiteSpace(value)) {
			return null;
		}
		value = value.trim().toUpperCase(Locale.US);
		for (T enumValue : enumeration.getEnumConstants()) {
			if (enumValue.toString().toUpperCase(Locale.US).equals(value)) {
				return enumValue;
			}
		}
		return null;
	}
}
