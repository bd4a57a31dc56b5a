/*
 * Wraps an LruCache whose budget and entry sizes are both counted in kilobytes, so eviction
 * follows decoded memory rather than entry count; ImageFetcher reads, fills and clears it through
 * the package-private methods.
 */
package com.lenovo.safecenter.cleanmanager.imagebrowser.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * A memory cache of decoded thumbnails, keyed by file path and sized in kilobytes.
 */
public final class ImageCache {

	/**
	 * How big a cache is; the name says which screens share it.
	 */
	public static final class CacheParams {
		final String name;
		/**
		 * Budget used when setDefaultMemCacheSize is never called: 4096 kB.
		 */
		int memCacheSizeKb = 4096;

		public CacheParams(Context context, String name) {
			this.name = name;
		}

		/** An eighth of the memory the process may use. */
		public final void setDefaultMemCacheSize() {
			// maxMemory is in bytes, so dividing by 1024 gives kB; e.g. a 64 MB heap gives 65536 /
			// 8 = 8192 kB.
			memCacheSizeKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		}
	}

	private final LruCache<String, Bitmap> memoryCache;

	ImageCache(CacheParams params) {
		memoryCache = new LruCache<String, Bitmap>(params.memCacheSizeKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Pixel bytes over 1024, at least 1 so a tiny bitmap still counts; e.g. 100×100
				// ARGB_8888 is 400 row bytes × 100 = 40000 bytes, 39 kB.
				return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
			}
		};
	}

	final Bitmap get(String key) {
		return memoryCache.get(key);
	}

	final void put(String key, Bitmap bitmap) {
		memoryCache.put(key, bitmap);
	}

	final void clear() {
		memoryCache.evictAll();
	}
}
