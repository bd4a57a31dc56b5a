/*
 * The builder is assembled once in the constructor. The positive button reads confirmListener only
 * when clicked, so a listener set after construction but before the click still takes effect.
 * Cancel has no listener and just closes the dialog.
 */
package com.lenovo.safecenter.cleanmanager.imagebrowser.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import com.lenovo.safecenter.R;

/**
 * Asks before photos are deleted: the (HTML) message and the size they free; the confirm button
 * calls the ConfirmListener.
 */
public final class DeleteConfirmDialog {

	public interface ConfirmListener {
		void onConfirm();
	}

	private final AlertDialog.Builder builder;
	private ConfirmListener confirmListener;

	public DeleteConfirmDialog(Context context, String htmlMessage, String size) {
		// The size fills the format resource, which is appended after a line break inside the same
		// HTML text.
		builder = new AlertDialog.Builder(context).setTitle(R.string.photo_delete_title)
				.setMessage(Html.fromHtml(htmlMessage + "<br/>" + context.getString(R.string.delete_frees_size, size)))
				.setNegativeButton(R.string.dialog_cancel, null)
				.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// With no listener set, confirm only closes the dialog.
						if (confirmListener != null) {
							confirmListener.onConfirm();
						}
					}
				});
	}

	public final void setConfirmListener(ConfirmListener listener) {
		confirmListener = listener;
	}

	public final void show() {
		builder.show();
	}
}
