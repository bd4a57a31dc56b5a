/*
 * Shows a draggable floating window that hosts a FlowView, placed at a position kept in default
 * shared preferences. show() adds it to the window manager only while a network is connected, and
 * hide() closes the dialog, removes the window and stops the rate refresh. A touch-down records
 * the finger's offset inside the view and sends handler message 0, which starts a PressTickThread
 * counting 200 ms ticks into pressTicks. Moves beyond a 40 px threshold reposition the window.
 * Release saves the position and sends message 1, which toggles the dialog only for a short press.
 */
package com.lenovo.safecenter.net.flowwindow;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class FlowIcon extends FrameLayout implements View.OnTouchListener {
	private static int savedX = 400;
	private static int savedY = 400;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private ConnectivityManager connectivityManager;
	private FlowView flowView;
	private float touchOffsetX;
	private float touchOffsetY;

	private Context context;
	private int[] savedPosition = new int[0];
	private float downRawX;
	private float downRawY;
	private float moveRawX;
	private float moveRawY;
	private float rawX;
	private float rawY;
	/**
	 * True from the first event of a gesture until its up event; while set, downRawX/downRawY hold
	 * that first position as the drag origin.
	 */
	private boolean dragStarted;

	/**
	 * Set by the handler on its looper thread and read by PressTickThread, which keeps counting
	 * while it is true.
	 */
	boolean pressed = false;
	int pressTicks = 0;
	/**
	 * Bound to the looper of the thread that constructs the icon, so the dialog toggle in message
	 * 1 runs there rather than on the tick thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pressed = true;
				new PressTickThread(FlowIcon.this).start();
				break;
			case 1:
				// A tick is added every 200 ms, so releasing before about 400 ms leaves pressTicks
				// at 0 or 1 and counts as a tap; the count is then reset for the next press.
				pressed = false;
				// a short press toggles the dialog
				if (pressTicks <= 1) {
					flowView.toggleDialog();
				}
				pressTicks = 0;
				break;
			}
		}
	};

	public FlowIcon(Context context2) {
		super(context2);

		context = context2;

		if (windowManager == null) {
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}

		layoutParams = new WindowManager.LayoutParams();
		savedPosition = getSavedPosition(context);
		layoutParams.x = savedX = savedPosition[0];
		layoutParams.y = savedY = savedPosition[1];
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.format = -2;
		// Top-left gravity makes x and y offsets from the screen's top-left corner, matching the
		// raw coordinates used while dragging.
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		layoutParams.x = savedX;
		layoutParams.y = savedY;

		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);

		flowView = new FlowView(getContext());
		addView(flowView);
		setOnTouchListener(this);

		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

	}

	/**
	 * Reads the window position stored under flowOptionsx/flowOptionsy; the defaults are x 0 and y
	 * at half the display height, e.g. 960 on a 1920 px tall screen.
	 */
	private static int[] getSavedPosition(Context context) {
		int[] position = new int[2];
		SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		int defaultX = 0;
		int defaultY = context.getApplicationContext().getResources().getDisplayMetrics().heightPixels / 2;
		position[0] = defaultPrefs.getInt("flowOptionsx", defaultX);
		position[1] = defaultPrefs.getInt("flowOptionsy", defaultY);
		return position;
	}

	public final void show() {
		try {
			// The network type picks the wifi or mobile status icon. Exceptions are swallowed, and
			// because startRefresh comes after addView, a failed add leaves the refresh unstarted.
			if (connectivityManager.getActiveNetworkInfo() != null
					&& connectivityManager.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED) {
				int type = connectivityManager.getActiveNetworkInfo().getType();
				flowView.setStatusIcon(type);
				windowManager.addView(FlowIcon.this, layoutParams);
				flowView.startRefresh();
			}
		} catch (Exception e) {
		}
	}

	public final void hide() {
		try {
			// The dialog is closed first; if removeView throws, stopRefresh is skipped as well.
			flowView.hideDialog();

			windowManager.removeView(FlowIcon.this);

			flowView.stopRefresh();
		} catch (Exception e) {
		}

	}

	/**
	 * Assigns one of two fixed values to the whole flags field, which replaces the flags set in
	 * the constructor. It then reapplies the params to viewFlow only while a network is connected;
	 * failures are ignored.
	 */
	public final void updateLayout(boolean refresh, View viewFlow) {
		if (refresh) {
			layoutParams.flags = 1336;
		} else {
			layoutParams.flags = 1288;
		}
		try {

			if (!(connectivityManager == null)) {
				if ((connectivityManager.getActiveNetworkInfo() != null)
						&& (connectivityManager.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED)) {
					windowManager.updateViewLayout(viewFlow, layoutParams);
				}
			}

		} catch (Exception ex) {

		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		rawX = e.getRawX();
		rawY = e.getRawY() - 25F;
		if (!dragStarted) {
			downRawX = rawX;
			downRawY = rawY;
			dragStarted = true;
		}
		// The cases are MotionEvent.ACTION_DOWN (0), ACTION_MOVE (2) and ACTION_UP (1).
		switch (e.getAction()) {
		case 0:
			touchOffsetX = e.getX();
			touchOffsetY = e.getY();
			handler.sendEmptyMessage(0);
			break;
		case 2:
			moveRawX = e.getRawX();
			moveRawY = e.getRawY();
			try {
				// only drag once the finger moved more than 40px
				if (Math.abs(downRawX - moveRawX) > 40F || Math.abs(downRawY - moveRawY) > 40F) {
					// Keeps the finger at the same offset inside the view that it had on
					// touch-down; for example, raw x 500 with offset 30 puts the window at x 470.
					layoutParams.x = (int) (rawX - touchOffsetX);
					layoutParams.y = (int) (rawY - touchOffsetY);
					windowManager.updateViewLayout(v, layoutParams);
				}

			} catch (IllegalArgumentException iae) {

			}
			break;
		case 1:
			// The final position is applied and committed synchronously, so the next FlowIcon
			// constructed starts where this one was left.
			windowManager.updateViewLayout(v, layoutParams);
			Context ctx = context;
			int x = layoutParams.x;
			int y = layoutParams.y;
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
			edit.putInt("flowOptionsx", x);
			edit.putInt("flowOptionsy", y);
			edit.commit();
			dragStarted = false;
			handler.sendEmptyMessage(1);
			break;
		}
		return true;
	}

}
