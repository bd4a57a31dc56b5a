/*
 * Loads micro thumbnails for images or videos from MediaStore on a pool of 15 threads and caches
 * them by URL under weak references. loadThumbnailAsync returns a cached bitmap at once if it is
 * still reachable. Otherwise it queues a load and returns null. The bitmap later reaches the
 * callback through a Handler on the calling thread's looper. createThumbnail does the MediaStore
 * query, choosing video or image by mediaType.
 */
package com.lenovo.cleanmanager.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThumbnailLoader {
	/**
	 * Weak values let bitmaps be collected; a cleared entry stays in the map and triggers a
	 * reload. All map access locks on the map.
	 */
	private HashMap<String, WeakReference<Bitmap>> bitmapCache = null;
	private ExecutorService executor = null;
	/**
	 * Loading happens only while this equals 999, the value it starts with.
	 */
	private int thumbnailMode = 999;
	private String logTag = "xyz";

	public ThumbnailLoader() {
		this.bitmapCache = new HashMap();
		this.executor = Executors.newFixedThreadPool(15);
	}

	public final Bitmap loadThumbnailAsync(final Context context, final String imageUrl, final String mediaType, final int id, final ThumbnailCallback imageCallback) {
		synchronized (this.bitmapCache) {
			if (this.bitmapCache.containsKey(imageUrl)) {
				WeakReference<Bitmap> weakReference = this.bitmapCache.get(imageUrl);
				Bitmap bitmap1 = weakReference.get();
				if (bitmap1 != null) {
					return bitmap1;
				}
			}
		}
		// Bound to the calling thread's looper, so this must be called from a thread with one,
		// such as the main thread.
		final Handler handler = new Handler() {

			@Override
			public final void handleMessage(Message message) {
				imageCallback.onThumbnailLoaded((Bitmap) message.obj, imageUrl);
			}
		};
		// Used only as a Runnable by the executor; the thread itself is never started.
		Thread mThread = new Thread() {
			@Override
			public final void run() {
				Bitmap bitmap = null;
				if (ThumbnailLoader.this.thumbnailMode == 999) {
					bitmap = ThumbnailLoader.this.createThumbnail(context, imageUrl, mediaType, id);
				}

				// A null or recycled bitmap is neither cached nor passed to the callback, so the
				// caller hears nothing.
				if (bitmap != null) {
					if (!bitmap.isRecycled()) {
						synchronized (ThumbnailLoader.this.bitmapCache) {
							ThumbnailLoader.this.bitmapCache.put(imageUrl, new WeakReference<>(bitmap));
						}
						Message message = handler.obtainMessage(0, bitmap);
						handler.sendMessage(message);
					}
				}
			}
		};
		try {
			this.executor.execute(mThread);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Synchronized on the loader, so thumbnails are created one at a time even with several pool
	 * threads; a null url gives null.
	 */
	public final synchronized Bitmap createThumbnail(Context context, String url, String mediaType, int id) {
		Bitmap mThumbnail = null;
		if (url != null) {
			if (mediaType.equals("video")) {
				mThumbnail = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				options.inScaled = true;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				mThumbnail = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, options);
			}
		}
		return mThumbnail;
	}

	public interface ThumbnailCallback {
		public void onThumbnailLoaded(Bitmap bitmap, String imageUrl);
	}
}
