/*
 * Shows a tab of the device's audio files, where the user can check files and delete them.
 * getView2 builds the page once, querying items through MediaScanManager and caching rootView; an
 * empty result shows only the empty view. Selection lives in each item's checked flag.
 * CheckBoxGroup drives the select-all box and the checked count, and SizeCounter yields
 * selectedSize. Row and select-all listeners update these and then call refreshSelectionState. The
 * clean button confirms in a dialog, then deleteSelected removes files and MediaStore rows, drops
 * them from the list and resets the counters. AudioAdapter sorts the shared musicItems list in
 * place, so list positions match musicItems indexes.
 */
package com.lenovo.cleanmanager.media;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.galdevio.ui.CustomAlertDialog;
import com.lenovo.cleanmanager.ui.CheckBoxGroup;
import com.lenovo.safecenter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import zenderen.modulelibs.diskmgr.MediaScanManager;
import zenderen.modulelibs.diskmgr.media.AudioItem;
import zenderen.modulelibs.diskmgr.media.MediaItem;

public final class AudioPage extends MediaPageBase implements ViewSwitcher.ViewFactory {
	private CheckBoxGroup selectionController;
	private View rootView = null;
	private MediaScanManager audioLoader = null;
	private List<? extends MediaItem> musicItems;
	private ListView listView;
	private AudioAdapter listAdapter;
	private TextView bottomText = null;
	private String lastSizeText = null;
	private TextSwitcher sizeSwitcher = null;
	private SizeCounter sizeTracker;
	private Button cleanButton = null;
	private long selectedSize = 0;
	/**
	 * Message 2 shows the "no item selected" toast with short duration (0); any other message is
	 * ignored.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				Toast toast = new Toast(AudioPage.this.getContext());
				toast = Toast.makeText(AudioPage.this.getContext(), AudioPage.this.getContext().getResources().getString(R.string.no_item_selected), 0);
				toast.show();
				break;
			default:
				break;
			}
		}
	};

	protected AudioPage(Context context) {
		super(context);
	}

	@Override
	public final String getTitle() {
		return this.getContext().getResources().getString(R.string.media_tab_audio);
	}

	/**
	 * The first call queries the media synchronously on the calling thread; later calls return the
	 * cached root view.
	 */
	@Override
	public final View getView2() {
		View view;
		if (this.rootView != null) {
			view = this.rootView;
		} else {
			this.audioLoader = new MediaScanManager(this.getContext());
			 Log.d("xyz", "get audio start");
			this.musicItems = this.audioLoader.queryMediaItems(MediaItem.MediaType.AUDIO);
			 Log.d("xyz", "get audio end");

			this.rootView = LayoutInflater.from(this.getContext()).inflate(R.layout.android_cleanmanager_audio_page, null);

			this.bottomText = (TextView) this.rootView.findViewById(R.id.bottom_bar_left_text);
			this.sizeSwitcher = (TextSwitcher) this.rootView.findViewById(R.id.bottom_bar_right_text);
			this.sizeSwitcher.setFactory(this);
			Animation in = AnimationUtils.loadAnimation(this.getContext(), R.anim.size_text_in);
			Animation out = AnimationUtils.loadAnimation(this.getContext(), R.anim.size_text_out);
			this.sizeSwitcher.setInAnimation(in);
			this.sizeSwitcher.setOutAnimation(out);

			// On this path no adapter or listeners are set and cleanButton, selectionController
			// and sizeTracker stay null, so refreshSelectionState and deleteSelected must not run
			// for an empty page.
			if (this.musicItems.size() == 0) {
				this.rootView.findViewById(R.id.media_page_common_content).setVisibility(View.GONE);
				this.rootView.findViewById(R.id.list_empty_view).setVisibility(View.VISIBLE);
				view = this.rootView;
			} else {
				this.cleanButton = (Button) this.rootView.findViewById(R.id.media_page_clean);
				CheckBox cb = (CheckBox) this.rootView.findViewById(R.id.media_page_select_all_checkbox);

				// Created before refreshSelectionState below, which reads its counter and needs
				// cleanButton and sizeSwitcher already assigned.
				this.selectionController = new CheckBoxGroup(cb, this.musicItems);
				this.sizeTracker = new SizeCounter();
				this.loadTotalSize();

				this.refreshSelectionState();
				this.listView = (ListView) rootView.findViewById(R.id.media_page_list);
				this.listAdapter = new AudioAdapter(this.getContext(), this.musicItems);
				this.listView.setAdapter(this.listAdapter);
				this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public final void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
						// Indexing musicItems by list position works because AudioAdapter sorted
						// this same list in place.
						MediaItem musicItem = AudioPage.this.musicItems.get(position);
						Uri data = Uri.fromFile(new File(musicItem.getPath()));
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// Opens the file in any app that handles its MIME type; if none can be
						// started, a toast is shown instead.
						intent.setDataAndType(data, musicItem.getType().getMimeType());
						try {
							AudioPage.this.getContext().startActivity(intent);
						} catch (Exception e) {
							Toast toast = new Toast(AudioPage.this.getContext());
							toast = Toast.makeText(AudioPage.this.getContext(), AudioPage.this.getContext().getResources().getString(R.string.open_file_failed), 0);
							toast.show();
							e.printStackTrace();
						}
					}
				});
				this.cleanButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						// With nothing checked a toast is posted instead of the dialog.
						if (AudioPage.this.selectionController.getCounter().getCheckedCount() == 0) {
							AudioPage.this.messageHandler.sendEmptyMessage(2);
						} else {
							new CustomAlertDialog.Builder(AudioPage.this.getContext()).setTitle(R.string.delete_dialog_title)
									.setMessage(AudioPage.this.getContext().getResources().getString(R.string.delete_confirm_message, AudioPage.this.selectionController.getCounter().getCheckedCount()))
									.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
										@Override
										public final void onClick(DialogInterface dialog, int whichButton) {
											dialog.dismiss();
											Toast toast = new Toast(AudioPage.this.getContext());
											// The count and selectedSize are read before
											// deleteSelected resets them, so the toast reports
											// what is about to be deleted.
											toast = Toast.makeText(
													AudioPage.this.getContext(),
													AudioPage.this
															.getContext()
															.getResources()
															.getString(R.string.delete_done_message, AudioPage.this.selectionController.getCounter().getCheckedCount(),
																	Formatter.formatFileSize(AudioPage.this.getContext(), AudioPage.this.selectedSize)), 0);
											toast.show();
											AudioPage.this.deleteSelected();
										}
									}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
										@Override
										public final void onClick(DialogInterface dialog, int whichButton) {
											dialog.dismiss();
										}
									}).create().show();
						}
					}
				});
				// Select-all toggled: checking sums every item through calculateTotal, unchecking
				// zeroes the size and the tracker, and the rows are redrawn.
				this.selectionController.setOnGroupCheckedChangeListener(new CheckBoxGroup.OnGroupCheckedChangeListener() {
					@Override
					public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						AudioPage.this.listAdapter.notifyDataSetChanged();
						if (isChecked) {
							AudioPage.this.selectedSize = AudioPage.this.sizeTracker.calculateTotal(AudioPage.this.musicItems);
						} else {
							AudioPage.this.selectedSize = 0;
							AudioPage.this.sizeTracker.reset();
						}
						AudioPage.this.refreshSelectionState();
					}
				});

				view = this.rootView;
			}
		}
		return view;
	}

	/**
	 * Shows the size of all audio in external MediaStore, not only the listed items, and runs
	 * again after each delete.
	 */
	private void loadTotalSize() {
		Cursor cursor = this.getContext().getContentResolver()
				.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "sum(_size) as sum_size" }, null, null, null);
		long totalSize;
		if (cursor != null) {
			totalSize = 0;
			while (cursor.moveToNext()) {
				totalSize = cursor.getLong(cursor.getColumnIndex("sum_size"));
			}
			cursor.close();
		}else{
			totalSize = 0;
		}
		String bottom_bar_left_text = this.getContext().getResources().getString(R.string.audio_total_size, Formatter.formatFileSize(this.getContext(), totalSize));
		this.bottomText.setText(bottom_bar_left_text);
		SpannableStringBuilder builder = new SpannableStringBuilder(bottom_bar_left_text);
		// Coloring starts at character index 6 of the formatted string, so it relies on the text
		// before the size in the resource string.
		builder.setSpan(new ForegroundColorSpan(this.getContext().getResources().getColor(R.color.media_size_color)), 6,
				bottom_bar_left_text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.bottomText.setText(builder);
	}

	/**
	 * The button shows the checked count; the size switcher is set only when the text differs from
	 * the previous one, so its animation plays only on a real change, and the first call always
	 * sets it.
	 */
	private void refreshSelectionState() {
		this.cleanButton.setText(this.getContext().getResources().getString(R.string.clean_button_text, this.selectionController.getCounter().getCheckedCount()));
		String sizeText = Formatter.formatFileSize(this.getContext(), this.selectedSize);
		if (this.lastSizeText == null || !this.lastSizeText.equals(sizeText)) {
			this.sizeSwitcher.setText(sizeText);
		}
		this.lastSizeText = sizeText;
	}

	/**
	 * Only checked items whose file still exists are deleted, each by its MediaStore row matched
	 * on _data and then the file itself; checked items with no file stay in the list.
	 */
	public final void deleteSelected() {
		Iterator<? extends MediaItem> iterator = this.musicItems.iterator();
		ArrayList<AudioItem> tmplist = new ArrayList();

		while (iterator.hasNext()) {
			AudioItem item = (AudioItem) iterator.next();
			if (item.isChecked()) {
				File f1 = new File(item.getPath());
				if (f1.exists()) {
					tmplist.add(item);
					this.getContext().getContentResolver()
							.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[] { f1.getAbsolutePath() });
					f1.delete();
				}
			}
		}

		// Removal happens after the scan so the list is not changed while it is being iterated.
		for (iterator = tmplist.iterator(); iterator.hasNext();) {
			AudioItem tmpItem = (AudioItem) iterator.next();
			this.musicItems.remove(tmpItem);
		}
		tmplist.clear();
		this.listAdapter.notifyDataSetChanged();
		// The group gets the shrunken list and all selection state is zeroed before the total and
		// bottom bar are rebuilt.
		this.selectionController.setItems(this.musicItems);
		this.selectionController.getCounter().reset();
		this.sizeTracker.reset();
		this.selectedSize = 0;
		this.loadTotalSize();
		this.refreshSelectionState();

		// Switches to the empty view once the last item is gone.
		if (this.musicItems.size() == 0) {
			this.rootView.findViewById(R.id.media_page_common_content).setVisibility(View.GONE);
			this.rootView.findViewById(R.id.list_empty_view).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final View makeView() {
		TextView view = new TextView(this.getContext());
		view.setGravity(5);
		view.setTextColor(this.getContext().getResources().getColor(R.color.media_size_color));
		return view;
	}

	public final class AudioAdapter extends BaseAdapter {
		protected Context context;
		protected List<? extends MediaItem> items;
		protected LayoutInflater inflater;

		public AudioAdapter(Context context, List<? extends MediaItem> itemlist) {
			this.context = context;
			this.items = itemlist;
			this.inflater = LayoutInflater.from(context);
			// largest files first
			Collections.sort(this.items, new Comparator() {
				@Override
				public final int compare(Object o1, Object o2) {
					MediaItem first = (MediaItem) o1;
					MediaItem second = (MediaItem) o2;
					return (first.getFileSize() > second.getFileSize()) ? -1 : ((first.getFileSize() < second.getFileSize()) ? 1 : 0);
				}
			});
		}

		@Override
		public final int getCount() {
			return this.items.size();
		}

		@Override
		public final Object getItem(int location) {
			return this.items.get(location);
		}

		@Override
		public final long getItemId(int location) {
			return location;
		}

		@Override
		public final View getView(final int location, View convertView, ViewGroup parent) {
			AudioViewHolder holder;
			if (convertView == null) {
				holder = new AudioViewHolder();
				convertView = LayoutInflater.from(this.context).inflate(R.layout.android_cleanmanager_audio_page_item, parent, false);
				holder.iconView = (ImageView) convertView.findViewById(R.id.audio_item_icon);
				holder.titleView = (TextView) convertView.findViewById(R.id.audio_item_title);
				holder.subtitleView = (TextView) convertView.findViewById(R.id.audio_item_artist);
				holder.sizeView = (TextView) convertView.findViewById(R.id.audio_item_size);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.audio_item_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (AudioViewHolder) convertView.getTag();
			}

			// Guards against a position past the end of the list.
			if (location < this.items.size()) {
				// items and musicItems are the same list, so this is the row's item, captured for
				// the listener below.
				final AudioItem musicItem = (AudioItem) AudioPage.this.musicItems.get(location);
				holder.titleView.setText(((MediaItem) this.items.get(location)).getTitle());
				holder.iconView.setBackgroundResource(R.drawable.ic_audio_item);
				holder.sizeView.setText(Formatter.formatFileSize(AudioPage.this.getContext(), ((MediaItem) this.items.get(location)).getFileSize()));
				holder.subtitleView.setText(((AudioItem) this.items.get(location)).getArtist());
				// The tag is set before setChecked, so if a recycled row's old listener fires it
				// reads this row's item, whose flag already equals the new state, and does
				// nothing.
				holder.checkBox.setTag(this.items.get(location));
				holder.checkBox.setChecked(((MediaItem) this.items.get(location)).isChecked());
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						CheckBox checkBox = (CheckBox) buttonView;
						AudioItem item = (AudioItem) checkBox.getTag();
						if (item.isChecked() != isChecked) {
							item.setChecked(isChecked);
							// updateTotal applies this item's new state and returns the new
							// selected size.
							AudioPage.this.selectedSize = AudioPage.this.sizeTracker.updateTotal(musicItem, musicItem.isChecked());

							AudioPage.this.selectionController.setAllChecked(musicItem.isChecked());
							AudioPage.this.listAdapter.notifyDataSetChanged();
							AudioPage.this.refreshSelectionState();
						}
					}
				});
				AudioPage.this.selectionController.updateCheckBox();
			}

			return convertView;
		}

		public final class AudioViewHolder {
			/**
			 * Views of one row, kept in the row's tag so recycled rows skip findViewById.
			 */
			ImageView iconView;
			TextView titleView;
			TextView subtitleView;
			TextView sizeView;
			CheckBox checkBox;
		}
	}
}
