/*
 * Lists groups of leftover files as checkable rows and deletes the files of the checked groups on
 * a background task. getView binds each row, and its checkbox listener flips the group's checked
 * flag and calls onSelectionChanged. getCheckedCount and getFormattedTotalSize read those flags to
 * summarize the selection. cleanSelected starts CleanTask, which deletes paths, removes the
 * cleaned groups from the list under the adapter's lock and records totals. Back on the UI thread
 * it refreshes the list and calls onCleared, after which the getCleaned getters hold the results.
 */
package com.lenovo.cleanmanager.allrubbish;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lenovo.safecenter.R;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

import galdevio.text.ColoredText;
import zenderen.modulelibs.diskmgr.scan.FileUtils2;

import zenderen.modulelibs.diskmgr.RemanentGroup;

public abstract class RubbishListAdapter extends BaseAdapter {

	/**
	 * Held by reference to the constructor's list, so groups removed by CleanTask also disappear
	 * from the caller's list.
	 */
	private LinkedList<RemanentGroup> entries;
	private String cleanedSizeText;
	private long cleanedSize = 0;
	private Context context;

	private int cleanedFileCount;

	private final class CleanTask extends AsyncTask {

		@Override
		protected final Object doInBackground(Object[] params) {
			// Returns the number of files in the checked groups, or 0 when the list is empty.
			return doClean();
		}

		@Override
		protected final void onPostExecute(Object result) {
			// Runs on the UI thread, so the list is redrawn before the subclass is told the clean
			// finished.
			notifyDataSetChanged();
			onCleared();
		}

		private Integer doClean() {
			int cleanFileCnt = 0;
			long cleanSizeSum = 0;
			int cnt = RubbishListAdapter.this.getCount();
			Integer integer;
			// With an empty list the cleaned fields are not touched and keep the values from any
			// earlier run.
			if (RubbishListAdapter.this.getCount() == 0) {
				integer = 0;
			} else {
				// Same lock as getCheckedCount, getFormattedTotalSize and the binding block in
				// getView, so those never see the list halfway through removal.
				synchronized (RubbishListAdapter.this) {
					for (int i = 0; i < cnt; i++) {
						RemanentGroup rItem = RubbishListAdapter.this.getItemAt(i);
						if (rItem != null && rItem.isChecked()) {
							// Totals come from the group's own size and path count, not from what
							// the deletions below report.
							cleanSizeSum += rItem.getSize();
							cleanFileCnt += rItem.getPathCount();
							Iterator<String> iterator = rItem.getPaths().iterator();
							while (iterator.hasNext()) {
								File tmp = new File(iterator.next());
								Log.i("jdoe", "clearSelectedTrash: " + tmp.toString());
								// Plain files are deleted directly and directories recursively; a
								// path that is neither is skipped.
								if (tmp.isFile()) {
									tmp.delete();
								} else if (tmp.isDirectory()) {
									FileUtils2.deleteRecursively(tmp);
								}
							}
							// the removed entry shifts the rest of the list down by one
							RubbishListAdapter.this.entries.remove(rItem);
							// Example: with cnt 3 and the group at i 0 removed, cnt becomes 2 and
							// i becomes -1, so the next pass reads index 0, the former second
							// group.
							cnt--;
							i--;
						}
					}
				}
				// Written on the background thread and read later through getCleanedSize, getFormattedCleanedSize
				// and getCleanedFileCount.
				cleanedSize = cleanSizeSum;
				cleanedSizeText = Formatter.formatFileSize(getContext(), cleanSizeSum);
				cleanedFileCount = cleanFileCnt;
				try {
					// An interrupted 100 ms pause is only logged, and the count is still returned.
					Thread.sleep(100);
				} catch (Exception e) {
					Log.i("jdoe-remanent", "interrupted in remanentAdapter");
				}
				integer = cleanedFileCount;
			}
			return integer;
		}
	}

	public final class RubbishViewHolder {
		TextView nameView;
		TextView sizeView;
		CheckBox checkBox;
	}

