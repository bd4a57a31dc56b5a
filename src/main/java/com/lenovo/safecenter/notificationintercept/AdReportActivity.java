/*
 * Lists user apps so one can be reported for showing ads. A background thread loads the list
 * through dataManager and posts message 0, which hides the progress bar and attaches
 * ReportAdapter. Each row's button opens a dialog with two checkboxes, and the stored report count
 * records which kinds were already reported. Submitting updates the in-memory bean at once,
 * refreshes the list through message 1, and runs the controller's report call on its own thread.
 */
package com.lenovo.safecenter.notificationintercept;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.notificationintercept.data.model.AdAppInfo;
import com.lenovo.safecenter.utils.ActivityTracker;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class AdReportActivity extends AdBaseActivity {

	private PackageManager packageManager;
	private ListView listView;
	private ReportAdapter adapter;
	private ProgressBar progressBar;
	private LayoutInflater inflater;
	
	/**
	 * Shared by the loader thread, the adapter and the dialog. Dialog positions index into it, so
	 * after the loader replaces it once it is only edited in place.
	 */
	List<AdAppInfo> reportList = new ArrayList<AdAppInfo>();

	/**
	 * Both codes are posted after reportList changes: 0 after the initial load, 1 after a submit
	 * edits a bean.
	 */
	Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showReportList();
				break;
			case 1:
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.report_and_feedback_layout);
		setTitleText(getString(R.string.title_report));
		packageManager = getPackageManager();
		listView = (ListView) findViewById(R.id.report_list);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Loading runs off the main thread, and the list reaches the UI only through message 0, so
		// no adapter exists until then.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<AdAppInfo> temp = dataManager.getUserAppItems();
				reportList = temp;
				handler.sendEmptyMessage(0);
			}
		}).start();
		// Hides the base class's empty-state texts, including the no-root message it may have just
		// shown.
		mEmptyText.setVisibility(View.GONE);
		sEmptyText.setVisibility(View.GONE);

	}

	protected final void showReportList() {
		progressBar.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		adapter = new ReportAdapter();
		listView.setAdapter(adapter);
	}

	final class ReportAdapter extends BaseAdapter {
		@Override
		public final int getCount() {
			return reportList.size();
		}

		@Override
		public final Object getItem(int arg0) {
			return reportList.get(arg0);
		}

		@Override
		public final long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			ReportViewHolder holder = null;
			// View-holder reuse: a new row is inflated and its child views cached in the tag, and
			// a recycled row reuses them. Every field below must therefore be set on each call.
			if (convertView == null) {
				holder = new ReportViewHolder();
				convertView = inflater.inflate(R.layout.rnf_item_layout,
						null);
				holder.setIcon((ImageView) convertView.findViewById(R.id.report_app_icon));
				holder.setLabel((TextView) convertView.findViewById(R.id.report_app_label));
				holder.setReportButton((Button) convertView.findViewById(R.id.report_opt));
				holder.setSummary((TextView) convertView.findViewById(R.id.report_app_summary));
				convertView.setTag(holder);
			} else {
				holder = (ReportViewHolder) convertView.getTag();
			}
			AdAppInfo reportBean = reportList.get(position);
			if (reportBean != null) {
				holder.getIcon().setImageDrawable(reportBean.getIcon());
				holder.getLabel().setText(reportBean.getLabel());
				TextView textView = holder.getSummary();
				String summaryString;
				// The count encodes what was reported: 1 for A only, 2 for B only, 3 for both.
				// Only 3 disables the button, since nothing is left to report.
				if(reportBean.getReportCount() != 0){
				    switch (reportBean.getReportCount()) {
                    case 3:
                        summaryString = getString(R.string.report_summary_c);
                        holder.getReportButton().setEnabled(false);
                        break;
                    case 2:
                        summaryString = getString(R.string.report_summary_b);
                        holder.getReportButton().setEnabled(true);
                        break;
                    case 1:
                        summaryString = getString(R.string.report_summary_a);
                        holder.getReportButton().setEnabled(true);
                        break;

                    default:
                        summaryString = null;
                        break;
                    }
                    textView.setText(summaryString);
				}else{
				    textView.setText("");
				    holder.getReportButton().setEnabled(true);
				}
				// A fresh listener is set on each bind so that the captured position matches the
				// row now shown.
				holder.getReportButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showReportDialog(position);
					}
				});
			}
			return convertView;
		}
	}

	final class ReportViewHolder {
		private ImageView icon;
		private TextView label;
		private TextView summary;
		private Button reportButton;

		public final Button getReportButton() {
			return reportButton;
		}

		public final void setReportButton(Button reportOpt) {
			this.reportButton = reportOpt;
		}

		public final ImageView getIcon() {
			return icon;
		}

		public final void setIcon(ImageView appIcon) {
			this.icon = appIcon;
		}

		public final TextView getLabel() {
			return label;
		}

		public final void setLabel(TextView appLabel) {
			this.label = appLabel;
		}

		public final TextView getSummary() {
			return summary;
		}

		public final void setSummary(TextView appSummary) {
			this.summary = appSummary;
		}
	}

	protected final void showReportDialog(final int id) {
		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
		View view = inflater.inflate(R.layout.report_and_feedback_dialog,
				null);
		AdAppInfo reportBean = reportList.get(id);
		final CheckBox checkboxA = (CheckBox) view.findViewById(R.id.report_cb_a);
		final CheckBox checkboxB = (CheckBox) view.findViewById(R.id.report_cb_b);
		final TextView cancelText = (TextView) view.findViewById(R.id.report_dialog_cancel);
		final TextView submitText = (TextView) view.findViewById(R.id.report_dialog_submit);
		ImageView iconA = (ImageView) view.findViewById(R.id.report_icon_a);
		ImageView iconB = (ImageView) view.findViewById(R.id.report_icon_b);
		// Submit starts disabled, and only a checkbox change can enable it, so an unchanged dialog
		// cannot submit.
		submitText.setEnabled(false);
		submitText.setClickable(false);
		int tag = reportBean.getReportCount();
		// Kinds already reported are pre-checked and locked; for example, count 1 checks and
		// disables A and shows icon B. This happens before the listeners are attached, so
		// pre-checking does not enable submit.
		if (tag != 0) {
			switch (reportBean.getReportCount()) {
			case 1:
				iconB.setVisibility(View.VISIBLE);
				checkboxA.setChecked(true);
				checkboxA.setEnabled(false);
				break;
			case 2:
				iconA.setVisibility(View.VISIBLE);
				checkboxB.setChecked(true);
				checkboxB.setEnabled(false);
				break;
			case 3:
				iconA.setVisibility(View.VISIBLE);
				iconB.setVisibility(View.VISIBLE);
				checkboxB.setChecked(true);
				checkboxB.setEnabled(false);
				checkboxA.setChecked(true);
				checkboxA.setEnabled(false);
				break;
			}
		}
		checkboxB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(arg1){
					submitText.setClickable(true);
					submitText.setEnabled(true);
				}else{
					// Unchecking B disables submit unless A is checked and still editable, meaning
					// a new A choice remains. An A locked by an earlier report does not count.
					if(!(checkboxA.isEnabled() && checkboxA.isChecked())){
						submitText.setClickable(false);
						submitText.setEnabled(false);
					}
				}
			}
		});
		checkboxA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(arg1){
				    submitText.setClickable(true);
					submitText.setEnabled(true);
				}else{
				    // Same rule as for B, with the roles of the two boxes swapped.
				    if(!(checkboxB.isEnabled() && checkboxB.isChecked())){
	                    submitText.setClickable(false);
	                    submitText.setEnabled(false);
	                }
				}
			}
		});
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		final String packageName = reportBean.getPackageName();
		// Read before the submit handler sets reported to 1 below, so the controller receives the
		// earlier value.
		final int reported = reportBean.getReported();
		submitText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Toast.makeText(AdReportActivity.this, getString(R.string.toast_report_dialog_submitText), Toast.LENGTH_LONG).show();
				// Maps the checked boxes to a type and a count: both give type 0 and count 3, B
				// only gives 1 and 2, and A only gives 2 and 1. A locked box counts as checked, so
				// an earlier A (count 1) plus a new B yields count 3.
				int adType = -1;
				int reportCount = 0;
				if (checkboxB.isChecked() && checkboxA.isChecked()) {
					adType = 0;
					reportCount = 3;
				} else if (checkboxB.isChecked()) {
					adType = 1;
					reportCount = 2;
				} else if (checkboxA.isChecked()) {
					adType = 2;
					reportCount = 1;
				}
				final int adType_ = adType;
				AdAppInfo bean = reportList.get(id);
				bean.setAdType(adType);
				bean.setReportCount(reportCount);
				// The bean is updated and the row refreshed through message 1 without waiting for
				// the controller call, so the list shows the report immediately.
				bean.setReported(1);
				reportList.set(id, bean);
				handler.sendEmptyMessage(1);
				// reportAd runs on a separate thread so the click handler returns without waiting
				// for it.
				new Thread() {

					@Override
					public void run() {
						dataManager.reportAd(packageName,
								adType_, reported);
					}
				}.start();
			}
		});
		dialog.setContentView(view);
		// Touches outside the dialog do not dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// Stretches the dialog to full width, centred on screen.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.trackResume(this);
	}

	@Override
	protected void onPause() {
		ActivityTracker.trackPause(this);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
	}

}
