/*
 * Sets up the background and the ad, then fetches the recent activity feed away from the UI
 * thread. From the "users" list, it shows each row's summary in a simple list.
 */
package com.zalralor.app_827.recentactivity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalralor.app_827.R;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the users' recent activity over the configured background image.
 */
public class RecentActivity extends AbstractActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_activity);
		// serviceUrl must be set before the fetch below uses it.
		serviceUrl = confMan.getRecentActivityUrl();
		initBackground();
		initAdNetwork();
		requestAd();
		// The null arg routes the result to the one-argument onDataReady.
		DataAccess.newInstance().getFreshData(serviceUrl, "RecentActivity", this, null);
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getBackgroundImageUrl();
	}

	@Override
	public void onDataReady(Object dataModel) {
		// The summaries are collected on the fetch thread, so the UI thread only builds the
		// adapter.
		final List<String> summaries = new ArrayList<String>();
		// Only the "users" list is shown on this screen.
		for (DataRow row : ((RecentActivityModel) dataModel).getRecentActivity("users")) {
			summaries.add(row.getValue(R.string.K_SUMMARY));
		}
		// The list view may only be touched on the UI thread, and this callback arrives on the
		// fetch thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ListView list = (ListView) findViewById(R.id.activity_list);
				list.setAdapter(new ArrayAdapter<String>(RecentActivity.this,
						android.R.layout.simple_list_item_1, summaries));
			}
		});
	}
}
