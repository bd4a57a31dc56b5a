/*
 * Shows one group of photos from the launching intent as a selectable grid. It tracks the count
 * and total size of the checked photos, and deletes the checked ones on a background thread once
 * the user confirms. For each deleted path, the delete thread notifies CleanDataManager's remanent
 * and cache delete listeners and its checked big-file list, and raises the matching refresh flags.
 * It then posts message 1000 so the main thread rebinds the grid and resets the selection display.
 * refreshSelection is handed to the adapter as its SelectionListener and also runs on resume; it
 * recomputes the totals and syncs the select-all box. On back, the deleted flag, the position, the
 * remaining list and the refresh flags go back as the result.
 */
package com.lenovo.safecenter.cleanmanager.imagebrowser.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.cleanmanager.DeleteListener;
import com.lenovo.safecenter.cleanmanager.PathEntry;
import com.lenovo.safecenter.cleanmanager.data.CleanDataManager;
import com.lenovo.safecenter.cleanmanager.expand.SizeFormatter;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.Photo;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageCache;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import com.lenovo.safecenter.R;

/**
 * 同组图片的网格浏览界面，可多选并删除图片
 */
public class ImageGridViewActivity extends Activity implements PhotoGridAdapter.SelectionListener {
	private GridView gridView;
	private TextView titleView;
	TextView deleteButton, countText;
	private View backButton;
	private String title;
	/**
	 * Total bytes of the checked photos, rebuilt from scratch by refreshSelection and the
	 * select-all listener, and reset to zero after a delete finishes.
	 */
	long selectedSize;
	private ImageFetcher imageFetcher;
	private ProgressBar progressBar;
	List<Photo> photos;
	int selectedCount;
	PhotoGridAdapter adapter;
	private int thumbSize;
	private CheckBox selectAllCheckBox;
	protected ProgressDialog progressDialog;
	/**
	 * True once any photo was deleted here or a child result reported a deletion; onBackPressed
	 * attaches the new list and refresh flags only when it is set.
	 */
	boolean deleted;
	private int position;
	/**
	 * Zero baseline used both to reset selectedSize and to decide whether the delete button shows
	 * a size.
	 */
	private final long initialSize = 0;
	/**
	 * When false, the next select-all change event skips the recount; the listener turns it back
	 * on after every call, so one suppression covers exactly one event.
	 */
	boolean checkListenerEnabled = true,cacheRefreshNeeded=false;
	/**
	 * Each refresh flag becomes true when a remanent listener, a cache listener or a big-file
	 * entry accepted a deleted path, and it is returned so the caller can refresh that category.
	 */
	boolean remanentRefreshNeeded=false,bigFileRefreshNeeded=false;
	/** 主线程的handler */
	final Handler uiHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			// Clears deleting first so the onBackPressed call below is not ignored; an empty list
			// closes the screen, otherwise a fresh adapter is bound to the replaced photos list.
			case 1000: {
				deleting=false;
				if (photos.size() <= 0) {
					onBackPressed();
				} else {
					adapter = new PhotoGridAdapter(imageFetcher, ImageGridViewActivity.this, photos, ImageGridViewActivity.this);
					gridView.setAdapter(adapter);
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// The delete thread kept only the unchecked photos, so the shown selection goes
				// back to none and the button drops its size text.
				selectedCount = 0;
				countText.setText(String.valueOf(selectedCount));
				selectedSize = initialSize;
				deleteButton.setText(getResources().getString(R.string.delete_selected_text));
				break;
			}
			default:
			}
			super.handleMessage(msg);
		}
	};
	/** 删除进行中时不允许返回 */
	boolean deleting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.configureStatusBarStyle(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_grid);
		ActivityUtil.setPaddingAsStatusBarHeight(this, R.id.title_bar);

		deleted = false;
		// photolist must be a Parcelable list of Photo; position defaults to -1 and is only echoed
		// back in the result.
		title = getIntent().getStringExtra("name");
		photos = getIntent().getParcelableArrayListExtra("photolist");
		position = getIntent().getIntExtra("position", -1);

		// The thumbnail cache is named thumbs and uses the default memory size; it is attached to
		// the fetcher that each grid cell loads through.
		ImageCache.CacheParams cacheParams = new ImageCache.CacheParams(this, "thumbs");
		cacheParams.setDefaultMemCacheSize();

		thumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);

		imageFetcher = new ImageFetcher(this, thumbSize);
		imageFetcher.setLoadingImage(R.drawable.loading_photo);
		imageFetcher.addImageCache(cacheParams);
		// 初始化控件
		countText = (TextView) findViewById(R.id.selected_count);
		titleView = (TextView) findViewById(R.id.title);
		gridView = (GridView) findViewById(R.id.photo_grid);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		backButton = findViewById(R.id.back_button);
		selectAllCheckBox = (CheckBox) findViewById(R.id.select_all);
		deleteButton = (TextView) findViewById(R.id.delete_button);

		adapter = new PhotoGridAdapter(imageFetcher, this, photos, this);
		gridView.setAdapter(adapter);
		// 初始化数据
		titleView.setText(title);
		progressBar.setVisibility(View.INVISIBLE);
		gridView.setVisibility(View.VISIBLE);

		// 给控件设置监听函数
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				onBackPressed();

			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				// With nothing selected, a toast is shown and no confirm dialog opens.
				if (selectedCount < 1) {
					Toast.makeText(ImageGridViewActivity.this, R.string.no_photo_selected, Toast.LENGTH_SHORT).show();
					return;
				}
				// The count plus its unit is wrapped in a red font tag inside the confirm text,
				// and the formatted size loses its spaces, so 2.3 MB becomes 2.3MB.
				String message1 = getResources().getString(R.string.delete_confirm_message, "<font color=red>" + String.valueOf(selectedCount) + getResources().getString(R.string.photo_count_unit) + "</font>");

				String msg = SizeFormatter.format(selectedSize).replace(" ", "");
				DeleteConfirmDialog dialog = new DeleteConfirmDialog(ImageGridViewActivity.this, message1, msg);
				dialog.setConfirmListener(new DeleteConfirmDialog.ConfirmListener() {

					@Override
					public final void onConfirm() {
						// The spinner cannot be cancelled, and the deleting flag blocks
						// onBackPressed, so the screen stays until message 1000 arrives.
						progressDialog = new ProgressDialog(ImageGridViewActivity.this);
						progressDialog.setMessage("正在删除...");
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setCancelable(false);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.show();
						deleting=true;
						new Thread("DiskCleanImageGridViewActivityDeleteThread") {
							@Override
							public final void run() {
								// Each checked photo is reported and deleted, and each unchecked
								// one is copied into a new list that replaces photos once the loop
								// ends.
								if (photos != null) {
									List<Photo> list = new ArrayList<Photo>();
									for (Photo photo : photos) {
										if (photo.isChecked()) {
											long photosize = photo.getSize();
											String photoPath= photo.getPath();
											CopyOnWriteArrayList<DeleteListener> mCacheDeleteListeners=CleanDataManager.getInstance().getCacheDeleteListeners();
											CopyOnWriteArrayList<DeleteListener> mRemanentDeleteListeners=CleanDataManager.getInstance().getRemanentDeleteListeners();
											List<PathEntry> checkedlist = CleanDataManager.getInstance().getCheckedBigFiles();

											// The first remanent listener that claims the file
											// stops the search, and cache listeners are skipped
											// only for that photo.
											boolean remanentClaimed = false;
											for (DeleteListener entry : mRemanentDeleteListeners) {
												if (entry.onFileDeleted(photoPath, photosize)) {
													remanentClaimed = true;
													remanentRefreshNeeded = true;
													break;
												}
											}
											
											if (!remanentClaimed) {
												for (DeleteListener entry : mCacheDeleteListeners) {
													if (entry.onFileDeleted(photoPath, photosize)) {
														cacheRefreshNeeded = true;
														break;
													}
												}
											}
											
											// Removes at most the first big-file entry whose path
											// matches this photo, then stops scanning.
											for (int i = 0; i < checkedlist.size(); i++) {
												PathEntry entry = checkedlist.get(i);
												if (entry.matches(photoPath)) {
													checkedlist.remove(entry);
													bigFileRefreshNeeded = true;
													break;
												}
											}
											// The file is deleted only after the listeners and the
											// big-file list are updated, and deleted is set for
											// every checked photo.
											photo.deleteFile(ImageGridViewActivity.this);
											deleted = true;
										} else
											list.add(photo);
									}
									// photos is reassigned on this worker thread; the handler only
									// reads it after message 1000 arrives.
									photos = list;
								}
								// The result is posted through the handler so the dialog, the
								// adapter and the text views are touched only on the main thread.
								uiHandler.sendEmptyMessage(1000);
							}
						}.start();

					}
				});
				dialog.show();
			}
		});

		selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The body is skipped when refreshSelection changed the box itself; otherwise
				// every photo takes the new state and the count and size are rebuilt from zero.
				if (checkListenerEnabled) {
					if (photos != null) {
						selectedCount = 0;
						selectedSize = initialSize;// reset size table.
						for (Photo photo : photos) {
							photo.setChecked(isChecked);
							if (isChecked) {
								selectedSize += photo.getSize();
								selectedCount++;
							}
						}
						// If SizeFormatter gives 2.3 MB, the two parts join as 2.3MB in the button
						// text; a zero total shows the plain delete label instead.
						if (selectedSize > initialSize) {
							String[] msgList = SizeFormatter.format(selectedSize).split(" ");
							deleteButton.setText(getResources().getString(R.string.delete_selected_size_text, msgList[0] + msgList[1].trim()));
						} else {
							deleteButton.setText(getResources().getString(R.string.delete_selected_text));
						}

						countText.setText(String.valueOf(selectedCount));
						adapter.notifyDataSetChanged();
					}
				}
				checkListenerEnabled = true;
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// For request 100, a refresh flag that is already true stays true, otherwise it takes the
		// child's value; deleted is simply overwritten by the child's value.
		switch (requestCode) {
		case 100:
			if (data == null) {
				return;
			}
			deleted = data.getBooleanExtra("isdelete", false);
			if(!cacheRefreshNeeded)
				cacheRefreshNeeded = data.getBooleanExtra("needRefreshCache", false);
			if(!remanentRefreshNeeded)
				remanentRefreshNeeded = data.getBooleanExtra("needRefreshRemanent", false);
			if(!bigFileRefreshNeeded)
				bigFileRefreshNeeded = data.getBooleanExtra("needRefreshBigFile", false);
			if (deleted) {
				// When the child deleted something, its photolist replaces ours and the grid is
				// rebound; an empty list closes this screen as well.
				photos = data.getParcelableArrayListExtra("photolist");
				adapter = new PhotoGridAdapter(imageFetcher, ImageGridViewActivity.this, photos, ImageGridViewActivity.this);
				gridView.setAdapter(adapter);
				if (photos.size() <= 0) {
					onBackPressed();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void refreshSelection() {
		// Recounts from every photo's checked flag instead of adding or subtracting one, so the
		// totals stay right after any mix of changes.
		selectedSize = 0;
		selectedCount = 0;
		for (Photo photo : photos) {
			if (photo.isChecked()) {
				selectedSize += photo.getSize();
				selectedCount++;
			}

		}

		long size = selectedSize;
		int count = selectedCount;
		if (size > initialSize) {
			String[] msgList = SizeFormatter.format(size).split(" ");
		
			deleteButton.setText(getResources().getString(R.string.delete_selected_size_text, msgList[0] + msgList[1].trim()));
		} else {
			deleteButton.setText(getResources().getString(R.string.delete_selected_text));
		}
		countText.setText(String.valueOf(count));
		if (count == photos.size()) {
			// 全选且CheckBox为未选中，需自动选中，且将监听接口置为关闭状态，防止重复触发回调
			// 当回调重复触发时，会造成selectedCount值为全部文件数的2倍
			checkListenerEnabled = false;
			// 当CheckBox本为全选时，则无需修改其选中状态
			if (selectAllCheckBox.isChecked()) {
				checkListenerEnabled = true;
			}
			selectAllCheckBox.setChecked(true);
		} else {
			// setChecked fires the listener only when the state really changes, so the listener
			// stays disabled only then; for example, with 3 of 5 checked and the box on, clearing
			// the box fires one skipped callback that re-enables it.
			checkListenerEnabled = false;
			if (!selectAllCheckBox.isChecked()) {
				checkListenerEnabled = true;
			}
			selectAllCheckBox.setChecked(false);
		}

	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the delete thread runs.
		if(deleting)
			return;
		Intent intent = new Intent();
		intent.putExtra("isdelete", deleted);
		intent.putExtra("position", position);
		// Without a deletion, the caller receives only isdelete=false and position.
		if (deleted) {
			intent.putParcelableArrayListExtra("photolist", (ArrayList<Photo>) photos);
			intent.putExtra("needRefreshCache", cacheRefreshNeeded);
			intent.putExtra("needRefreshRemanent", remanentRefreshNeeded);
			intent.putExtra("needRefreshBigFile", bigFileRefreshNeeded);
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageFetcher.closeCache();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Totals and the select-all box are recomputed from the current checked flags on every
		// resume.
		refreshSelection();
		imageFetcher.setExitTasksEarly(false);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		// On pause, pending fetch work is told to exit early and the cache is flushed; onResume
		// undoes the early exit, and onDestroy closes the cache.
		imageFetcher.setPauseWork(false);
		imageFetcher.setExitTasksEarly(true);
		imageFetcher.flushCache();
	}
}
