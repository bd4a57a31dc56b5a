/*
 * Fills a row's icon and label from the AppDetail that the provider resolves for an app's uid. The
 * system uid and this app's own uid get a parenthesized suffix drawn in the active color. Other
 * uids show the label alone, and a null detail clears both views.
 */
package com.lenovo.safecenter.net.traffic;

import android.content.Context;
import android.os.Process;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.R;

import zenderen.modulelib.netmonitor.netstats.NetApp;

public final class UidDetailBinder<T extends NetApp> {
	public static <T extends NetApp> void bindUidDetail(UidDetailProvider provider,
			T app, View view, Context context) {
		AppDetail detail = provider.getUidDetail(app.getUid());

		int uid = app.getUid();

		ImageView iconView = (ImageView) view.findViewById(R.id.uid_detail_icon);
		TextView labelView = (TextView) view.findViewById(R.id.uid_detail_label);
		if (detail != null) {
			iconView.setImageDrawable(detail.icon);
			// The colour span covers only the suffix: for example, label "Phone" with suffix
			// "(sys)" gives "Phone(sys)", coloured from index 5 to 10.
			if (Process.SYSTEM_UID == uid) {
				String str = "("
						+ context.getString(R.string.system_app_suffix)
						+ ")";
				String all = detail.label + str;
				labelView.setText(all);
				setColoredText(labelView, all, detail.label.length(),
						all.length(),
						context.getResources().getColor(R.color.active_color));
			} else if (uid == context.getApplicationInfo().uid) {
				String str = "("
						+ context.getString(R.string.data_usage_app_name)
						+ ")";
				String all = detail.label + str;
				labelView.setText(all);
				setColoredText(labelView, all, detail.label.length(),
						all.length(),
						context.getResources().getColor(R.color.active_color));

			} else {
				labelView.setText(detail.label);
			}
		} else {
			iconView.setImageDrawable(null);
			labelView.setText(null);
		}
	}

	/**
	 * Wraps the text in a SpannableString with one foreground colour span over [start, end) and
	 * sets that as the view's text.
	 */
	private static void setColoredText(TextView view, String text,
			int start, int end, int color) {
		SpannableString spannableString = new SpannableString(text);

		spannableString.setSpan(new ForegroundColorSpan(color), start, end, 0);
		view.setText(spannableString);
	}

}
