/*
 * onCreate merges the two sets of extras and falls back to the stored virus record for the virus
 * name. It then builds an AppScanInfo to read the installed app's label and icon. packageName is
 * kept in a field because onClick reads it later, and the system uninstall screen does the actual
 * removal.
 */
package com.lenovo.safecenter.antivirus.views;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.antivirus.db.AntivirusDb;
import com.lenovo.safecenter.antivirus.mode.AppScanInfo;
import com.lenovo.safecenter.platform.BaseTitleActivity;

/**
 * One flagged app: its name, the virus and what it does, and a button that uninstalls it. Opened
 * from the scan list (extras pkgname, desc, type) and, as action com.lenovo.antivirus.notice, by
 * the install-time scan's virus event (extras packageName, message, virusname, virustype).
 */
public class VirusInfo extends BaseTitleActivity {
	private String packageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.virus_info);
		initTitleBar(Integer.valueOf(R.drawable.title_icon), R.string.virus_found, null);
		Intent intent = getIntent();
		// pkgname wins when present. Otherwise packageName is used, and if that is absent too the
		// field stays null.
		packageName = intent.hasExtra("pkgname") ? intent.getStringExtra("pkgname") : intent.getStringExtra("packageName");
		String desc = intent.hasExtra("desc") ? intent.getStringExtra("desc") : intent.getStringExtra("message");
		String virusName = intent.getStringExtra("virusname");
		AntivirusDb.getInstance(this);
		// A null package skips the database lookup instead of querying with null.
		AppScanInfo stored = packageName == null ? null : AntivirusDb.getVirusApp(packageName);
		// An explicit virusname extra always wins over the stored one.
		if (virusName == null && stored != null) {
			virusName = stored.virusName;
		}
		AppScanInfo app = new AppScanInfo(desc);
		app.packageName = packageName;
		app.fillFromPackage(this);
		PackageInfo info = app.getPackageInfo2(this);
		// Only a non-null PackageInfo sets the icon; otherwise the layout's own image stays.
		if (info != null) {
			((ImageView) findViewById(R.id.virus_app_icon)).setImageDrawable(info.applicationInfo.loadIcon(getPackageManager()));
		}
		((TextView) findViewById(R.id.virus_app_name)).setText(app.softName != null ? app.softName : packageName);
		((TextView) findViewById(R.id.virus_name_text)).setText(virusName);
		((TextView) findViewById(R.id.virus_desc_text)).setText(desc);
		findViewById(R.id.virus_uninstall_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.title_back) {
			finish();
		} else if (vid == R.id.virus_uninstall_button) {
			// ACTION_DELETE with a package: URI opens the platform's uninstall prompt for that
			// app.
			startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
		}
	}
}
