/*
 * Shows a full-screen pager over the photos passed in the intent and lets the user delete the one
 * on screen. A delete removes the photo from the list, notifies the delete listeners held by
 * CleanDataManager, drops a matching checked big-file entry, deletes the file and rebuilds the
 * pager. On back, the remaining list (only after a delete) and the refresh flags go back to the
 * caller as the activity result.
 */
package com.lenovo.safecenter.cleanmanager.imagebrowser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.cleanmanager.DeleteListener;
import com.lenovo.safecenter.cleanmanager.PathEntry;
import com.lenovo.safecenter.cleanmanager.data.CleanDataManager;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.Photo;
import com.lenovo.safecenter.cleanmanager.imagebrowser.widget.HackyViewPager;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GalleryFileActivity extends FragmentActivity {
	private ViewPager viewPager;

	private int currentPosition;

	private View deleteButton;

	private boolean deleted;

	private boolean needRefreshCache=false;
	private boolean needRefreshRemanent=false;
	private boolean needRefreshBigFile=false;
	private PhotoPagerAdapter adapter;

	private List<Photo> photos;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.configureStatusBarStyle(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gallery_file_activity);
		ActivityUtil.setPaddingAsStatusBarHeight(this,R.id.gallery_header);
		deleted = false;
		// position picks the first page shown; photolist must be a parcelable list of Photo.
		currentPosition = getIntent().getIntExtra("position", 0);
		photos = getIntent().getParcelableArrayListExtra("photolist");
		adapter = new PhotoPagerAdapter(getSupportFragmentManager(), photos);
		viewPager = (HackyViewPager) findViewById(R.id.gallery_pager);
	
		// Keeps one page on each side of the current one alive.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(adapter);	
		viewPager.setCurrentItem(currentPosition);
	
		deleteButton = findViewById(R.id.gallery_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// An empty list ends the screen, with deleted set so the caller takes the empty
				// list back.
				if(photos!=null && photos.size()<=0){
					deleted = true;					
					onBackPressed();
				}

				int curretpos = viewPager.getCurrentItem();
				// Covers a missing list or a page index past the end, e.g. index 3 in a list of 3.
				if(photos==null || curretpos>=photos.size()){
					deleted = true;
					onBackPressed();
					return;
				}
				// The adapter and the returned result use this same list, so the removal shows up
				// in both.
				Photo photo = photos.remove(curretpos);
				long photosize=photo.getSize();
				String photoPath=photo.getPath();
				// tell the listeners about the deleted file and drop its path entry
				CopyOnWriteArrayList<DeleteListener> listeners = CleanDataManager.getInstance().getDeleteListeners();
				CopyOnWriteArrayList<DeleteListener> listeners2 = CleanDataManager.getInstance().getImageDeleteListeners();
				List<PathEntry> allPaths=CleanDataManager.getInstance().getCheckedBigFiles();
				for(DeleteListener l:listeners2){
					l.onFileDeleted(photoPath, photosize);
				}
				// The general listeners are skipped while needRefreshRemanent is set; the image
				// listeners always run.
				if(!needRefreshRemanent){
					for(DeleteListener l:listeners){
						l.onFileDeleted(photoPath, photosize);
					}
				}

				// Removes at most one matching entry; the break stops the loop right after the
				// removal, so it never keeps indexing the shortened list.
				for (int i = 0; i < allPaths.size(); i++) {
					PathEntry pe = allPaths.get(i);
					if (pe.matches(photoPath)) {
						allPaths.remove(pe);
						needRefreshBigFile=true;
						break;
					}
				}
				photo.deleteFile(GalleryFileActivity.this);			
				// A fresh adapter drops the cached page of the removed photo; the same index then
				// shows the following photo, and ViewPager clamps it when the last page was
				// removed.
				adapter = new PhotoPagerAdapter(getSupportFragmentManager(),photos);
				viewPager.setAdapter(adapter);
				viewPager.setCurrentItem(curretpos);
				deleted=true;
				// Deleting the last photo returns to the caller at once.
				if(photos.size()<=0){
					onBackPressed();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent();

		if (deleted) {
			i.putParcelableArrayListExtra("photolist", (ArrayList<Photo>) photos);
		}
		i.putExtra("isdelete", deleted);
		i.putExtra("needRefreshCache", needRefreshCache);
		i.putExtra("needRefreshRemanent", needRefreshRemanent);
		i.putExtra("needRefreshBigFile", needRefreshBigFile);
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds one ImageDetailFragment per photo from its file URI; off-screen pages keep only their
	 * saved state.
	 */
	private final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		private final List<Photo> photos;

		public PhotoPagerAdapter(FragmentManager fm, List<Photo> photos) {
			super(fm);
			this.photos = photos;
		}

		@Override
		public final int getCount() {
			return photos.size();
		}

		@Override
		public final Fragment getItem(int position) {
			Photo photo = photos.get(position);
			return ImageDetailFragment.newInstance(photo.getUri());
		}
	}
}
