/*
 * Lists junk groups with their file counts and sizes, lets the user select groups, and deletes the
 * selected groups' files off the main thread. Icons, titles and the fixed loops of five in
 * getTotalFileCount, getFormattedTotalSize and performClean all index by position, so the list
 * must hold exactly five groups in that order. cleanSelected runs CleanTask, which records the
 * totals of checked groups, deletes their files, then removes directories emptied by the deletion
 * before onCleanFinished runs on the main thread. The recorded results are read afterwards through
 * the cleaned-size, file-count and formatted-size getters.
 */
package com.lenovo.cleanmanager.allrubbish;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import zenderen.modulelibs.diskmgr.scan.FileUtils2;

import zenderen.modulelibs.diskmgr.scan.JunkGroup;
import zenderen.modulelibs.diskmgr.scan.JunkKinds;
import com.lenovo.safecenter.R;

public abstract class TrashCategoryAdapter extends BaseAdapter {
	/**
	 * Indexed by row position, in the same order as titles and the group list.
	 */
	private final int[] icons = { R.drawable.ic_junk_group_1, R.drawable.ic_junk_group_2,
			R.drawable.ic_junk_group_3, R.drawable.ic_junk_group_4,
			R.drawable.ic_junk_group_5 };
	private final int[] titles = { R.string.junk_group_title_1, R.string.junk_group_title_2,
			R.string.junk_group_title_3, R.string.junk_group_title_4,
			R.string.junk_group_title_5 };

	private List<JunkGroup> categories = new ArrayList<JunkGroup>();

	private Context context;

	@Override
	public Object getItem(int arg0) {
		return getCategory(arg0);
	}

	public TrashCategoryAdapter(Context context, List<JunkGroup> jgList) {
		this.context = context;
		// The caller's list is used directly, replacing the empty initial list.
		categories = jgList;
	}

	public abstract void onCleanFinished();

	public abstract void onSelectionChanged();

	public final long getCleanedSize() {
		return cleanedSize;
	}

	public int getCount() {
		return categories.size();
	}

	public final JunkGroup getCategory(int category) {
		return categories.get(category);
	}

	public long getItemId(int position) {
		return position;
	}

	public final class TrashHolder {
		ImageView iconView;
		TextView titleView;
		TextView summaryView;
		CheckBox checkBox;
	}

	/**
	 * Rebinds icon, title and summary for the group at position; the checkbox is shown only when
	 * the group has files.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		TrashHolder holder;
		if (convertView == null) {
			holder = new TrashHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.junk_group_list_item, parent, false);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.item_icon);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.item_title);
			holder.summaryView = (TextView) convertView
					.findViewById(R.id.item_summary);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.junk_check);

			convertView.setTag(holder);
		} else {
			holder = (TrashHolder) convertView.getTag();
		}

		CharSequence summary;

		holder.iconView.setImageResource(icons[position]);
		holder.titleView.setText(context.getResources().getString(
				titles[position]));
		final int count = getCategory(position).getFileCount();;
		if (count > 0) {
			// Empty-directory groups show only the count; other kinds show count and formatted
			// size. Both strings are parsed as HTML.
			if(getCategory(position).getType() == JunkKinds.JunkKind.EMPTY_DIR){
				summary = Html.fromHtml(context.getResources().getString(
						R.string.empty_dir_summary, count));
			}else{
				summary = Html.fromHtml(context.getResources().getString(
						R.string.junk_group_summary,
						count, getCategory(position).getFormattedSize(context)));
			}

			holder.checkBox.setVisibility(View.VISIBLE);

			// Tag before setChecked, so a recycled row's old listener reads this group, finds no
			// change and stays silent.
			holder.checkBox.setTag(categories.get(position));
			holder.checkBox.setChecked(categories.get(position).isChecked());
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public final void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							JunkGroup toggled = (JunkGroup) buttonView.getTag();
							if (toggled.isChecked() != isChecked) {
								toggled.setChecked(isChecked);
								notifyDataSetChanged();
								onSelectionChanged();
							}
						}
					});
		} else {
			// With no files, the message embeds the group's title, and INVISIBLE hides the
			// checkbox while keeping its space in the row.
			summary = context.getResources().getString(
					R.string.junk_group_none, context.getResources()
							.getString(titles[position]));
			holder.checkBox.setVisibility(View.INVISIBLE);
		}
		holder.summaryView.setText(summary);

		return convertView;
	}

	/**
	 * Counts files of all five groups, checked or not.
	 */
	public final synchronized int getTotalFileCount() {
		int fileCounter = 0;
		for (int i = 0; i < 5; i++) {
			fileCounter += getCategory(i).getFileCount();
		}
		
		return fileCounter;
	}

