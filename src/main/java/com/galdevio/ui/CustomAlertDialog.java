/*
 * Builds a themed dialog from the custom_dialog layout through a fluent Builder: setters store
 * texts and listeners, and create inflates the layout, fills the title, shows or hides each of the
 * three buttons and places either the message or a custom content view. Button clicks forward to
 * the stored DialogInterface listener with the dialog and the matching AlertDialog button
 * constant. Nothing here dismisses the dialog, so listeners must close it themselves.
 */
package com.galdevio.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.safecenter.R;

public final class CustomAlertDialog extends Dialog {
	private Context context;

	public CustomAlertDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public static final class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private String neutralText;
		private android.content.DialogInterface.OnClickListener positiveListener;
		private android.content.DialogInterface.OnClickListener negativeListener;
		private android.content.DialogInterface.OnClickListener neutralListener;
		private View contentView;

		public Builder(Context context) {
			this.context = context;
		}

		public final Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public final Builder setTitle(int title) {
			// The resource must be plain text: getText returns a CharSequence, and the cast to
			// String throws ClassCastException for styled text. The same holds for the button
			// setters below.
			this.title = (String) context.getText(title);
			return this;
		}

		public final Builder setPositiveButton(int positiveButtonText,
				android.content.DialogInterface.OnClickListener listener) {
			this.positiveText = (String) context.getText(positiveButtonText);
			this.positiveListener = listener;
			return this;
		}

		public final Builder setNegativeButton(int negativeButtonText,
				android.content.DialogInterface.OnClickListener listener) {
			this.negativeText = (String) context.getText(negativeButtonText);
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Each call creates a new dialog and inflates a new layout, so one Builder can produce
		 * several independent dialogs.
		 */
		public final CustomAlertDialog create() {
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService("layout_inflater");
			final CustomAlertDialog dialog = new CustomAlertDialog(context,
					R.style.CustomDialog);
			View layout = inflater.inflate(R.layout.custom_dialog,
					null);
			dialog.addContentView(layout, new android.view.ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
			// A button is shown only when its text was set. Text without a listener gives a
			// visible button that does nothing when clicked.
			if (positiveText != null) {
				((Button) layout.findViewById(R.id.dialog_positive))
						.setText(positiveText);
				if (positiveListener != null) {
					((Button) layout.findViewById(R.id.dialog_positive))
							.setOnClickListener(new android.view.View.OnClickListener() {
								public final void onClick(View v) {
									// Passes the dialog itself and BUTTON_POSITIVE, following the
									// DialogInterface.OnClickListener signature.
									positiveListener.onClick(
													dialog,
													AlertDialog.BUTTON_POSITIVE);
								}
							});
				}
			}else{
				layout.findViewById(R.id.dialog_positive).setVisibility(View.GONE);
			}
			if (negativeText != null) {
				((Button) layout.findViewById(R.id.dialog_negative))
						.setText(negativeText);
				if (negativeListener != null) {
					((Button) layout.findViewById(R.id.dialog_negative))
							.setOnClickListener(new android.view.View.OnClickListener() {
								public final void onClick(View v) {
									negativeListener.onClick(
													dialog,
													AlertDialog.BUTTON_NEGATIVE);
								}
							});
				}
			}else{
				layout.findViewById(R.id.dialog_negative).setVisibility(View.GONE);
			}
			// Same rule as the other buttons: with no text, the neutral button is set to GONE so
			// it takes no space.
			if (neutralText != null) {
				((Button) layout.findViewById(R.id.dialog_neutral))
						.setText(neutralText);
				if (neutralListener != null) {
					((Button) layout.findViewById(R.id.dialog_neutral))
							.setOnClickListener(new android.view.View.OnClickListener() {
								public final void onClick(View v) {
									neutralListener.onClick(
													dialog,
													AlertDialog.BUTTON_NEUTRAL);
								}
							});
				}
			}else{
				layout.findViewById(R.id.dialog_neutral).setVisibility(View.GONE);
			}
			// The message takes precedence, and contentView is ignored while a message is set.
			// With neither set, the layout's default content is left as it is.
			if (message != null) {
				((TextView) layout.findViewById(R.id.dialog_message))
						.setText(message);
			} else if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.dialog_content)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.dialog_content)).addView(contentView,
						new android.view.ViewGroup.LayoutParams(
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
