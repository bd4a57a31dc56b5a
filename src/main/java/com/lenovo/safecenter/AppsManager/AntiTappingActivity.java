/*
 * Builds the page from three intent extras. The permission id in "type" becomes a label that is
 * put into the message, and each package becomes one list row saying whether it was allowed or
 * blocked. The OK button only closes the page.
 */
package com.lenovo.safecenter.AppsManager;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.permission.AppPermissionUtil;

/**
 * The anti-tapping page, opened after a call: the apps that used the microphone or the camera
 * during the call ("pkgnames"), what they used ("type", a permission id) and whether each was
 * allowed or blocked ("actions": 0 allowed, 1 blocked).
 */
public class AntiTappingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anti_tapping);
		String[] packages = getIntent().getStringArrayExtra("pkgnames");
		int[] actions = getIntent().getIntArrayExtra("actions");
		// A missing "type" extra reads as 0; a null label leaves a blank in the message rather
		// than the word null.
		String used = AppPermissionUtil.getAppTypeLabel(this,
				AppPermissionUtil.getAppTypeByPid(getIntent().getIntExtra("type", 0)));
		((TextView) findViewById(R.id.anti_tapping_message)).setText(
				getString(R.string.anti_tapping_message, used == null ? "" : used));
		PackageManager pm = getPackageManager();
		// A missing "pkgnames" extra gives an empty list instead of a crash.
		String[] rows = new String[packages == null ? 0 : packages.length];
		for (int i = 0; i < rows.length; i++) {
			String label = packages[i];
			try {
				label = pm.getApplicationInfo(packages[i], 0).loadLabel(pm).toString();
			} catch (PackageManager.NameNotFoundException e) {
				// an app removed since keeps its package name
			}
			// A missing or short "actions" array counts as allowed: with packages [a, b] and
			// actions [1], a is blocked and b is allowed.
			boolean blocked = actions != null && i < actions.length && actions[i] == 1;
			rows[i] = getString(blocked ? R.string.anti_tapping_blocked : R.string.anti_tapping_allowed, label);
		}
		((ListView) findViewById(R.id.anti_tapping_list)).setAdapter(
				new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		findViewById(R.id.anti_tapping_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
