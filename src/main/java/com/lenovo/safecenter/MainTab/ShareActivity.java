/*
 * Shows a grid of ways to share this app and sends a tap to the matching channel. onCreate first
 * collects every activity that answers a text/plain ACTION_SEND into shareTargets, mapping package
 * name to activity class. It then builds ShareAdapter, which reads that map to decide whether to
 * offer the two package-specific entries. Each grid cell is tagged with its label, and the item
 * click listener compares that tag with the label fields the adapter filled to choose Bluetooth,
 * email, QR code, SMS or a direct send to a package. The Bluetooth path may first ask the user to
 * turn Bluetooth on, then resumes in onActivityResult.
 */
package com.lenovo.safecenter.MainTab;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.utils.ActivityTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

public class ShareActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code for the enable-Bluetooth prompt; startBluetoothShare sends it and
	 * onActivityResult checks for it.
	 */
	private static final int REQUEST_CODE_ENABLE_BT = 1;
	private Activity activity = null;
	/**
	 * These label fields are set by ShareAdapter only for the entries it adds; a field stays null
	 * when its entry is not offered, so the click listener's equals test against it never matches.
	 */
	private String bluetoothTag = null;
	private String qrCodeTag = null;
	private String smsTag = null;
	private String emailTag = null;
	private String weixinTag = null;
	private String weiboTag = null;
	/**
	 * Package name to activity class name for every text/plain send target; when two activities in
	 * one package match, the later one replaces the earlier.
	 */
	protected Map<String, String> shareTargets = null;

	/**
	 * Only the positive button goes on to startBluetoothShare, and any exception from it is
	 * printed here rather than passed to the caller.
	 */
	private static void confirmBluetoothShare(final ShareActivity shareActivity, final Activity ctx) {
		new CustomDialog.DialogBuilder(ctx)
			.setTitle(R.string.share_bluetooth_dialog_title)
			.setMessage(R.string.share_bluetooth_dialog_message)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int which) {
					try {
						startBluetoothShare(ctx);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			})
			.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();
	}

	/**
	 * True when some activity that handles message/rfc822 sends has a package name containing
	 * "mail"; the email entry is offered only then, and sendEmail uses the same substring test to
	 * pick its target.
	 */
	private static boolean hasMailClient(Context context) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		final PackageManager pm = context.getPackageManager();
		final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo res : matches) {
			final String name = res.activityInfo.packageName;
			if (name.contains("mail")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Targets the first matching activity, in query order, whose package name contains "mail"; if
	 * none matches, the intent stays implicit and the system resolves it.
	 */
	private static void sendEmail(final ShareActivity shareActivity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		final Context context = shareActivity.activity;
		final PackageManager pm = context.getPackageManager();
		final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo res : matches) {
			final String name = res.activityInfo.packageName;
			if (name.contains("mail")) {
				intent.setClassName(name, res.activityInfo.name);
				break;
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, shareActivity.getString(R.string.share_email_subject));
		intent.putExtra(Intent.EXTRA_TEXT, shareActivity.getString(R.string.share_message));
		try {
			shareActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// cannot send message, errors
			e.printStackTrace();
		}
	}

	/**
	 * Opens a composer through the smsto: scheme with no recipient, prefilled through the sms_body
	 * extra; a missing handler is printed and otherwise ignored.
	 */
	private static void sendSms(final ShareActivity shareActivity) {
		try {
			final Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			sendIntent.putExtra("sms_body", shareActivity.getString(R.string.share_message));
			sendIntent.putExtra("exit_on_sent", true);
			shareActivity.startActivity(sendIntent);
		} catch (ActivityNotFoundException e) {
			// cannot send message, errors
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity);
		this.activity = this;
		TextView mainTitle = (TextView) findViewById(R.id.title_text);
		mainTitle.setText(R.string.share_title);
		ImageView btn_settings = (ImageView) findViewById(R.id.title_button);
		btn_settings.setVisibility(View.VISIBLE);
		btn_settings.setOnClickListener(this);

		// Collect all share target applications
		final Context ctx = activity;
		final Map<String, String> targets = new HashMap<String, String>();
		final PackageManager pm = ctx.getPackageManager();
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		for (ResolveInfo res : pm.queryIntentActivities(intent, 0)) {
			final ActivityInfo atvInfo = res.activityInfo;
			targets.put(atvInfo.packageName, atvInfo.name);
		}
		// Must be assigned before the adapter is built below, because the ShareAdapter constructor
		// reads shareTargets.
		shareTargets = targets;

		GridView gv = (GridView) findViewById(R.id.share_grid);
		gv.setAdapter(new ShareAdapter(activity));
		gv.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void onPause() {
		// Tracking is reported before super.onPause here and after super.onResume below, so it
		// brackets the time the activity is in the foreground.
		ActivityTracker.trackPause(activity);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.trackResume(activity);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_button) {
			finish();
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		// Reached after the enable prompt started by startBluetoothShare; a cancelled prompt stops
		// here, and any other result goes on to the Bluetooth send. Results for request code 0,
		// used by shareViaBluetooth, fall to default and are ignored.
		case REQUEST_CODE_ENABLE_BT:
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			try {
				shareViaBluetooth(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the app message as plain text straight to the activity recorded for the package. The
	 * assertion requires the package to be in shareTargets, which holds because the adapter offers
	 * these entries only when their package is there. A launch failure is silently ignored.
	 */
	private void shareToPackage(final String packageName) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_message));
		intent.setType("text/plain");
		Assert.assertTrue(shareTargets.containsKey(packageName));
		final String activityName = shareTargets.get(packageName);
		intent.setClassName(packageName, activityName);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// cannot find specified application
		}
	}

	/**
	 * Returns true when it had to ask the user to enable Bluetooth, so the share continues later
	 * in onActivityResult. Returns false when Bluetooth was already on and the share started right
	 * away.
	 */
	public static boolean startBluetoothShare(final Activity ctx) throws Exception {
		// Check for Bluetooth device;
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		// Check whether the local device is turn on
		if (!bt.isEnabled()) {
			Intent btIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			ctx.startActivityForResult(btIntent, REQUEST_CODE_ENABLE_BT);
			return true;
		} else {
			// start share intent
			shareViaBluetooth(ctx);
			return false;
		}
	}

	/**
	 * Sends this app's own installed package file, found at sourceDir, to a Bluetooth sender
	 * activity; any failure, including no candidate, is thrown to the caller.
	 */
	private static void shareViaBluetooth(final Activity ctx) throws Exception {
		final PackageManager pm = ctx.getPackageManager();
		try {
			final ApplicationInfo app = ctx.getApplicationInfo();
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(app.sourceDir)));
			intent.setType("*/*");

			List<ResolveInfo> resloves = pm.queryIntentActivities(intent, 0);
			Map<String, ActivityInfo> bluetoothApps = new HashMap<String, ActivityInfo>();
			// Candidates are activities whose process name contains "bluetooth"; the map is keyed
			// by process name, so a later activity in the same process replaces an earlier one.
			for (ResolveInfo res : resloves) {
				ActivityInfo ai = res.activityInfo;
				String processName = ai.applicationInfo.processName;
				if (processName.contains("bluetooth")) {
					bluetoothApps.put(processName, ai);
				}
			}

			if (bluetoothApps.size() == 0) {
				throw new ActivityNotFoundException("not bluetooth application");
			}

			// Preference order: the com.android.bluetooth process, then the second listed process
			// name, then whichever candidate the HashMap yields first, which does not follow query
			// order.
			ActivityInfo ai = bluetoothApps.get("com.android.bluetooth");
			if (ai == null) {
				ai = bluetoothApps.get("com.mediatek.bluetooth");
			}
			if (ai == null) {
				// use first found bluetooth application
				Iterator<ActivityInfo> it = bluetoothApps.values().iterator();
				if (it.hasNext()) {
					ai = it.next();
				}
			}
			
			if (ai == null) {
				throw new ActivityNotFoundException("not bluetooth application");
			}
			intent.setComponent(new ComponentName(ai.packageName, ai.name));
			ctx.startActivityForResult(intent, 0);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Falls back to the system default activity icon when the package's icon cannot be loaded, for
	 * example because the package is not installed.
	 */
	private static Drawable getAppIcon(final Context context, final String appPkg) {
		final PackageManager packageManager = context.getPackageManager();
		Drawable icon;
		try {
			icon = packageManager.getApplicationIcon(appPkg);
		} catch (Exception e) {
			icon = packageManager.getDefaultActivityIcon();
		}
		return icon;
    }

	/* User interface relative */
	private final class ShareItem {
		private String label = null;
		private Drawable icon = null;
	}

	/**
	 * Builds its entry list once. Bluetooth, QR code and SMS are always present, email is added
	 * when hasMailClient passes, and each package entry is added only when its package is in
	 * shareTargets, so there are three to six items. Building the list also sets the label fields
	 * the click listener compares against.
	 */
	private final class ShareAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<ShareItem> items = null;

		public ShareAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ShareItem item = null;
			items = new ArrayList<ShareItem>();

			item = new ShareItem();
			item.label = getString(R.string.share_bluetooth);
			item.icon = context.getResources().getDrawable(R.drawable.share_bluetooth_icon);
			bluetoothTag = getString(R.string.share_bluetooth);
			items.add(item);

			item = new ShareItem();
			item.label = getString(R.string.share_qrcode);
			item.icon = context.getResources().getDrawable(R.drawable.share_qrcode_icon);
			qrCodeTag = getString(R.string.share_qrcode);
			items.add(item);

			item = new ShareItem();
			item.label = getString(R.string.share_sms);
			item.icon = context.getResources().getDrawable(R.drawable.share_sms_icon);
			smsTag = getString(R.string.share_sms);
			items.add(item);

			if (hasMailClient(context)) {
				item = new ShareItem();
				item.label = getString(R.string.share_email);
				item.icon = getResources().getDrawable(R.drawable.share_email_icon);
				emailTag = getString(R.string.share_email);
				items.add(item);
			}

			if (shareTargets.containsKey("com.tencent.mm")) {
				item = new ShareItem();
				String label = getString(R.string.share_weixin);
				item.label = label;
				item.icon = getAppIcon(activity, "com.tencent.mm");
				weixinTag = label;
				items.add(item);
			}

			if (shareTargets.containsKey("com.sina.weibo")) {
				item = new ShareItem();
				String label = getString(R.string.share_weibo);
				item.label = label;
				item.icon = getAppIcon(activity, "com.sina.weibo");
				weiboTag = label;
				items.add(item);
			}
		}

		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell when one is given; the label is stored as the view tag, which
			// is how the click listener identifies the entry.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.share_grid_item, parent, false);
			}
			final ShareItem item = items.get(position);
			ImageView img = (ImageView) convertView.findViewById(R.id.item_icon);
			img.setImageDrawable(item.icon);
			TextView tv = (TextView) convertView.findViewById(R.id.item_label);
			tv.setText(item.label);
			convertView.setTag(item.label);
			return convertView;
		}
	}

	/**
	 * Branches are tested in order, so if two labels were equal the earlier branch would win.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			String tag = (String) v.getTag();
			if (tag.equals(bluetoothTag)) {
				confirmBluetoothShare(ShareActivity.this, activity);
			} else if(tag.equals(emailTag)) {
				sendEmail(ShareActivity.this);
			} else if (tag.equals(qrCodeTag)) {
				// The QR code entry opens ShareByQRCodeActivity.
				Intent intent = new Intent(activity, ShareByQRCodeActivity.class);
				ShareActivity.this.startActivity(intent);
			} else if (tag.equals(weiboTag)) {
				shareToPackage("com.sina.weibo");
			} else if (tag.equals(smsTag)) {
				sendSms(ShareActivity.this);
			} else if (tag.equals(weixinTag)) {
				shareToPackage("com.tencent.mm");
			}
		}
	};
}
