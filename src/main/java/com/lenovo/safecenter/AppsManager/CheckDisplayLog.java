/*
 * Shows the harassment records in a multiple-choice list that showLogs rebuilds from the database
 * each time. List positions line up with the logs field, and both buttons use that field to map
 * checked positions back to records. Deleting passes the checked records to the database and then
 * reloads.
 */
package com.lenovo.safecenter.AppsManager;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.database.AppDatabase;
import com.lenovo.safecenter.support.SafeLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Deleting harassment records: HarassLog's records of one kind (its intent flags, 2 calls and 3
 * SMS), each with a check box; "delete" removes the checked ones.
 */
public class CheckDisplayLog extends Activity {
	private AppDatabase database;
	private ListView listView;
	private ArrayList<SafeLog> logs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_display_log);
		database = new AppDatabase(this);
		listView = (ListView) findViewById(R.id.check_log_list);
		findViewById(R.id.check_log_select_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < logs.size(); i++) {
					listView.setItemChecked(i, true);
				}
			}
		});
		findViewById(R.id.check_log_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<SafeLog> checked = new ArrayList<SafeLog>();
				SparseBooleanArray positions = listView.getCheckedItemPositions();
				for (int i = 0; i < logs.size(); i++) {
					// Positions that were never checked are absent from the array and read as
					// false.
					if (positions.get(i)) {
						checked.add(logs.get(i));
					}
				}
				database.deleteLogItemsforTable("safe_log_harass", checked);
				// Choices are cleared before the reload so old checked positions don't mark
				// different records in the shorter list.
				listView.clearChoices();
				showLogs();
			}
		});
		showLogs();
	}

	private void showLogs() {
		// Intent flags equal to 2 load the "1" records; any other flags load the "0" records.
		logs = database.loadHarassLog(getIntent().getFlags() == 2 ? "1" : "0");
		List<String> rows = new ArrayList<String>();
		for (SafeLog log : logs) {
			rows.add(log.number + "  " + AppDatabase.formatTime(log.time, this)
					+ ("0".equals(log.type) ? "\n" + log.content : ""));
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, rows));
		findViewById(R.id.check_log_empty).setVisibility(logs.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
