/*
 * Loads candidates on a background thread, drops every number that already matches a black-list
 * entry, and shows the rest as a multiple-choice list on the UI thread. The add button writes the
 * checked rows to AntiSpamDatabase and finishes. source() chooses where candidates come from and
 * type chooses the target list, so a subclass can change the source and keep the target.
 */
package com.lenovo.safecenter.lenovoAntiSpam.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.lenovoAntiSpam.database.AntiSpamDatabase;
import com.lenovo.safecenter.lenovoAntiSpam.model.BlacklistEntry;
import com.lenovo.safecenter.lenovoAntiSpam.model.ContactEntry;
import com.lenovo.safecenter.lenovoAntiSpam.util.AntiSpamUtils;
import com.lenovo.safecenter.utils.FileSizeUtils;
import com.lenovo.safecenter.utils.NumberMatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks numbers for the local black list from the call log ("type" 1), the SMS inbox (0) or the
 * contacts (4); numbers on the black list already are not offered. The picks go on the SMS list
 * for type 0 and on the call list otherwise.
 */
public class ManLocalBlackAddActivity extends Activity {
	/**
	 * Protected so that subclasses can read it; it is set from the extra in onCreate.
	 */
	protected int type;
	/**
	 * Null until show runs; addChecked guards against pressing add before loading has finished.
	 */
	private List<ContactEntry> entries;
	private ListView listView;
	private CheckBox selectAll;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", 1);
		setTitle(R.string.black_add_title);
		setContentView(R.layout.man_add_white_contract);
		listView = (ListView) findViewById(R.id.contact_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		selectAll = (CheckBox) findViewById(R.id.select_all);
		selectAll.setText(R.string.select_all);
		emptyView = (TextView) findViewById(R.id.empty_text);
		selectAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Every row takes the select-all box's new state, whatever it was before.
				for (int i = 0; i < listView.getCount(); i++) {
					listView.setItemChecked(i, selectAll.isChecked());
				}
			}
		});
		((Button) findViewById(R.id.btn_add)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addChecked();
			}
		});
		// The provider queries run off the UI thread, and runOnUiThread hands the result to show,
		// which touches the views.
		new Thread() {
			public void run() {
				final List<ContactEntry> loaded = load();
				runOnUiThread(new Runnable() {
					public void run() {
						show(loaded);
					}
				});
			}
		}.start();
	}

	/** The source: 0 SMS senders, 4 contacts, else the call log. */
	protected int source() {
		// Defaults to type, so 0 reads the SMS inbox, 4 the contacts, and any other value, such as
		// 1 or 2, the call log.
		return type;
	}

	private List<ContactEntry> load() {
		List<ContactEntry> all;
		// The SMS and call sources are instance methods, hence the new AntiSpamUtils.
		if (source() == 0) {
			all = new AntiSpamUtils().getSmsContacts(this);
		} else if (source() == 4) {
			all = AntiSpamUtils.getPhoneContacts(this);
		} else {
			all = new AntiSpamUtils().getCallContacts(this);
		}
		AntiSpamDatabase database = new AntiSpamDatabase(this);
		// Every entry that getBlacklist returns is checked, whatever its type.
		List<BlacklistEntry> black = database.getBlacklist();
		database.close();
		List<ContactEntry> offered = new ArrayList<ContactEntry>();
		for (ContactEntry entry : all) {
			boolean listed = false;
			for (BlacklistEntry b : black) {
				// With |= the scan continues after a match; the result is whether any entry
				// matched.
				listed |= NumberMatcher.matches(entry.getNumber(), b.getNumber());
			}
			if (!listed) {
				offered.add(entry);
			}
		}
		return offered;
	}

	private void show(List<ContactEntry> loaded) {
		entries = loaded;
		List<String> rows = new ArrayList<String>();
		for (ContactEntry entry : entries) {
			// Each row shows the name, a line break and the number, or only the number when there
			// is no name. Row positions equal entries indexes, which addChecked relies on.
			rows.add(TextUtils.isEmpty(entry.getName()) ? entry.getNumber() : entry.getName() + "\n" + entry.getNumber());
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, rows));
		emptyView.setText(R.string.antispamlocalblack_hasNoData);
		// The empty text appears only when no candidate is left.
		emptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void addChecked() {
		// SparseBooleanArray.get returns false for positions never checked.
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		List<ContactEntry> picked = new ArrayList<ContactEntry>();
		for (int i = 0; entries != null && i < entries.size(); i++) {
			if (checked.get(i)) {
				picked.add(entries.get(i));
			}
		}
		if (picked.isEmpty()) {
			Toast.makeText(this, R.string.antispamlocalblack_nullNotice, Toast.LENGTH_SHORT).show();
			return;
		}
		// Only type 0 targets the SMS list (0); every other type, 4 included, targets the call
		// list (1).
		int listType = type == 0 ? 0 : 1;
		AntiSpamDatabase database = new AntiSpamDatabase(this);
		for (ContactEntry entry : picked) {
			// Entries are added one by one with their name, which is null for SMS senders.
			database.addToBlacklist(entry.getNumber(), entry.getName(), listType);
		}
		database.close();
		if (listType == 1) {
			// As in HandBlackActivity, only call-list additions are broadcast.
			FileSizeUtils.notifyChange(this, "com.lenovo.antispam.blackperson.change");
		}
		Toast.makeText(this, R.string.antispamlocalblack_successNotice, Toast.LENGTH_SHORT).show();
		finish();
	}
}
