/*
 * Parses an object feed that holds two named row lists. Each list is kept by its name, and all
 * rows together are kept in getData.
 */
package com.zalralor.app_827.recentactivity;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.models.DataRow;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Hashtable;
import java.util.List;

/**
 * The recent activity feed is an object with two row lists, "official" and "users"; getData holds
 * both.
 */
public class RecentActivityModel extends AbstractDataRowModel {
	private static final String[] LISTS = {"official", "users"};
	// No initializer: parse fills it from the super constructor.
	private Hashtable<String, List<DataRow>> recentActivity;

	public RecentActivityModel(String url) throws Exception {
		super(url);
	}

	@Override
	protected void parse(Object feed) throws JSONException {
		// The table is built here because parse runs during the super constructor, before this
		// class's fields would be initialised.
		recentActivity = new Hashtable<String, List<DataRow>>();
		for (String list : LISTS) {
			// A missing list makes optJSONArray return null, which rows turns into an empty list,
			// so both names are always present.
			List<DataRow> rows = rows(((JSONObject) feed).optJSONArray(list));
			recentActivity.put(list, rows);
			// getData ends up with the "official" rows first, then the "users" rows.
			data.addAll(rows);
		}
	}

	/**
	 * Returns null for any name other than the two lists.
	 */
	public List<DataRow> getRecentActivity(String list) {
		return recentActivity.get(list);
	}
}
