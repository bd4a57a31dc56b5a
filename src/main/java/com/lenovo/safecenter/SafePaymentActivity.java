/*
 * Runs the safe-payment screen, which has two parts. The checkbox is backed by the default shared
 * preference "safepaymen_on" and is wired once in onCreate. The verdict list is rebuilt in every
 * onResume, so installs, removals and table changes show up whenever the screen comes back. Each
 * listed package that is installed gets one line, saying whether MyProcessObserver.isGenuine
 * accepts it against the md5 stored for it.
 */
package com.lenovo.safecenter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.lenovo.safecenter.Laboratory.MyProcessObserver;
import com.lenovo.safecenter.adapter.PaymentDatabase;
import com.lenovo.safecenter.adapter.SafeAppTbl;
import com.lenovo.safecenter.adapter.dao.SafeAppDao;
import com.lenovo.safecenter.permission.AppInstallChecker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Safe payment: the switch "safepaymen_on" that keeps the foreground watch (MyProcessObserver) on,
 * and the installed apps of the safe-payment list, each with the verdict of its signature check.
 */
public class SafePaymentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safe_payment);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		CheckBox watch = (CheckBox) findViewById(R.id.safepayment_switch);
		// A preference that was never written reads as true, so the watch starts out on.
		watch.setChecked(prefs.getBoolean("safepaymen_on", true));
		watch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean on) {
				// commit() writes synchronously before the observer is registered. Switching off
				// only stores false; nothing is unregistered here.
				prefs.edit().putBoolean("safepaymen_on", on).commit();
				if (on) {
					MyProcessObserver.getDefault(getApplicationContext()).register();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SafeAppDao dao = new SafeAppDao(this, PaymentDatabase.class, SafeAppTbl.class);
		@SuppressWarnings("unchecked")
		List<SafeAppTbl> listed = dao.getAll();
		// All rows are already in the list, so the DAO can be closed before the loop.
		dao.close();
		List<String> verdicts = new ArrayList<String>();
		Set<String> shown = new HashSet<String>();
		// A null result from getAll is treated as an empty table, which leaves an empty list.
		for (SafeAppTbl app : listed == null ? new ArrayList<SafeAppTbl>() : listed) {
			String packageName = app.getApp_packagename();
			// isInstalled is checked first, so a package that is not installed is never added to
			// shown. For an installed package, shown.add returns false on a repeat, so a package
			// listed twice in the table gets only one line.
			if (AppInstallChecker.isInstalled(this, packageName) && shown.add(packageName)) {
				boolean genuine = MyProcessObserver.isGenuine(this, packageName, app.getApp_md5());
				// The verdict string is a format that gets the app's stored name as its argument.
				verdicts.add(getString(genuine ? R.string.safepayment_genuine : R.string.safepayment_counterfeit, app.getApp_name()));
			}
		}
		((ListView) findViewById(R.id.safepayment_list))
				.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, verdicts));
	}
}
