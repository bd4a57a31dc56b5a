/*
 * A lazily created singleton, so every screen reaches the same lists through getInstance.
 * loadPhotoGroups builds the groups in a local list and copies them into photoGroups only at the
 * end. The chosen big files and the four listener lists are copy-on-write, so they can be iterated
 * while another thread adds to or removes from them.
 */
package com.lenovo.safecenter.cleanmanager.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lenovo.safecenter.cleanmanager.DeleteListener;
import com.lenovo.safecenter.cleanmanager.PathEntry;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.Photo;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.PhotoGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide holder of what the clean screens share: the photo groups found by the junk scan,
 * the big files chosen for cleaning, and the listeners that want to hear of a deleted file (of any
 * kind, of images, of app caches, of leftovers). Getters return the live lists.
 */
public final class CleanDataManager {
	/**
	 * Created on first use, under the class lock in getInstance.
	 */
	private static CleanDataManager instance = null;

	/**
	 * A plain ArrayList, unlike the other lists, and refilled in place by loadPhotoGroups.
	 */
	private final ArrayList<PhotoGroup> photoGroups = new ArrayList<PhotoGroup>();
	private final List<PathEntry> checkedBigFiles = new CopyOnWriteArrayList<PathEntry>();
	private final CopyOnWriteArrayList<DeleteListener> deleteListeners = new CopyOnWriteArrayList<DeleteListener>();
	private final CopyOnWriteArrayList<DeleteListener> imageDeleteListeners = new CopyOnWriteArrayList<DeleteListener>();
	private final CopyOnWriteArrayList<DeleteListener> cacheDeleteListeners = new CopyOnWriteArrayList<DeleteListener>();
	private final CopyOnWriteArrayList<DeleteListener> remanentDeleteListeners = new CopyOnWriteArrayList<DeleteListener>();

	/**
	 * synchronized so that two first callers cannot build two instances.
	 */
	public static synchronized CleanDataManager getInstance() {
		if (instance == null) {
			instance = new CleanDataManager();
		}
		return instance;
	}

	/** An ArrayList: the browser hands its groups' lists on as parcelable array lists. */
	public final List<PhotoGroup> getPhotoGroups() {
		return photoGroups;
	}

	/**
	 * Rebuilds the photo groups from the media store: one group per folder (bucket), holding the
	 * photos whose file is there, largest group first.
	 */
	public final synchronized void loadPhotoGroups(Context context) {
		ArrayList<PhotoGroup> groups = new ArrayList<PhotoGroup>();
		// Five columns: id, title, file path, folder id and folder name. With no selection, every
		// external image is read.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null, null);
		// A null cursor leaves groups empty, so photoGroups ends up cleared.
		if (cursor != null) {
			int nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			while (cursor.moveToNext()) {
				// Photo reads its own fields from the current row.
				Photo photo = new Photo(cursor);
				// Photos of size zero or less are skipped, so they never open a group or become
				// its first photo.
				if (photo.getSize() <= 0) {
					continue;
				}
				int bucket = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
				PhotoGroup group = null;
				// A linear search over the groups built so far, so n photos in g folders cost up
				// to n·g comparisons.
				for (PhotoGroup g : groups) {
					if (g.getId() == bucket) {
						group = g;
					}
				}
				if (group == null) {
					// The first kept photo in a folder creates that folder's group and becomes its
					// first photo.
					group = new PhotoGroup(bucket, cursor.getString(nameColumn));
					group.setPhotos(new ArrayList<Photo>());
					group.setFirstPhoto(photo);
					groups.add(group);
				}
				group.getPhotos().add(photo);
				// Example: photos of 300 and 200 bytes in one folder give a total of 500.
				group.setTotalSize(group.getTotalSize() + photo.getSize());
			}
			cursor.close();
		}
		// Sorts by total size, largest first. Equal totals compare as 0, and Collections.sort is
		// stable, so totals 500, 900, 500 end as 900, then the two 500s in cursor order.
		Collections.sort(groups, new Comparator<PhotoGroup>() {
			public int compare(PhotoGroup a, PhotoGroup b) {
				return a.getTotalSize() == b.getTotalSize() ? 0 : (a.getTotalSize() > b.getTotalSize() ? -1 : 1);
			}
		});
		// Cleared and refilled in place, so a list obtained earlier from getPhotoGroups sees the
		// new groups.
		photoGroups.clear();
		photoGroups.addAll(groups);
	}

	/** What all the photo groups take. */
	public final long getPhotoSize() {
		// Sums the stored totals without re-reading the media store, so it is 0 until
		// loadPhotoGroups has run.
		long size = 0;
		for (PhotoGroup group : photoGroups) {
			size += group.getTotalSize();
		}
		return size;
	}

	/**
	 * The live list, so additions and removals by one screen are seen by all.
	 */
	public final List<PathEntry> getCheckedBigFiles() {
		return checkedBigFiles;
	}

	/**
	 * Each getter returns its own list; a listener added to one is not in the others.
	 */
	public final CopyOnWriteArrayList<DeleteListener> getDeleteListeners() {
		return deleteListeners;
	}

	public final CopyOnWriteArrayList<DeleteListener> getImageDeleteListeners() {
		return imageDeleteListeners;
	}

	public final CopyOnWriteArrayList<DeleteListener> getCacheDeleteListeners() {
		return cacheDeleteListeners;
	}

	public final CopyOnWriteArrayList<DeleteListener> getRemanentDeleteListeners() {
		return remanentDeleteListeners;
	}
}
