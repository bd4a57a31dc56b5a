package com.lenovo.safecenter.AppsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.database.AppDatabase;
import com.lenovo.safecenter.database.AppUtil;
import com.lenovo.safecenter.support.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** A permission log entry shows what the app may do next, as the old permission list stored it. */
@RunWith(RobolectricTestRunner.class)
public class PermissionLogTest {

	@Test
	public void logEntryShowsTheStoredDecisionAndATapOnTheBoxChangesIt() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.sender";
		info.requestedPermissions = new String[] {"android.permission.SEND_SMS"};
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.uid = 10102;
		shadowOf(app.getPackageManager()).installPackage(info);

		// the old list of SMS senders: the app starts at "ask"; the user allows it
		ArrayList<AppInfo> senders = AppUtil.getPartAPPInfo(app, "sendmessage");
		assertEquals(1, senders.size());
		assertEquals(2, senders.get(0).selected);
		senders.get(0).selected = 0;
		new AppDatabase(app).updateApp(senders.get(0), "sendmessage");

		Intent intent = new Intent(app, ExpanseLogListItem.class)
				.putExtra("perName", "android.permission.SEND_SMS").putExtra("id", 1)
				.putExtra("pkgname", "com.example.sender").putExtra("appName", "Sender")
				.putExtra("time", "1700000000000").putExtra("type", "2");
		ExpanseLogListItem screen = Robolectric.buildActivity(ExpanseLogListItem.class, intent).setup().get();

		assertEquals(app.getString(R.string.allow) + "Sender: " + app.getString(R.string.sendMessagePermission),
				((TextView) screen.findViewById(R.id.next_operate_txt)).getText().toString());
		assertTrue(((CheckBox) screen.findViewById(R.id.next_operate_icon)).isChecked());

		// a tap on the box forbids it from now on
		screen.findViewById(R.id.next_operate_icon).performClick();
		assertEquals("1", new AppDatabase(app).queryPerEnable("com.example.sender", "sendmessage"));
	}
}
