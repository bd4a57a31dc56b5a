/*
 * Shows a throughput readout, a network status icon and a quota progress bar, plus a dialog panel
 * and a prompt inflated on demand. Refreshing runs on handler messages. startRefresh sends 1,
 * which draws a rate and sends 0. Message 0 samples the byte counters and posts refreshRunnable 3
 * s later, which samples again, draws the rate and sends 0 again, repeating until stopRefresh
 * removes both. toggleDialog opens the panel and starts a PollThread that sends message 3 after 2
 * s without a new toggle; polling, lastActiveTime and pollThread are static and shared with it.
 */
package com.lenovo.safecenter.net.flowwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.safecenter.utils.ActivityTracker;

import java.text.DecimalFormat;

import zenderen.modulelib.netmonitor.NetMonitorManager;
import zenderen.modulelib.netstatus.NetStatusPrefs;
import zenderen.modulelib.sim.SimcardInfo;
import com.lenovo.safecenter.R;

public class FlowView extends FrameLayout {

	private FrameLayout dialogPanel;
	private FrameLayout iconPanel;
	private ViewStub dialogStub;
	private ProgressBar progressBar;
	private ImageView statusIcon;
	private TextView rateText;

	private ImageView iconView;

	/**
	 * When false, PollThread stops at its next check.
	 */
	static boolean polling = true;

	/**
	 * Time of the last dialog activity in milliseconds; PollThread closes the panel more than 2 s
	 * after it.
	 */
	static long lastActiveTime;

	private Context context;

