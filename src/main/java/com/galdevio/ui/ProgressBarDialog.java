/*
 * A dialog that shows a progress bar with a percentage, an optional count of done over total
 * items, a title, a message and an optional button, all found by id in the inflated
 * progress_dialog layout. Callers set the total with setMax and the done count with setProgress or
 * updateProgress. Each update stores the count and queues a message to progressHandler, which
 * divides the count by the total and redraws the bar, percent text and count on the thread that
 * ran onCreate. setMessageText likewise queues its text for messageHandler. Both handlers are made
 * in onCreate, so update and message-text calls work only after the dialog has been created.
 */
package com.galdevio.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.NumberFormat;

import com.lenovo.safecenter.R;

import galdevio.reflect.ClassInstantiator;

public final class ProgressBarDialog extends AlertDialog {

	/**
	 * Shared percent formatter for the default locale: a fraction such as 0.25 is shown as 25%.
	 */
	private static final NumberFormat percentFormat;

	static {
		percentFormat = NumberFormat.getPercentInstance();
	}

	/**
	 * Done count as last passed to updateProgress; the handler divides it by maxValue.
	 */
	private double progressValue;
	private double maxValue;
	/**
	 * Extra offset in percent units, read only in step mode; updateProgress resets it to zero on
	 * every update.
	 */
	private double stepBase;
	private int stepSize;
	/**
	 * Set by disableCounts; when true, setProgress and setMax leave the count, total and percent
	 * views as the layout has them.
	 */
	private boolean hideCounts;
	private boolean stepMode;
	private Handler progressHandler;
	private ProgressBar progressBar;
	private TextView countText;
	private TextView totalText;
	private TextView titleView;
	private Handler messageHandler;
	private TextView messageView;
	private TextView percentView;
	private String message;
	private Context context;

	public ProgressBarDialog(Context context) {
		super(context);
		stepMode = false;
		hideCounts = false;
		progressValue = 0.0D;
		stepBase = 0.0D;
		stepSize = 1;
		this.context = context;
	}

	public final void disableCounts() {
		hideCounts = true;
	}

	/**
	 * GONE (8) hides the button so that it also takes no layout space.
	 */
	public final void hideButton() {
		findViewById(R.id.button_panel);
		View button = findViewById(R.id.dialog_button);
		button.setVisibility(8);
	}

	public final void hideHeader() {
		View head = findViewById(R.id.dialog_header);
		head.setVisibility(8);
	}

	public final void setTitle(int message) {
		titleView = (TextView) findViewById(R.id.dialog_title);
		titleView.setText(message);
	}

	public final void setTitle(CharSequence message) {
		titleView = (TextView) findViewById(R.id.dialog_title);
		titleView.setText(message);
	}

	public final void setMessage(CharSequence message) {
		messageView = (TextView) findViewById(R.id.dialog_message);
		messageView.setText(message);
	}

	public final void setMessageRes(int message) {
		messageView = (TextView) findViewById(R.id.dialog_message);
		messageView.setText(message);
	}

	/**
	 * Sets the bar straight to the raw value, then updateProgress queues a redraw that replaces it
	 * with the value as a percentage of maxValue, so 15 of 60 becomes 25. This method shows the
	 * count view and hides the percent view.
	 */
	public final void setProgress(int value) {

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.setProgress(value);
		progressBar.setSecondaryProgress(value);
		updateProgress(value);

		if (!hideCounts) {
			TextView titleIcon = (TextView) findViewById(R.id.progress_icon);
			titleIcon.setVisibility(View.VISIBLE);

			countText = (TextView) findViewById(R.id.progress_count);
			countText.setVisibility(0);
			countText.setText(String.valueOf(value));

			percentView = (TextView) findViewById(R.id.progress_percent);
			percentView.setVisibility(8);
			percentView.setText(String.valueOf(value));
		}
	}

	/**
	 * Call this before showing progress, because maxValue is the divisor for every percentage the
	 * handler computes.
	 */
	public final void setMax(int value) {
		if (!hideCounts) {
			totalText = (TextView) findViewById(R.id.progress_max);
			totalText.setVisibility(0);
			totalText.setText(String.valueOf(value));
		}

		maxValue = (double) value;
	}