	/**
	 * Sums only checked groups: a checked 10 MB group and an unchecked 2 MB group give 10 MB.
	 */
	public final synchronized String getFormattedTotalSize() {
		long size = 0;
		for (int i = 0; i < 5; i++) {
			if(getCategory(i).isChecked()){
				size += getCategory(i).getTotalSize();
			}
		}

		return Formatter.formatFileSize(context, size);
	}

	public final void cleanSelected() {
		CleanTask mTask = new CleanTask();
		// From API 11, plain execute() runs tasks one at a time on a shared serial thread; the
		// thread pool lets this task run alongside others.
		if (Build.VERSION.SDK_INT >= 11) {
			mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mTask.execute();
		}
	}
	
	/**
	 * Raw AsyncTask: the background result is the cleaned file count, which onPostExecute does not
	 * use.
	 */
	private final class CleanTask extends AsyncTask {

		@Override
		protected final Object doInBackground(final Object[] params) {
			return performClean();
		}

		@Override
		protected final void onPostExecute(Object result) {
			// Runs on the main thread after performClean returns, so the subclass can read the
			// recorded totals.
			onCleanFinished();
		}

		/**
		 * Locks this task object, a different monitor from the adapter's synchronized getters.
		 */
		private synchronized Integer performClean() {
			int cleanedFileCount = 0;
			long cleanedSize = 0;
			LinkedList<File> folder = new LinkedList<File>();
			// Totals come from the groups' recorded sizes and counts before anything is deleted.
			// Checked groups of 3 files/2 MB and 5 files/1 MB record 8 files and 3 MB; the fields
			// are rewritten each pass and hold the full sums after the last.
			for (int i = 0; i < 5; i++) {
				if(getCategory(i).isChecked()){
					cleanedSize += getCategory(i).getTotalSize();
					cleanedFileCount += getCategory(i).getFileCount();
				}
				TrashCategoryAdapter.this.cleanedSize = cleanedSize;
				formattedSize = Formatter.formatFileSize(context, cleanedSize);
				TrashCategoryAdapter.this.cleanedFileCount = cleanedFileCount;
			}
			
			for (int i = 0; i < 5; i++) {
				if(getCategory(i).isChecked()){
					List<File> list = getCategory(i).getFiles();
					for (int j = 0; j < list.size(); j++) {
						File jf = list.get(j);
						if (jf != null) {
							Log.i("TrashClean", "clearSelectedTrash: "
									+ jf.getAbsolutePath() +" FileList.size()= " + list.size());
							// The parent is taken before deletion so it can be checked for
							// emptiness afterwards.
							File parent = jf.getParentFile();
							// Files are deleted directly, directories together with all their
							// contents.
							if (jf.isFile()) {
								jf.delete();
							} else {
								FileUtils2.deleteRecursively(jf);
							}
							//collect empty parents to remove recursively
							if (parent != null) {
								// A parent left empty is queued for removal unless its path looks
								// like a lost-and-found location.
								if (FileUtils2.isEmptyDirectory(parent)
										&& !comeFromSystemLostPlace(parent)) {
									folder.add(parent);
								}
							}
						}
					}
				}
			}
			removeEmptyParents(folder);
			return cleanedFileCount;
		}

	    /**
	     * Case-sensitive substring test on the whole path: "/LOST.DIR" or "lost" anywhere, so
	     * /sdcard/lost_photos/x also matches.
	     */
	    private final boolean comeFromSystemLostPlace(File file)
	    {
	        String de = file.getPath();
	        if(!de.contains("/LOST.DIR") && !de.contains("lost"))
	            return false;
	        else
	            return true;
	    }

		private void removeEmptyParents(LinkedList<File> folder) {	    //clean empty parent chain
			for (int i = 0; i < folder.size(); i++) {
				// Works from the head of folder as a queue: deleting /a/b/c/f.tmp leaves c empty,
				// c is removed and queues b if b is now empty, and so on up to a non-empty or
				// lost-looking directory.
				File f = folder.getFirst();
				if (f != null && FileUtils2.isEmptyDirectory(f)) {
					File parent = f.getParentFile();
					FileUtils2.deleteRecursively(f);
					folder.removeFirst();
					// Steps back after removing the head so the next pass takes the new head while
					// the queue has entries.
					i--;
					if (parent != null
							&& FileUtils2.isEmptyDirectory(parent)
							&& !comeFromSystemLostPlace(parent)) {
						folder.add(parent);
					}
				}
			}
		}
	}

	/**
	 * Results of the last clean, written on the background thread; read them after
	 * onCleanFinished.
	 */
	public final String getFormattedCleanedSize() {
		return formattedSize;
	}
	public final int getCleanedFileCount() {
		return cleanedFileCount;
	}
	private int cleanedFileCount = 0;
	private long cleanedSize = 0;
	/**
	 * Null until a clean has run.
	 */
	private String formattedSize = null;
}
