/*
 * Tests that an added package is recorded in AppRecordStore with its signing certificate's MD5.
 * install() adds a package with a three-byte APK and a signature from a hex string, and md5()
 * computes the expected lowercase hex digest of the same bytes. The first part delivers
 * ACTION_PACKAGE_ADDED, picks the payment service's start out of the started services and runs it;
 * the second part starts the other service copy directly with the "pkgname" extra. Both parts poll
 * the store, because the record is written asynchronously.
 */
package com.lenovo.safecenter.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.lenovo.safecenter.AppsManager.PermissionControlTableTest;
import com.lenovo.safecenter.adapter.AppRecordStore;
import com.lenovo.safecenter.adapter.ContextHolder;
import com.lenovo.safecenter.services.SafePaymentInstallJudgeService;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** An added app is recorded for payment safety (label, signing certificate MD5, APK size), by either service copy. */
@RunWith(RobolectricTestRunner.class)
public class SafePaymentTest {

	/**
	 * The APK is three zero bytes, so the recorded size comes from a real file at sourceDir.
	 */
	private static void install(Application app, String pkg, String certificate) throws Exception {
		File apk = new File(app.getCacheDir(), pkg + ".apk");
		FileOutputStream out = new FileOutputStream(apk);
		out.write(new byte[3]);
		out.close();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		// The Signature is built from a hex string, so "0102" stands for the two bytes 1 and 2.
		info.signatures = new Signature[] {new Signature(certificate)};
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.sourceDir = apk.getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * The ints are narrowed to bytes so the digest matches the signature's bytes; masking with
	 * 0xff keeps bytes above 127 at two hex digits, for example 0x9c instead of a negative value.
	 */
	private static String md5(int... certificate) throws Exception {
		byte[] bytes = new byte[certificate.length];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) certificate[i];
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	@Test
	public void addedAppIsRecordedForPaymentSafety() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		install(app, "com.example.pay", "0102");
		install(app, "com.example.bank", "0304");
		// Both services write to this store, which the test only reads.
		final AppRecordStore records = new AppRecordStore(new ContextHolder(app));

		PermissionControlTableTest.deliver(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.pay")));
		Intent start = shadowOf(app).getNextStartedService();
		// the antivirus receiver starts its install scan for the same broadcast
		while (start != null && !SafePaymentInstallJudgeService.class.getName().equals(start.getComponent().getClassName())) {
			start = shadowOf(app).getNextStartedService();
		}
		assertEquals(SafePaymentInstallJudgeService.class.getName(), start.getComponent().getClassName());
		// startCommand runs without create, using flags 0 and start id 1 and the same intent the
		// receiver sent.
		Robolectric.buildService(SafePaymentInstallJudgeService.class, start).startCommand(0, 1);
		PermissionControlTableTest.waitFor(() -> records.findUserApp("com.example.pay") != null);
		// The expected value is the MD5 of the bytes 1 and 2, the certificate given for this
		// package.
		assertEquals(md5(1, 2), records.findUserApp("com.example.pay").getMd5());

		// The broadcast package's copy of the service is started directly, named with its full
		// name so it is not mistaken for the imported services-package class.
		Robolectric.buildService(com.lenovo.safecenter.broadcast.SafePaymentInstallJudgeService.class,
				new Intent().putExtra("pkgname", "com.example.bank")).startCommand(0, 1);
		PermissionControlTableTest.waitFor(() -> records.findUserApp("com.example.bank") != null);
		assertEquals(md5(3, 4), records.findUserApp("com.example.bank").getMd5());
	}
}