	public final void setButtonListener(android.view.View.OnClickListener listener) {
		findViewById(R.id.button_panel);
		View button = findViewById(R.id.dialog_button);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(listener);
	}

	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Runs on the thread that ran onCreate; every view change caused by a progress call passes
		// through here.
		progressHandler = new Handler() {
			public final void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (stepMode) {
					double cur = progressValue / maxValue;
					double next = progressValue + 1.0D / maxValue;
					double step = stepBase / 100D;

					if (step >= next) {
						progressBar.setProgress((int) (100D * next));
						progressBar.setSecondaryProgress((int) (100D * next));
						percentView.setText(String.valueOf(ProgressBarDialog.percentFormat.format(next)));
					} else {
						progressBar.setProgress((int) stepBase + (int) (100D * cur));
						progressBar.setSecondaryProgress((int) stepBase + (int) (100D * cur));
						percentView.setText(String.valueOf(ProgressBarDialog.percentFormat.format(step + cur)));
					}
				} else {
					// Fraction done: 15 of 60 gives 0.25, drawn as 25 on the bar and shown as 25%.
					double value = progressValue / maxValue;

					// A zero count still shows a small start: 5% when the total is under 20, 2%
					// from 20 to 49, and 1% otherwise, so 0 of 30 shows 2%.
					if (progressValue == 0.0D) {
						if (maxValue < 20D) {
							value = 0.050000000000000003D;
						} else if (maxValue >= 20D && maxValue < 50D) {
							value = 0.02D;
						} else {
							value = 0.01D;
						}
					}
					// Bar units are percent, so the fraction is multiplied by 100 and truncated.
					progressBar.setProgress((int) (100D * value));
					progressBar.setSecondaryProgress((int) (100D * value));
					percentView.setText(String.valueOf(ProgressBarDialog.percentFormat.format(value)));
				}

				countText.setText(String.valueOf((int) progressValue));

				// Expects the progress drawable to be a layer list whose third layer (index 2) is
				// an animation; any other drawable makes these casts throw.
				LayerDrawable background = (LayerDrawable) progressBar.getProgressDrawable();
				AnimationDrawable animation = (AnimationDrawable) background.getDrawable(2);
				animation.start();
			}

		};

		// Lets setMessageText be called from any thread, because the text is applied on the thread
		// that ran onCreate.
		messageHandler = new Handler() {
			public final void handleMessage(Message msg) {
				super.handleMessage(msg);

				messageView.setText(message);
			}
		};

		View view = inflater.inflate(R.layout.progress_dialog, null);

		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		countText = (TextView) view.findViewById(R.id.progress_count);
		percentView = (TextView) view.findViewById(R.id.progress_percent);
		titleView = (TextView) findViewById(R.id.dialog_title);

		// This only queues a message, so the first redraw runs after onCreate returns and
		// setContentView has attached the views fetched above.
		requestUpdate();
		setContentView(view);
		/* keep the dialog open on touches outside it, where the window supports it */
		try {
			ClassInstantiator instantiator = new ClassInstantiator(Window.class, getWindow());

			Method setCloseOnTouchOutside = instantiator.getMethod("setCloseOnTouchOutside", boolean.class);
			if (setCloseOnTouchOutside != null)
				instantiator.invoke(setCloseOnTouchOutside, Boolean.valueOf(false));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

	}

	private void requestUpdate() {
		progressHandler.sendEmptyMessage(0);
	}

	/**
	 * Resets the step offset, stores the count and queues a redraw. It needs onCreate to have run
	 * first, since progressHandler is made there.
	 */
	public final void updateProgress(int value) {
		stepBase = 0.0D;
		progressValue = (double) value;
		requestUpdate();
	}

	/**
	 * The text is stored before the message is queued, and the handler reads the field when it
	 * runs, so if several calls come in before then, only the last text is shown.
	 */
	public final void setMessageText(String text) {
		message = text;
		messageHandler.sendEmptyMessage(0);
	}

	/**
	 * Back returns false without reaching the default handling, so it does not cancel the dialog;
	 * every other key goes to AlertDialog as usual.
	 */
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("ProgressBarDialog", "------keyCode = " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		else
			return super.onKeyDown(keyCode, event);
	}
}
