/*
 * Shows a checkable list of APK files, tracks the byte total of the checked ones, and deletes the
 * checked files after a confirmation dialog. initialize() must run first: it inflates the layout,
 * wires the delete button and creates the Handler used later. setInstalledList() then installs the
 * adapter, sets up the size TextSwitcher and sets loaded, which the select methods check.
 * addItem() and addItems() merge newly found APKs, handing each replaced same-package entry to the
 * listener through the Handler. The selectedSize field is shared by every click and touch path,
 * and each path must keep it equal to the sum of the checked items' sizes.
 */
package com.lenovo.optimizer.page;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import galdevio.app.GaldevioActivity;
import galdevio.text.ColoredText;

import zenderen.modulelibs.resources.ApkInfo;
import zenderen.modulelibs.resources.ApkInfoManager;

import com.galdevio.ui.AbsViewHelper;
import com.galdevio.ui.CustomAlertDialog;
import com.lenovo.optimizer.adapter.ApkAdapter;
import com.lenovo.safecenter.R;

public final class InstalledAppPage extends AbsViewHelper {
	GaldevioActivity activity;
	ApkAdapter installedAdapter = null;
	/**
	 * Set only by setInstalledList(); selectByType() and selectDuplicateApks() do nothing until it
	 * is true.
	 */
	private boolean loaded;
	private AppMgrNotInstallPage.ItemListener listener = null;
	/**
	 * Stays null until setInstalledList() runs, so every path that sets its text depends on that
	 * call having happened first.
	 */
	TextSwitcher sizeSwitcher = null;
	/**
	 * Running byte total of the checked items. Item clicks adjust it by plus or minus one file
	 * size, select-all sets it to the adapter total, and updateSelectedSize() rebuilds it from
	 * scratch.
	 */
	Long selectedSize = 0L;
	/**
	 * Created in initialize(); addItem() and addItems() check it for null before posting.
	 */
	private Handler messageHandler;



	public InstalledAppPage(GaldevioActivity activity, AppMgrNotInstallPage.ItemListener listener) {
		super(activity);
		loaded = false;
		this.activity = activity;
		this.listener = listener;
		// Placeholder adapter with no list; setInstalledList() replaces it. Its CheckAllListener
		// looks up the all_checkbox view when constructed.
		installedAdapter = new ApkAdapter(this.activity, null, new CheckAllListener());
	}

	@Override
	public void initialize() {
		inflateLayout(R.layout.installed_apk_page);
		// 8 is View.GONE.
		findViewInRoot(R.id.hidden_bar).setVisibility(8);
		Button deleteBtn = (Button) findViewInRoot(R.id.delete_button);
		// The button label carries the checked count, starting at 0; updateDeleteButton()
		// refreshes it from the adapter's own checked counter.
		deleteBtn.setText(getHostResources().getString(R.string.delete_with_count, 0));
		deleteBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View confirmDlgBtn) {
				// countSelected() scans the items' checked flags, so an empty or null adapter
				// shows the toast and no dialog.
				if (countSelected() == 0) {
					Toast toast = Toast.makeText(getContext(), R.string.no_apk_selected, Toast.LENGTH_LONG);
					toast.show();
					return;
				}
				Log.d("AppMgrHasInstalledPage", "getDeleteConfirmDialog() start");
				CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
        builder.setTitle(R.string.delete_confirm_title)
        .setMessage(getHostResources().getString(R.string.delete_confirm_message, countSelected()))
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Log.d("AppMgrHasInstalledPage", "deleteApkFromSDCard() start");
						List<ApkInfo> delApk = new ArrayList<ApkInfo>();
						long size = 0L;
						// The scan stops at getCount(), and nothing is removed from the adapter
						// until the loop ends, so positions stay valid while iterating.
						for (int i = 0; i < installedAdapter.getCount(); i++) {
							ApkInfo item = (ApkInfo) installedAdapter.getItem(i);
							if (item.isChecked()) {
								File file = new File(item.getPath());
								Log.d("AppMgrHasInstalledPage", (new StringBuilder("delete() = ")).append(item.getPath()).toString());
								delApk.add(item);
								// The manager drops the path whether or not the file still exists;
								// only files that do exist add to the freed size.
								ApkInfoManager.getInstance().removeApk(file.getAbsolutePath());
								// Example: two checked items of 3 MB and 2 MB where the 2 MB file
								// is already gone gives delApk of 2 items but size of 3 MB.
								if (file.exists()) {
									size += item.getFileSize();
									// Drop the file's entry from the media store before deleting it
									if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 14) {
										Uri uri = Uri.parse("content://media/external/file");
										getContext().getContentResolver().delete(uri, "_data=?", new String[] { file.getAbsolutePath() });
									}
									file.delete();
									Log.d("AppMgrHasInstalledPage", "delete() end ");
								}
							}
						}

