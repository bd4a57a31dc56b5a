package com.lenovo.safecenter.cleanmanager.imagebrowser.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.lenovo.safecenter.cleanmanager.utils.DisplayUtil;
import android.util.Log;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class loads 32dp thumbnails of image or video files on a pool of at most 15 threads. It
 * keeps them in a memory LRU cache keyed by file path.
 */
public final class ImageLoader {
	private final String tag = "AsyncImageLoader";
	private LruCache<String, Bitmap> bitmapCache;
	private final int maxTasks = 999;
	// use fixed thread pool
	private final ExecutorService executor = Executors
			.newFixedThreadPool(maxTasks >= 15 ? 15 : maxTasks);
	private Context context;

	public static interface ImageCallback {
		/**
		 * 
		 * @param bitmap
		 *            the loaded thumbnail
		 * @param imageView
		 *            the view the thumbnail was requested for
		 */
		public void onBitmapLoaded(Bitmap bitmap, ImageView imageView);
	}

	public enum MediaType {
		IMAGE, VIDEO;
	}

	public ImageLoader(Context context) {
		this.context = context;
		// Get the max available memory
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Use 1/8th of the available memory as cache size.
		int cacheSize = maxMemory / 8;
		bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
			@SuppressWarnings("deprecation")
			@Override
			protected final int sizeOf(String key, Bitmap bitmap) {
				// 在每次存入缓存的时候调用
				return Integer.valueOf(Build.VERSION.SDK) >= 14 ? bitmap
						.getByteCount() / 1024 : bitmap.getRowBytes()
						* bitmap.getHeight() / 1024;
			}
		};
	}

	/**
	 * get bitmap from cache
	 * 
	 * @param imageUrl
	 *            : image path, string type
	 * @return bitmap or null if it is not cached
	 */
	public final Bitmap getCachedBitmap(String imageUrl) {
		return bitmapCache.get(imageUrl);
	}

	/**
	 * get thumbnail from a image file or video file async.
	 * 
	 * @param context
	 * @param file
	 *            : image file , a Photo file or Video file
	 * @param mediaType
	 *            : Photo file or Video file
	 * @param imageCallback
	 *            : image loaded callback method
	 * @return the cached thumbnail, or null if it is not cached yet; the
	 *         thumbnail is then loaded in the background and passed to the
	 *         callback
	 */
	public final Bitmap loadThumbnail(Context context, ImageView imageView,
			File file, MediaType mediaType, ImageCallback imageCallback) {
		// 如果列表已经存在该图片的缩略图,则直接复用
		final Context mContext = context;
		final File mFile = file;
		final MediaType type = mediaType;
		final ImageCallback callback = imageCallback;
		final ImageView mImageView = imageView;
		Bitmap bitmap = getCachedBitmap(mFile.getPath());
		if (bitmap == null) {
			// The handler is created on the calling thread, which needs a Looper, so the callback
			// runs there and not on a pool thread.
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					Bitmap bitmapFromMessage = (Bitmap) message.obj;
					callback.onBitmapLoaded(bitmapFromMessage, mImageView);
				}
			};
			// Only run() is used. The pool executes this as a Runnable on its own worker, so this
			// thread name is not applied.
			final Thread mThread = new Thread(
					"DiskCleanGetThumbnailThread") {
				@Override
				public final void run() {
					Bitmap bitmap = null;
					if (type == MediaType.IMAGE && mFile != null
							&& mFile.getPath() != null && mContext != null) {
						// 使用压缩方式提取缩略图，处理各种尺寸图片
						bitmap = getImageThumbnail(mFile.getPath(),
								DisplayUtil.dipToPx(mContext, 32),
								DisplayUtil.dipToPx(mContext, 32));
					} else if (type == MediaType.VIDEO && mFile != null
							&& mFile.getPath() != null && mContext != null) {
						// 使用压缩方式提取缩略图，处理各种尺寸图片
						bitmap = getVideoThumbnail(mFile.getPath(),
								DisplayUtil.dipToPx(mContext, 32),
								DisplayUtil.dipToPx(mContext, 32));
					}
					// If there is no thumbnail, no callback is made.
					if (bitmap == null) {
						return;
					}
					if (bitmap == null || bitmap.isRecycled()) {
						return;
					}
					// Another task may have cached this path meanwhile. The first entry is kept,
					// but this bitmap is still delivered.
					if (getCachedBitmap(mFile.getPath()) == null) {
						bitmapCache.put(mFile.getPath(), bitmap);
						
					}
					Message message = handler.obtainMessage(0, bitmap);
					handler.sendMessage(message);
				}
			};
			try {
				// If the pool rejects the task, it is logged and no callback follows.
				executor.execute(mThread);
			} catch (Exception e) {
				Log.e("cleanmanager", e.getMessage());
			}

		}

		// This is non-null only on a cache hit, and in that case no callback is made.
		return bitmap;
	}

	/**
	 * 根据指定的图像路径和大小来获取缩略图  
	 * 此方法有两点好处：  
	 * 1. 使用较小的内存空间，第一次获取的bitmap实际上为null，只是为了读取宽度和高度，  
	 * 第二次读取的bitmap是根据比例压缩过的图像，第三次读取的bitmap是所要的缩略图。 
	 * 2. 缩略图对于原图像来讲没有拉伸，使用ThumbnailUtils生成的图像不会被拉伸。 
	 * 
	 * @param imagePath 图像的路径 
	 * @param width 指定输出图像的宽度 
	 * @param height 指定输出图像的高度 
	 * @return 生成的缩略图 
	 */  
	private Bitmap getImageThumbnail(String imagePath, int width, int height) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // 设置isJustDecodeBounds属性为true，在提取图像的缩略图时避免内存溢出问题

		// 获取这个图片的宽和高，注意此处的bitmap为null

		bitmap = BitmapFactory.decodeFile(imagePath, options);
		// 此时返回的bitmap为null
		options.inJustDecodeBounds = false; // 设为 false

		// 计算缩放比

		int h = options.outHeight;
		int be = 1;
		int w = options.outWidth;
		// The sample size is the smaller of the two side ratios, at least 1, so both decoded sides
		// stay at least the target size. For example, 4000x3000 scaled to 96x96 gives 41 and 31,
		// so 31 is used, and the decoder rounds it down to a power of two.
		int be1 = w / width;
		int be2 = h / height;
		be = be1 < be2 ? be1 : be2;
		// Zero or negative ratios, as from an unreadable file, also give 1. The second decode then
		// returns null.
		be = be <= 0 ? 1 : be;
		options.inSampleSize = be;// 设置缩放比例

		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 属性设为false了
		bitmap = BitmapFactory.decodeFile(imagePath, options);

		// 利用ThumbnailUtils来创建缩略图，这里要指定要缩放哪个Bitmap对象,
		// 和缩略图的宽和高,以及ThumbnailUtils.OPTIONS_RECYCLE_INPUT表示回收输入的bitmap，节省空间
		if (bitmap != null) {
			// This center-crops to exactly width x height and recycles the decoded input.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}

		return bitmap;
	}
	/**  
	 * 根据指定的视频路径和大小来获取缩略图  
	 *  
	 * @param videoPath 视频的路径 
	 * @param width 指定输出图像的宽度 
	 * @param height 指定输出图像的高度 
	 * @return 生成的缩略图 
	 */  
	private Bitmap getVideoThumbnail(String videoPath, int width, int height) {
		Bitmap bitmap = null;
		// 获取视频的缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
				MediaStore.Video.Thumbnails.MICRO_KIND);
		if (bitmap != null) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}

}
