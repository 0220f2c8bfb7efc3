/*
 * Copies every key of one JSON object into a map as text, so reads never touch the JSON again. A
 * field is looked up by name or by a string resource id that Keys turns into the name.
 */
package com.zalralor.models;

import com.zalralor.helpers.Keys;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * One flat row of a feed: field name to text.
 */
public class DataRow implements Serializable {
	private static final long serialVersionUID = 1L;
	private final HashMap<String, String> values = new HashMap<String, String>();

	public DataRow(JSONObject row) {
		for (Iterator<String> names = row.keys(); names.hasNext();) {
			String name = names.next();
			// optString stores non-string values as their text, so every map value is a String.
			values.put(name, row.optString(name));
		}
	}

	/**
	 * "" when the row lacks the field.
	 */
	public String getValue(String key) {
		String value = values.get(key);
		return value == null ? "" : value;
	}

	public String getValue(int resId) {
		return getValue(Keys.get(resId));
	}
}