	/**
	 * Called on the UI thread after a clean, once the list is refreshed.
	 */
	public abstract void onCleared();

	public abstract void onSelectionChanged();

	public RubbishListAdapter(Context context, LinkedList<RemanentGroup> list) {
		this.context = context;
		entries = list;
	}

	public final long getCleanedSize() {
		return cleanedSize;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	/**
	 * Returns null for a location at or past the end, which callers here check for.
	 */
	public final RemanentGroup getItemAt(int location) {
		RemanentGroup rItem = null;
		if (location < getCount()) {
			rItem = entries.get(location);
		}
		return rItem;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int location) {
		return location;
	}

	public final Context getContext() {
		return context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RubbishViewHolder holder;
		if (convertView == null) {
			holder = new RubbishViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.rubbish_list_item, parent, false);
			// The favorite icon is hidden on every row this adapter creates.
			convertView.findViewById(R.id.favoriteIcon).setVisibility(View.GONE);
			holder.nameView = (TextView) convertView.findViewById(R.id.rName);
			holder.sizeView = (TextView) convertView.findViewById(R.id.rPath);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.rCheckBox);
			convertView.setTag(holder);
		} else {
			holder = (RubbishViewHolder) convertView.getTag();
		}

		RemanentGroup rItem = getItemAt(position);
		if (rItem != null) {
			synchronized (this) {
				// Example: label Cache with 1.2 MB gives "Cache [1.2 MB]".
				String tmp = rItem.getLabel() + " [" + Formatter.formatFileSize(this.context, rItem.getSize()) + "]";
				ColoredText colorText = new ColoredText(tmp);
				// Colors from just after the first '[' up to length minus one, the closing
				// bracket; a '[' inside the label would move the start into the label.
				int comma = tmp.indexOf("[");
				colorText.applyColor(this.context.getResources().getColor(R.color.rubbish_size_color), comma + 1, tmp.length() - 1);
				holder.nameView.setText(colorText.build());
				holder.sizeView.setText(this.context.getString(R.string.rubbish_path_prefix) + rItem.getPath());
				// Clearing the listener first keeps a recycled row's old listener from firing on
				// setChecked and toggling another group.
				holder.checkBox.setOnCheckedChangeListener(null);
				holder.checkBox.setChecked(rItem.isChecked());
				// The listener reads the group from this tag, so it always acts on the group
				// currently bound to the row.
				holder.checkBox.setTag(rItem);
			}

			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					RemanentGroup item = (RemanentGroup) buttonView.getTag();
					// Ignores callbacks that would not change the flag, so no redundant refresh or
					// callback.
					if (item.isChecked() != isChecked) {
						item.setChecked(isChecked);
						RubbishListAdapter.this.notifyDataSetChanged();
						RubbishListAdapter.this.onSelectionChanged();
					}
				}
			});
		}

		return convertView;
	}

	public final synchronized int getCheckedCount() {
		int cnt = getCount();
		int selectedCnt = 0;
		for (int i = 0; i < cnt; i++) {
			RemanentGroup rItem = getItemAt(i);
			if (rItem != null && rItem.isChecked()) {
				selectedCnt++;
			}
		}
		return selectedCnt;
	}

	public final synchronized String getFormattedTotalSize() {
		int cnt = getCount();
		long sumSize = 0;
		for (int i = 0; i < cnt; i++) {
			RemanentGroup rItem = getItemAt(i);
			if (rItem != null && rItem.isChecked()) {
				sumSize += rItem.getSize();
			}

		}
		return Formatter.formatFileSize(this.context, sumSize);
	}

	public final void cleanSelected() {
		CleanTask mTask = new CleanTask();
		if (Build.VERSION.SDK_INT >= 11) {
			// From API 11 the thread pool executor lets this run without queueing behind other
			// AsyncTasks on the default serial executor.
			mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			mTask.execute(new Void[0]);
		}
	}

	public final String getFormattedCleanedSize() {
		// Null until a clean of a non-empty list has finished.
		return cleanedSizeText;
	}

	public final int getCleanedFileCount() {
		return cleanedFileCount;
	}

}
