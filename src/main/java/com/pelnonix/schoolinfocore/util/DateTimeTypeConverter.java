/*
 * Gson adapter that writes a Joda DateTime as its string form and reads it back, falling back to
 * Gson's own Date parsing when the text does not parse as a DateTime.
 */
package com.pelnonix.schoolinfocore.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

import org.joda.time.DateTime;

/**
 * Converts a JavaScript DateTime string into a Java DateTime object
 */
public class DateTimeTypeConverter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {
	@Override
	public JsonElement serialize(DateTime src, Type srcType, JsonSerializationContext context) {
		// DateTime.toString gives an ISO-8601 string with offset, which the constructor in
		// deserialize can parse again.
		return new JsonPrimitive(src.toString());
	}

	@Override
	public DateTime deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
		try {
			// An unparsable string makes this constructor throw IllegalArgumentException, which
			// routes to the Date fallback.
			return new DateTime(json.getAsString());
		} catch (IllegalArgumentException e) {
			// Fall back to the context's Date deserialization
			Date date = context.deserialize(json, Date.class);
			return new DateTime(date);
		}
	}
}
