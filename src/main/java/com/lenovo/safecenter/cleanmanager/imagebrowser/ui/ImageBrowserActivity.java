/*
 * Shows the photo groups held by CleanDataManager in a grid whose cells get thumbnails through
 * ImageFetcher and its memory cache. Tapping a group opens ImageGridViewActivity with that group's
 * photos under request 101. A result may replace the group's list, remove the group and recompute
 * the total image size. Refresh flags from results are merged and, together with the total, handed
 * back to the caller when this screen is left. The fetcher's pause and early-exit flags follow
 * scrolling and the lifecycle, its cache is flushed on pause and closed on destroy.
 */
package com.lenovo.safecenter.cleanmanager.imagebrowser.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.cleanmanager.data.CleanDataManager;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.Photo;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.PhotoGroup;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.FetchOptions;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageCache;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageBrowserActivity extends Activity{


	private GridView gridView;
	private ProgressBar progressBar;
	private PhotoGroupAdapter adapter;
	private View backButton;
	private int thumbnailSize;
	private long imageSumSize;
	private TextView titleView;

	ImageFetcher imageWorker;
	List<Photo> photos = new ArrayList<Photo>();

	private boolean needRefreshCache = false;
	private boolean needRefreshRemanent = false;

	private boolean needRefreshBigFile=false;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.configureStatusBarStyle(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_browser_activity);
		ActivityUtil.setPaddingAsStatusBarHeight(this,R.id.browser_header);
		// Thumbnail cache named thumbs with the default memory size, attached to the fetcher below
		// before any loading starts.
		ImageCache.CacheParams cacheParams = new ImageCache.CacheParams(
				ImageBrowserActivity.this, "thumbs");
		cacheParams.setDefaultMemCacheSize();
		thumbnailSize = getResources().getDimensionPixelSize(
				R.dimen.thumbnail_size);
		imageWorker = new ImageFetcher(this, thumbnailSize);
		imageWorker.setLoadingImage(R.drawable.image_placeholder);
		imageWorker.addImageCache(cacheParams);
		titleView = (TextView) findViewById(R.id.browser_title);
		titleView.setText(R.string.image_browser_title);
		// gridView
		gridView = (GridView) findViewById(R.id.photo_group_grid);
		// A transparent selector, so tapped cells show no highlight.
		gridView.setSelector(new ColorDrawable(0));
		progressBar = (ProgressBar) findViewById(R.id.browser_progress);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid position is also the group index; onActivityResult reads a position
				// back to find the group that changed.
				PhotoGroup pg = photoGroups.get(position);
				// open all of the images
				Intent i = new Intent(ImageBrowserActivity.this, ImageGridViewActivity.class);
				i.putExtra("name", pg.getName());
				i.putExtra("position", position);
				i.putParcelableArrayListExtra("photolist", (ArrayList<Photo>)pg.getPhotos());
				System.gc();
				startActivityForResult(i, 101);
			}
		});

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public final void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
				// pause loading while flinging where the device can't keep up
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					// Work is paused during a fling only where loading can't keep up; every other
					// scroll state resumes it.
					if (!FetchOptions.canLoadWhileFlinging()) {
						imageWorker.setPauseWork(true);
					}
				} else {
					imageWorker.setPauseWork(false);
				}
			}

			@Override
			public final void onScroll(AbsListView absListView,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});

		backButton = findViewById(R.id.browser_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				onBackPressed();
			}
		});
		// The cast expects CleanDataManager to hand back an ArrayList.
		photoGroups = (ArrayList<PhotoGroup>) CleanDataManager.getInstance().getPhotoGroups();
		adapter = new PhotoGroupAdapter(imageWorker, this, photoGroups);
		imageSumSize=getIntent().getLongExtra("imagesumsize", 0);
		// Message 50 hides the progress bar and attaches the adapter; it is queued on the main
		// thread, so it runs after onCreate returns.
		handler.sendEmptyMessage(50);

	}

	@Override
	public void onBackPressed() {	
		Intent i=new Intent();
		// imageSumSize is the intent's value until a delete result recomputes it.
		i.putExtra("imagesumsize", imageSumSize);
		i.putExtra("needRefreshCache", needRefreshCache);
		i.putExtra("needRefreshRemanent", needRefreshRemanent);
		i.putExtra("needRefreshBigFile", needRefreshBigFile);
		setResult(RESULT_OK, i);
		super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The ImageLoader singleton used by the detail pages is stopped and its memory cache
		// emptied.
		ImageLoader.getInstance().stop();
		ImageLoader.getInstance().clearMemoryCache();
		imageWorker.closeCache();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the early-exit flag set in onPause and redraws the cells so their thumbnails load
		// again.
		imageWorker.setExitTasksEarly(false);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Before leaving, work is unpaused, marked to exit early, and the cache is flushed.
		imageWorker.setPauseWork(false);
		imageWorker.setExitTasksEarly(true);
		imageWorker.flushCache();
	}

	private final Handler handler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 50:
				progressBar.setVisibility(View.INVISIBLE);
				gridView.setVisibility(View.VISIBLE);
				gridView.setAdapter(adapter);
				break;
			}
			super.handleMessage(msg);
		}
	};	
	private final Map<Integer, Long> photoSizes = new HashMap<Integer, Long>();
	 ArrayList<PhotoGroup> photoGroups=new ArrayList<PhotoGroup>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 101:
			if (data != null) {
				boolean isDelete = data.getBooleanExtra("isdelete", false);
				// The flags are accumulated across results, so a true value from any returned
				// screen is kept.
				needRefreshCache|=data.getBooleanExtra("needRefreshCache", false);
				needRefreshRemanent|=data.getBooleanExtra("needRefreshRemanent", false);
				needRefreshBigFile|=data.getBooleanExtra("needRefreshBigFile", false);
				if (isDelete) {
					// -1 when the extra is missing, which the range check below turns into a plain
					// return after the flags were already merged.
					int pos = data.getIntExtra("position", -1);
					if(photoGroups.size()<=0){
						onBackPressed();
					}
					if(pos<0 || photoGroups.size()<=pos){
						return;
					}
					PhotoGroup pg = photoGroups.get(pos);
					List<Photo> pgDatignList = data.getParcelableArrayListExtra("photolist");

					// The returned list replaces the group's photos outright.
					pg.setPhotos(pgDatignList);

					if (pg.getPhotos().size() <= 0) {
						// Removing an emptied group shifts every later group down one position.
						photoGroups.remove(pos);
					} else {
						// The group total is re-summed from the remaining photos, e.g. 120000 and
						// 80000 bytes give 200000, and the first remaining photo becomes the
						// cover.
						long sumSize=0;
						for(Photo p:pgDatignList){
							sumSize+=p.getSize();
						}
						pg.setTotalSize(sumSize);
						pg.setFirstPhoto(pgDatignList.get(0));
					}

					// The overall total is rebuilt from all group totals rather than adjusted by
					// the deleted amount.
					imageSumSize=0;
					for(PhotoGroup p:photoGroups){
						imageSumSize += p.getTotalSize();
					}
					// Closes the screen once no group is left; otherwise the grid redraws.
					if (photoGroups.size() <= 0) {
						onBackPressed();
					} else {						
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