	/**
	 * The icon shown before the dialog icon replaced it; the closing paths and message 3 put it
	 * back.
	 */
	private Drawable savedIcon;

	Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// previousBytes is sampled here and currentBytes 3 s later in refreshRunnable, so
				// their difference covers one period.
				previousBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
				postDelayed(refreshRunnable, 3000);
				break;
			case 1:
				// Draws from whatever samples are held, so the readout is "0B/S" before any
				// sampling.
				rateText.setText(computeRate());
				handler.sendEmptyMessage(0);
				break;
			case 3:
				if (dialogPanel.getVisibility() == View.VISIBLE) {
					dialogPanel.setVisibility(View.GONE);
				}
				statusIcon.setImageDrawable(savedIcon);
				break;
			}
		}
	};

	Runnable refreshRunnable = new Runnable() {
		@Override
		public final void run() {
			currentBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
			String rate = computeRate();
			rateText.setText(rate);
			handler.sendEmptyMessage(0);
		}
	};

	/**
	 * Turns the last 3 s byte delta into a per-second string, updating the progress bar from the
	 * first SIM's quota percentage as a side effect. A unit applies only when speed is strictly
	 * above 1024^n, and values are rounded to whole numbers. A delta of 6291456 gives 2097152 B/s,
	 * above 1048576, so "2M/S"; exactly 1024 B/s stays "1024B/S"; a zero or negative delta reads
	 * "0B/S".
	 */
	private String computeRate() {
		long speed = 0;
		long bytes = currentBytes - previousBytes;
		// bytes were sampled over 3 seconds
		if (bytes > 0) {
			speed = bytes / 3;
		}
		
		NetMonitorManager manager = NetMonitorManager.getInstance();
		SimcardInfo simcard = manager.getFirstSimcard(context);
		long totalUsage = manager.getTrafficStats(context, simcard).getProgressPercent(context);
		// The bar is only full or empty: 100 once usage reaches 100 percent of the quota, otherwise 0.
		if (totalUsage >=  (long)100) {
			progressBar.setProgress(100);
		} else {
			progressBar.setProgress(0);
		}

		DecimalFormat df = new DecimalFormat("0");
		String speedStr;
		if (speed > Math.pow(1024, 4)) {
			speedStr = df.format(speed / 1024f / 1024f / 1024f / 1024f) + "T";
		} else if (speed > Math.pow(1024, 3)) {
			speedStr = df.format(speed / 1024f / 1024f / 1024f) + "G";
		} else if (speed > (Math.pow(1024, 2))) {
			speedStr = df.format(speed / 1024f / 1024f) + "M";
		} else if (speed > 1024) {
			speedStr = df.format(speed / 1024f) + "K";
		} else {
			speedStr = speed + "B";
		}
		speedStr = speedStr + "/S";
		return speedStr;
	}

	private long previousBytes;
	private long currentBytes;

	public FlowView(Context context2) {
		super(context2);
		context = context2;

		// Inflates the layout into this view, so the lookups below search its children.
		inflate(context, R.layout.flow_window, this);
		rateText = (TextView) findViewById(R.id.flow_text);
		iconView = (ImageView) findViewById(R.id.flow_icon);
		dialogStub = (ViewStub) findViewById(R.id.dialog_stub);
		dialogPanel = (FrameLayout) findViewById(R.id.dialog_panel);
		iconPanel = (FrameLayout) findViewById(R.id.icon_panel);
		statusIcon = (ImageView) findViewById(R.id.status_icon);
		progressBar = (ProgressBar) findViewById(R.id.flow_window_progress);
		iconView.setOnClickListener(new ShowDialogListener());

	}

	public final void setStatusIcon(int type) {
		if (type == ConnectivityManager.TYPE_WIFI) {
			statusIcon.setImageResource(R.drawable.flow_status_wifi);
		} else {
			statusIcon.setImageResource(R.drawable.flow_status_mobile);
		}
	}

	public final void startRefresh() {
		handler.sendEmptyMessage(1);
	}

	public final void stopRefresh() {
		// Both the pending message 0 and the posted runnable must be removed, because each one
		// schedules the other.
		handler.removeMessages(0);
		handler.removeCallbacks(refreshRunnable);
	}

	static Thread pollThread;

	public final void hideDialog() {
		// 0 and 8 are View.VISIBLE and View.GONE; this acts only while the prompt stub is visible,
		// and it brings the icon panel back.
		if (dialogStub.getVisibility() == 0) {
			dialogStub.setVisibility(8);
			iconPanel.setVisibility(0);
			dialogPanel.setVisibility(8);
		}
	}

	public final void toggleDialog() {
		if (dialogPanel.getVisibility() == View.VISIBLE) {
			statusIcon.setImageDrawable(savedIcon);
			dialogPanel.setVisibility(View.GONE);
		} else {
			savedIcon = statusIcon.getDrawable();
			statusIcon.setImageResource(R.drawable.flow_status_dialog);
			dialogPanel.setVisibility(View.VISIBLE);

			// Only one PollThread runs at a time; a toggle while it is alive moves lastActiveTime
			// forward instead, extending the 2 s window.
			if (pollThread == null) {
				pollThread = new PollThread(FlowView.this);
				pollThread.start();
			} else {
				FlowView.lastActiveTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Handles clicks on the icon image: it swaps the icon panel for the prompt, fills in the text
	 * and wires the two buttons.
	 */
	private final class ShowDialogListener implements OnClickListener {
		private ShowDialogListener() {
		}

		@Override
		public final void onClick(View v) {
			iconPanel.setVisibility(View.GONE);
			// Making the stub visible inflates it, so the prompt's views exist for the lookups
			// that follow.
			dialogStub.setVisibility(View.VISIBLE);
			TextView text_float_dialog_msg = (TextView) findViewById(R.id.text_float_dialog_msg);
			final CheckBox float_checkbox = (CheckBox) findViewById(R.id.float_checkbox);
			final Button float_btn_left = (Button) findViewById(R.id.float_btn_left);
			final Button float_btn_right = (Button) findViewById(R.id.float_btn_right);

			text_float_dialog_msg.setText(context.getResources().getString(R.string.fw_dialog_msg));
			float_checkbox.setVisibility(View.GONE);
			float_btn_left.setText(getResources().getString(R.string.hc_close));
			float_btn_right.setText(getResources().getString(R.string.float_btn_right_text));

			float_btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {

					// Closes everything and broadcasts the visibility change with value 8
					// (View.GONE). It then turns the net status setting off, notifies the tracker
					// and broadcasts a flow refresh.
					dialogStub.setVisibility(8);
					dialogPanel.setVisibility(8);
					iconPanel.setVisibility(0);
					Intent intent = new Intent("com.lenovo.safecenter.FLOW_VISIBILITY");
					intent.putExtra("com.lenovo.safecenter.FLOW_VISIBILITY.VISIBILITY", 8);
					context.sendBroadcast(intent);
					NetStatusPrefs.setNetStatus(context, false);
					ActivityTracker.onFlowDialogDismissed(context);
					Intent i = new Intent();
					i.setAction("com.lenovo.safecenter.flowrefresh");
					context.sendBroadcast(i);
				}
			});

			float_btn_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					// Closes the prompt and sets the status icon for the current network type, or
					// restores the saved icon when offline.
					hideDialog();
					ConnectivityManager conectivityManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					if (conectivityManager.getActiveNetworkInfo() != null
							&& conectivityManager.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED) {
						int type = conectivityManager.getActiveNetworkInfo().getType();
						setStatusIcon(type);
					} else {
						statusIcon.setImageDrawable(savedIcon);
					}

					ActivityTracker.onFlowDialogDismissed(context);

				}
			});
		}
	}

}
