package com.lenovo.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.safecenter.AppSafeFacade;
import com.lenovo.providers.QueryPermissionsProvider;
import com.lenovo.safecenter.AppsManager.PermissionControlTableTest;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.util.AppItem;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The install review lists an APK's risky permissions; a denied one is kept for the installed package. */
@RunWith(RobolectricTestRunner.class)
public class InstallActivityTest {

	@Test
	public void deniedPermissionIsKeptForThePackageHandedToTheInstaller() throws Exception {
		AppSafeFacade.instance = null; // the facade keeps the database of an earlier test
		Application app = RuntimeEnvironment.getApplication();
		Uri apk = Uri.fromFile(new File(InstallActivityTest.class.getResource("review.apk").toURI()));
		InstallActivity screen = Robolectric.buildActivity(InstallActivity.class,
				new Intent(Intent.ACTION_VIEW).setDataAndType(apk, "application/vnd.android.package-archive")).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.install_perm_list);
		PermissionControlTableTest.waitFor(() -> list.getAdapter() != null);
		// contacts (0), call logs (1), camera (5), sending SMS (7)
		assertEquals(4, list.getAdapter().getCount());

		PopupWindow tip = shadowOf(app).getLatestPopupWindow();
		tip.getContentView().findViewById(R.id.install_notip_toggle).performClick();
		tip.getContentView().findViewById(R.id.install_notip_ok).performClick();
		assertTrue(screen.getSharedPreferences("install_review", 0).getBoolean("next_notip", false));

		View camera = list.getAdapter().getView(2, null, list);
		list.performItemClick(camera, 2, 2);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.install_choice_deny).performClick();
		assertEquals(app.getString(R.string.install_review_denied),
				((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.install_perm_state)).getText().toString());

		screen.findViewById(R.id.install_button).performClick();
		Intent installer = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer.getAction());
		assertEquals(apk, installer.getData());
		PermissionControlTableTest.waitFor(() -> InstallHelper.appStates.containsKey("com.example.review"));
		assertEquals(1, InstallHelper.appStates.get("com.example.review").get("camera").size);

		// once installed, the decisions go into the table, with the suggestion provider's advice
		Robolectric.setupContentProvider(QueryPermissionsProvider.class, "com.lenovo.providers.querypermissions");
		PermissionControlTableTest.install(app, "com.example.review", 10110, "android.permission.READ_CONTACTS",
				"android.permission.SEND_SMS", "android.permission.CAMERA");
		PermissionControlTableTest.deliver(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.review")));
		java.util.Map<String, AppItem> rows = new java.util.HashMap<String, AppItem>();
		for (AppItem row : AppSafeFacade.getAppsByResolver(app.getContentResolver(), "com.example.review")) {
			rows.put(row.label, row);
		}
		assertEquals(1, rows.get("camera").size);
		assertEquals(0, rows.get("rcontact").size);
		assertEquals(1, rows.get("rcontact").priority);
	}

	@Test
	public void errorScreenNamesTheAppOrTheUnreadableFile() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File broken = new File(app.getCacheDir(), "broken.apk");
		java.nio.file.Files.write(broken.toPath(), new byte[] {1, 2, 3});
		InstallActivity review = Robolectric.buildActivity(InstallActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(broken))).setup().get();
		Intent error = shadowOf(review).getNextStartedActivity();
		assertTrue(review.isFinishing());
		InstallErrorActivity unreadable = Robolectric.buildActivity(InstallErrorActivity.class, error).setup().get();
		assertEquals(app.getString(R.string.parse_package_failed),
				((TextView) unreadable.findViewById(R.id.error_message)).getText().toString());

		String apk = Uri.fromFile(new File(InstallActivityTest.class.getResource("review.apk").toURI())).toString();
		InstallErrorActivity failed = Robolectric.buildActivity(InstallErrorActivity.class, new Intent()
				.putExtra("uri", apk).putExtra("desc", R.string.install_error_message)).setup().get();
		assertEquals("Review", ((TextView) failed.findViewById(R.id.app_name)).getText().toString());
		assertEquals(app.getString(R.string.install_error_message),
				((TextView) failed.findViewById(R.id.error_message)).getText().toString());
	}
}
