/*
 * Runs thumbnail loads on a pool of two threads: loadImage answers from the cache at once, or
 * shows the loading resource and queues a task that waits while paused, decodes a subsampled
 * bitmap, caches it and posts it to the main thread. setPauseWork and setExitTasksEarly share
 * pauseLock and the two flags with queued tasks. addImageCache must come before loads for results
 * to be cached, and closeCache ends the pool, so it comes last.
 */
package com.lenovo.safecenter.cleanmanager.imagebrowser.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads thumbnails of picture files into image views off the main thread, scaled down to about
 * the given size and kept in an ImageCache. A view shows the result only while its tag is still the
 * requested path, so a recycled grid cell never shows another photo.
 */
public final class ImageFetcher {
	private final Context context;
	private final int size;
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Object pauseLock = new Object();
	private int loadingImage;
	private ImageCache cache;
	/**
	 * Read and written only under pauseLock.
	 */
	private boolean paused = false;
	/**
	 * Volatile because pool threads and the main thread read it outside the lock.
	 */
	private volatile boolean exitTasksEarly = false;

	public ImageFetcher(Context context, int size) {
		this.context = context;
		this.size = size;
	}

	/** What a view shows until its picture is there. */
	public final void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public final void addImageCache(ImageCache.CacheParams params) {
		cache = new ImageCache(params);
	}

	/** Holds back decoding, e.g. while the grid flings. */
	public final void setPauseWork(boolean pause) {
		synchronized (pauseLock) {
			paused = pause;
			if (!pause) {
				// Wakes every task blocked in pauseLock.wait so each re-checks the flags.
				pauseLock.notifyAll();
			}
		}
	}

	/** Pending loads are dropped and nothing more is shown, e.g. while the screen is paused. */
	public final void setExitTasksEarly(boolean exit) {
		exitTasksEarly = exit;
		// Unpausing wakes waiting tasks so they see the exit flag and return rather than stay
		// blocked.
		setPauseWork(false);
	}

	/** The cache is in memory only: there is nothing to write out. */
	public final void flushCache() {
	}

	public final void closeCache() {
		// shutdownNow interrupts running tasks; one waiting on pauseLock gets InterruptedException
		// and returns without decoding.
		executor.shutdownNow();
		if (cache != null) {
			cache.clear();
		}
	}

	public final void loadImage(final String path, final ImageView imageView, FetchOptions.Kind kind, int id) {
		// cache stays null until addImageCache, and then every load decodes.
		Bitmap cached = cache == null ? null : cache.get(path);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Replaces whatever a recycled view still shows while the task runs.
		imageView.setImageResource(loadingImage);
		executor.execute(new Runnable() {
			public void run() {
				synchronized (pauseLock) {
					// A loop, not an if, so a task woken while still paused goes back to waiting.
					while (paused && !exitTasksEarly) {
						try {
							pauseLock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				if (exitTasksEarly) {
					return;
				}
				final Bitmap bitmap = decode(path);
				if (bitmap == null) {
					// A file that can't be decoded leaves the loading image in place.
					return;
				}
				if (cache != null) {
					cache.put(path, bitmap);
				}
				mainHandler.post(new Runnable() {
					public void run() {
						// The caller must set the view's tag to the path before loadImage,
						// otherwise the bitmap is cached but never shown.
						if (!exitTasksEarly && path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** Decoded at the largest power-of-two step down that stays at least the fetcher's size. */
	private Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles while both halved sides stay at least size; e.g. 4000×3000 with size 200 stops
		// at 8 (500×375), since 3000 / 16 = 187 is below 200.
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