						// Each deleted entry is removed from the adapter and lowers its checked
						// counter by one, so the delete button label matches once
						// updateDeleteButton() runs.
						Iterator<ApkInfo> iterator = delApk.iterator();
						while (iterator.hasNext()) {
							ApkInfo apk = iterator.next();
							installedAdapter.remove(apk);
							installedAdapter.decrementCheckedCount();
						}

						String tipStr = getHostResources().getString(R.string.delete_result, new Object[] { Integer.valueOf(delApk.size()),
								Formatter.formatFileSize(getContext(), size) });
						// Freed bytes accumulate across deletions under the apk_size key; with a
						// stored 10 MB and 3 MB freed now, 13 MB is written.
						SharedPreferences sharedpreferences = activity.getSharedPreferences("Delete_Apk_Size", Context.MODE_PRIVATE);
						Long value = Long.valueOf(sharedpreferences.getLong("apk_size", 0L));
						SharedPreferences.Editor editor = sharedpreferences.edit();
						long countL = value.longValue() + size;
						editor.putLong("apk_size", countL).commit();
						Toast.makeText(getContext(), tipStr, Toast.LENGTH_LONG).show();
						// The deleted items were the checked ones, so the selection total drops to
						// zero. This reads sizeSwitcher, which setInstalledList() creates.
						selectedSize = Long.valueOf(0L);
						sizeSwitcher.setText(Formatter.formatFileSize(getContext(), selectedSize.longValue()));
						delApk.clear();
						installedAdapter.notifyDataSetChanged();
						updateDeleteButton();
						updateEmptyView();
						Log.d("AppMgrHasInstalledPage", "deleteApkFromSDCard() end");
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				Dialog dlg = builder.create();
				dlg.show();
				Log.d("AppMgrHasInstalledPage", "getDeleteConfirmDialog() end");

			}

		});

		// The no-argument Handler binds to the looper of the thread running initialize(). Message
		// 0 carries an ApkInfo that was replaced in addItem() or addItems(), and the listener
		// receives it later on that looper.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					case 0:
						listener.onItemAction((ApkInfo)msg.obj);
						break;
				}
			}
		};
	}

	/**
	 * Marks duplicate APKs, builds a new adapter over the given list, wires item clicks, and shows
	 * either the list or the empty layout. It resets the selection total to zero.
	 */
	public void setInstalledList(ArrayList<ApkInfo> installedApks) {
		Log.i("AppMgrHasInstalledPage", "setDuplicateStatus begin");
		if (installedApks != null && !installedApks.isEmpty()) {
			// Flag every apk whose version label was already seen
			List<String> map = new ArrayList<String>();
			for (ApkInfo apk : installedApks) {
				final String pkgName = apk.getPackageName();
				if (pkgName != null) {
					Log.i("AppMgrHasInstalledPage", (new StringBuilder("setDuplicateStatus ")).append(pkgName).append("  ").append(apk.getVersionCode()).toString());
					String cname = apk.getVersionLabel();
					// The first APK with a given version label stays unflagged and only later ones
					// are flagged; with labels A, B, A only the third is marked. APKs with a null
					// package name are skipped entirely.
					if (map.contains(cname)) {
						apk.markFlagged();
					} else {
						map.add(cname);
					}
				}
			}

			map.clear();
			Log.i("AppMgrHasInstalledPage", "setDuplicateStatus end");
		}
		// A null or empty list still yields a new adapter, and loaded becomes true either way.
		installedAdapter = new ApkAdapter(activity, installedApks, new CheckAllListener());
		loaded = true;
		LinearLayout linearLayout = (LinearLayout) findViewInRoot(R.id.content_layout);
		if (linearLayout.getVisibility() == View.INVISIBLE) {
			linearLayout.setVisibility(View.VISIBLE);
		}

		ListView listView = (ListView) findViewInRoot(R.id.apk_listview);
		listView.setAdapter(installedAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int position, long l) {
				// The toggle happens first, so the new checked state decides the sign. Tapping a 4
				// MB item with a total of 0 makes it 4 MB, and tapping it again brings it back to
				// 0.
				installedAdapter.toggleChecked(position);
				if (((ApkInfo) installedAdapter.getItem(position)).isChecked()) {
					selectedSize = Long.valueOf(selectedSize.longValue() + ((ApkInfo) installedAdapter.getItem(position)).getFileSize());
				} else {
					selectedSize = Long.valueOf(selectedSize.longValue() - ((ApkInfo) installedAdapter.getItem(position)).getFileSize());
				}
				sizeSwitcher.setText(Formatter.formatFileSize(getContext(), selectedSize.longValue()));
				updateDeleteButton();

			}

		});

		final View listBar = findViewInRoot(R.id.notinstall_list_bar);
		final View bottomBar = findViewInRoot(R.id.listview_bottom_layout);
		final TextView textView = (TextView) findViewInRoot(R.id.count_title);
		TextViewFactory ViewFactory = new TextViewFactory(activity);
		// The factory is set only once; a second setFactory on the same switcher would be refused
		// by TextSwitcher.
		if (sizeSwitcher == null) {
			sizeSwitcher = (TextSwitcher) findViewInRoot(R.id.size_switcher);
			sizeSwitcher.setFactory(ViewFactory);
		}
		// The empty branch hides the list and both bars; the other branch shows them and writes
		// the item count into the title.
		if (installedAdapter == null || installedAdapter.getCount() == 0) {
			((LinearLayout) findViewInRoot(R.id.noinstall_layout)).setVisibility(View.VISIBLE);
			TextView emptyText = (TextView) findViewInRoot(R.id.empty_view_textview);
			emptyText.setText(R.string.empty_list);
			listView.setVisibility(View.GONE);
			listBar.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
		} else {
			((LinearLayout) findViewInRoot(R.id.noinstall_layout)).setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listBar.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			String titleStr = getContext().getString(R.string.apk_count_title, new Object[] { String.valueOf(installedAdapter.getCount()) });
			ColoredText coloredTitle = new ColoredText(titleStr);
			// Colour applies from character index 4 to the end of the formatted title.
			coloredTitle.applyColor(getHostResources().getColor(R.color.highlight), 4, titleStr.length());
			textView.setText(coloredTitle.build());
		}

		Animation animationIn = AnimationUtils.loadAnimation(activity, R.anim.text_switch_in);
		Animation animationOut = AnimationUtils.loadAnimation(activity, R.anim.text_switch_out);
		sizeSwitcher.setInAnimation(animationIn);
		sizeSwitcher.setOutAnimation(animationOut);
		// Any selection from before is discarded because the adapter is new.
		selectedSize = Long.valueOf(0L);
		sizeSwitcher.setText(Formatter.formatFileSize(getContext(), selectedSize.longValue()));
	}

	/**
	 * Lets the adapter process the type, then sets the checks (type 4 picks flagged items, other
	 * types clear all), then recomputes the byte total by a full scan.
	 */
	public void selectByType(int type) {
		if (loaded) {
			installedAdapter.checkVersionCount(type);
			applySelection(type);
			updateSelectedSize();
		}
	}

	/**
	 * Like selectByType(4), but the adapter is sorted by duplicate status first, so the checked
	 * items are grouped together.
	 */
	public void selectDuplicateApks() {
		if (loaded) {
			installedAdapter.checkVersionCount(4);
			installedAdapter.sortByDuplicationStatus();
			applySelection(4);
			updateSelectedSize();
		}
	}

	private void applySelection(int type) {
		// Counts newly checked items; the adapter's checked counter is overwritten with this value
		// and not added to.
		int l = 0;
		// Type 4 checks the items flagged with that type; any other type clears the selection
		if (type == 4) {
			for (int i = 0; i < installedAdapter.getCount(); i++) {
				if (((ApkInfo) installedAdapter.getItem(i)).getFlags() == type) {
					((ApkInfo) installedAdapter.getItem(i)).setChecked(true);
					l++;
				}
			}

			installedAdapter.setCheckedCount(l);
		} else {
			installedAdapter.setAllChecked(false);
		}
		// Syncs the select-all checkbox with the adapter's view of whether every item is checked.
		CheckBox checkBox = (CheckBox) findViewInRoot(R.id.all_checkbox);
		checkBox.setChecked(installedAdapter.isAllChecked());
		updateDeleteButton();
	}

	/**
	 * Full rescan that keeps selectedSize correct after bulk check changes where incremental
	 * updates were not made.
	 */
	private void updateSelectedSize() {
		selectedSize = Long.valueOf(0L);
		for (int i = 0; i < installedAdapter.getCount(); i++) {
			if (((ApkInfo) installedAdapter.getItem(i)).isChecked()) {
				selectedSize = Long.valueOf(selectedSize.longValue() + ((ApkInfo) installedAdapter.getItem(i)).getFileSize());
			}
		}

		sizeSwitcher.setText(Formatter.formatFileSize(getContext(), selectedSize.longValue()));
	}


	/**
	 * Adds one APK. If the list is non-empty, the first entry with the same package is compared by
	 * version code: status 1 if the listed one is newer, 2 if older, none if equal. It is then
	 * posted to the listener and removed. Example: listed code 5, new code 7 gives status 2, the
	 * old entry goes to the listener, and the new one is appended.
	 */
	public void addItem(ApkInfo apk) {
		if (apk != null) {
			// The empty branch re-binds the current adapter to the ListView and shows the list
			// views; the new APK is added after this branch in both cases.
			if (installedAdapter == null || installedAdapter.getCount() == 0) {
				((LinearLayout) findViewInRoot(R.id.noinstall_layout)).setVisibility(8);
				ListView listView = (ListView) findViewInRoot(R.id.apk_listview);
				listView.setAdapter(installedAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
						installedAdapter.toggleChecked(position);
						if (((ApkInfo) installedAdapter.getItem(position)).isChecked()) {
							selectedSize = Long.valueOf(selectedSize.longValue() + ((ApkInfo) installedAdapter.getItem(position)).getFileSize());
						} else {
							selectedSize = Long.valueOf(selectedSize.longValue() - ((ApkInfo) installedAdapter.getItem(position)).getFileSize());
						}
						sizeSwitcher.setText(Formatter.formatFileSize(getContext(), selectedSize.longValue()));
					}
				});
				final View listBar = findViewInRoot(R.id.notinstall_list_bar);
				final View bottomBar = findViewInRoot(R.id.listview_bottom_layout);
				final TextView textView = (TextView) findViewInRoot(R.id.count_title);
				listView.setVisibility(0);
				listBar.setVisibility(0);
				bottomBar.setVisibility(0);
				String appTxt = getContext().getString(R.string.apk_count_title, new Object[] { String.valueOf(installedAdapter.getCount()) });
				ColoredText ct = new ColoredText(appTxt);
				ct.applyColor(getHostResources().getColor(R.color.highlight), 4, appTxt.length());
				textView.setText(ct.build());
				selectedSize = Long.valueOf(0L);
				sizeSwitcher.setText(Formatter.formatFileSize(getContext(), selectedSize.longValue()));
			} else {
				// The break after the first package match means at most one old entry is replaced.
				for (int i = 0; i < installedAdapter.getCount(); i++) {
					ApkInfo localApkInfo = (ApkInfo) installedAdapter.getItem(i);
					String pkgName = localApkInfo.getPackageName();
					if (pkgName.equals(apk.getPackageName())) {
						if (localApkInfo.getVersionCode() > apk.getVersionCode()) {
							localApkInfo.setStatus(1);
						} else if (localApkInfo.getVersionCode() < apk.getVersionCode()) {
							localApkInfo.setStatus(2);
						}
						// Without a listener, the matching entry keeps its new status and stays in
						// the list next to the added APK.
						if (this.listener != null) {
							// Hand the older entry to the listener and drop it from this list
							Message msg = new Message();
							msg.obj = localApkInfo;
							msg.what = 0;
							if (messageHandler != null)
								messageHandler.sendMessage(msg);
							installedAdapter.remove(installedAdapter.findByPackage(pkgName));
							installedAdapter.notifyDataSetChanged();
						}
						break;

					}

				}

			}
			// notifyDataSetChanged() and updateEmptyView() refresh the list and the count title
			// after the add.
			installedAdapter.addApk(apk);
			installedAdapter.notifyDataSetChanged();
			updateEmptyView();
		}
	}

	/**
	 * Batch version of addItem(). Existing entries are compared only with the package and version
	 * code of the first element of the list, and then every element is appended.
	 */
	public void addItems(List<ApkInfo> list) {
		if (!list.isEmpty() && list.size() != 0) {
			if (installedAdapter == null || installedAdapter.getCount() == 0) {
				((LinearLayout) findViewInRoot(R.id.noinstall_layout)).setVisibility(8);
				ListView listView = (ListView) findViewInRoot(R.id.apk_listview);
				listView.setAdapter(installedAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterview, View view, int position, long l) {
						installedAdapter.toggleChecked(position);
						if (((ApkInfo) installedAdapter.getItem(position)).isChecked()) {
							selectedSize = Long.valueOf(selectedSize.longValue() + ((ApkInfo) installedAdapter.getItem(position)).getFileSize());
						} else {
							selectedSize = Long.valueOf(selectedSize.longValue() - ((ApkInfo) installedAdapter.getItem(position)).getFileSize());
						}
						sizeSwitcher.setText(Formatter.formatFileSize(getContext(), selectedSize.longValue()));
					}

				});
				final View listBar = findViewInRoot(R.id.notinstall_list_bar);
				final View bottomBar = findViewInRoot(R.id.listview_bottom_layout);
				final TextView textView = (TextView) findViewInRoot(R.id.count_title);
				listView.setVisibility(0);
				listBar.setVisibility(0);
				bottomBar.setVisibility(0);
				String txtStr = getContext().getString(R.string.apk_count_title, new Object[] { String.valueOf(installedAdapter.getCount()) });
				ColoredText localColoredText = new ColoredText(txtStr);
				localColoredText.applyColor(getHostResources().getColor(R.color.highlight), 4, txtStr.length());
				textView.setText(localColoredText.build());
				selectedSize = Long.valueOf(0L);
				sizeSwitcher.setText(Formatter.formatFileSize(getContext(), selectedSize.longValue()));
			} else {
				for (int i = 0; i < installedAdapter.getCount(); i++) {
					ApkInfo apkInfoLocal = (ApkInfo) installedAdapter.getItem(i);
					String pkgName = apkInfoLocal.getPackageName();
					// No break here, so the scan continues past a match and checks the rest of the
					// entries against the same package.
					if (pkgName.equals(list.get(0).getPackageName())) {
						if (apkInfoLocal.getVersionCode() > list.get(0).getVersionCode()) {
							apkInfoLocal.setStatus(1);
						} else if (apkInfoLocal.getVersionCode() < list.get(0).getVersionCode()) {
							apkInfoLocal.setStatus(2);
						}
						// With no listener, the matching entry keeps its status and is neither
						// posted nor removed.
						if (listener == null)
							continue;
						Message msg = new Message();
						msg.obj = apkInfoLocal;
						msg.what = 0;
						if (messageHandler != null)
							messageHandler.sendMessage(msg);
						installedAdapter.remove(installedAdapter.findByPackage(pkgName));
						installedAdapter.notifyDataSetChanged();
					}

				}


				// Items are appended only in this branch; in the empty branch the list's items are
				// not added to the adapter.
				for (ApkInfo item : list) {
					installedAdapter.addApk(item);
				}
			}
			installedAdapter.notifyDataSetChanged();
			updateEmptyView();
		}
	}

	/**
	 * Unchecks every item only when the tracked byte total is zero; a non-zero total leaves the
	 * checks as they are.
	 */
	public void resetSelectionIfEmpty() {
		if (selectedSize.longValue() == 0L) {
			installedAdapter.setAllChecked(false);
		}
	}

	/**
	 * Switches to the empty layout when the adapter has no items; in every case it rewrites the
	 * count title with the colour from index 4.
	 */
	void updateEmptyView() {
		if (installedAdapter == null || installedAdapter.getCount() == 0) {
			LinearLayout layout = (LinearLayout) findViewInRoot(R.id.noinstall_layout);
			ListView listView = (ListView) findViewInRoot(R.id.apk_listview);
			View listBar = findViewInRoot(R.id.notinstall_list_bar);
			View bottomBar = findViewInRoot(R.id.listview_bottom_layout);
			layout.setVisibility(0);
			TextView emptyText = (TextView) findViewInRoot(R.id.empty_view_textview);
			emptyText.setText(R.string.empty_list);
			listView.setVisibility(8);
			listBar.setVisibility(8);
			bottomBar.setVisibility(8);
		}
		TextView textView = (TextView) findViewInRoot(R.id.count_title);
		String titleStr = getContext().getString(R.string.apk_count_title, new Object[] { String.valueOf(installedAdapter.getCount()) });
		ColoredText coloredTitle = new ColoredText(titleStr);
		coloredTitle.applyColor(getHostResources().getColor(R.color.highlight), 4, titleStr.length());
		textView.setText(coloredTitle.build());
	}


	/**
	 * Counts items whose checked flag is set by scanning every position; it is independent of the
	 * adapter's checked counter that updateDeleteButton() reads.
	 */
	final int countSelected() {
		int i = 0;
		if (installedAdapter == null) {
			i = 0;
		} else {
			for (int j = 0; j < installedAdapter.getCount(); j++) {
				if (((ApkInfo) installedAdapter.getItem(j)).isChecked()) {
					i++;
				}
			}

		}
		return i;
	}
	/**
	 * The label uses the adapter's getCheckedCount(), so callers that change checks must keep that
	 * counter in step.
	 */
	final void updateDeleteButton() {
		Button deleteButton = (Button) findViewInRoot(R.id.delete_button);
		int count = installedAdapter.getCheckedCount();
		deleteButton.setText(getHostResources().getString(R.string.delete_with_count, Integer.valueOf(count)));
	}

	/**
	 * Callback for the selection and add operations; its methods mirror the public methods of the
	 * same names here.
	 */
	public static interface AppListCallback {

		public abstract void selectDuplicateApks();

		public abstract void addItem(ApkInfo localApkInfo);

		public abstract void addItems(List<ApkInfo> list);
	}

	/**
	 * Supplies each child view the size switcher animates between; each one is a top-aligned
	 * TextView in the highlight colour.
	 */
	public final class TextViewFactory implements ViewSwitcher.ViewFactory {
		private Context context;
		public TextViewFactory(Context context) {
			this.context = context;
		}
		public View makeView() {
			TextView editText = new TextView(this.context);
			editText.setGravity(Gravity.TOP);
			editText.setTextColor(getHostResources().getColor(R.color.highlight));
			return editText;
		}
	}

	/**
	 * Drives the select-all checkbox and receives single-item selection changes; it reads and
	 * writes the enclosing page's selectedSize and adapter.
	 */
	public final class CheckAllListener implements android.view.View.OnClickListener {
		private CheckBox checkAllBox = (CheckBox) findViewInRoot(R.id.all_checkbox);

		public CheckAllListener() {
			// Select-all is handled on touch instead of by the checkbox's own click toggle.
			checkAllBox.setOnTouchListener(new android.view.View.OnTouchListener() {
				private boolean touching = false;

				public boolean onTouch(View view, MotionEvent motionevent) {
					boolean flag = true;
					// Action 1 is MotionEvent.ACTION_UP. Returning true consumes the event, so the
					// checkbox does not toggle itself a second time; other actions return false
					// and reach the checkbox normally.
					if (motionevent.getAction() == 1) {
						if (touching) {
							return flag;
						}
						if (installedAdapter != null) {
							touching = true;
							boolean checked;
							// The new state is the opposite of the current one and is applied to
							// both the box and every adapter item.
							if (!checkAllBox.isChecked()) {
								checked = true;
							} else {
								checked = false;
							}
							checkAllBox.setChecked(checked);
							installedAdapter.setAllChecked(checked);
							touching = false;
							// Checking all sets the total to the adapter's total size; unchecking
							// sets it to zero. No per-item sums are involved.
							if (checked) {
								selectedSize = Long.valueOf(installedAdapter.getTotalSize());
							} else {
								selectedSize = Long.valueOf(0L);
							}
							sizeSwitcher.setText(Formatter.formatFileSize(getContext(), selectedSize.longValue()));
							updateDeleteButton();
						}
					} else {
						flag = false;
					}

					return flag;

				}
			});

		}
		/**
		 * Makes the select-all box match the adapter, for example after single items are toggled.
		 */
		public void syncCheckState() {
			if (installedAdapter != null) {
				checkAllBox.setChecked(installedAdapter.isAllChecked());
			}
		}

		/**
		 * Adds or subtracts one APK's size from the running total, then refreshes the size text
		 * and the delete button label.
		 */
		public void onSelectionChanged(boolean checked, Long apkSize) {
			if (installedAdapter != null) {
				if (checked) {
					selectedSize = Long.valueOf(selectedSize.longValue() + apkSize.longValue());
				} else {
					selectedSize = Long.valueOf(selectedSize.longValue() - apkSize.longValue());
				}
				sizeSwitcher.setText(Formatter.formatFileSize(getContext(), selectedSize.longValue()));
				updateDeleteButton();
			}
		}


		/**
		 * A click only re-syncs the select-all box.
		 */
		@Override
		public void onClick(View v) {
			syncCheckState();
		}

	}

}
