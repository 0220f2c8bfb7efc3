/*
 * Base for feed models. The constructor downloads the URL synchronously, parses the JSON and fills
 * data through parse, which a subclass may override for a different feed shape.
 */
package com.zalralor.framework;

import com.zalralor.models.DataRow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * A feed fetched from its URL and parsed into rows. A list feed is a JSON array of flat objects;
 * a model with another feed shape overrides parse.
 */
public abstract class AbstractDataRowModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Filled only by parse. getData returns this same list.
	 */
	protected final List<DataRow> data = new ArrayList<DataRow>();

	/**
	 * parse runs inside this constructor, before any subclass field initializers, so an override
	 * may rely only on data and on fields it assigns itself. Network and JSON errors propagate to
	 * whoever constructs the model.
	 */
	public AbstractDataRowModel(String url) throws IOException, JSONException {
		try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			// nextValue gives a JSONArray or a JSONObject depending on the feed. An empty body
			// makes Scanner.next throw.
			parse(new JSONTokener(scanner.useDelimiter("\\A").next()).nextValue());
		}
	}

	/**
	 * A feed that is not an array makes this cast throw ClassCastException.
	 */
	protected void parse(Object feed) throws JSONException {
		data.addAll(rows((JSONArray) feed));
	}

	/**
	 * A null array gives an empty list. An element that is not an object makes getJSONObject
	 * throw.
	 */
	protected static List<DataRow> rows(JSONArray array) throws JSONException {
		List<DataRow> rows = new ArrayList<DataRow>();
		for (int i = 0; array != null && i < array.length(); i++) {
			rows.add(new DataRow(array.getJSONObject(i)));
		}
		return rows;
	}

	public List<DataRow> getData() {
		return data;
	}

	public boolean isDataReadyForced() {
		return false;
	}
}
