/*
 * Lists audio and video files on shared storage through the platform media provider, and fronts a
 * scan task whose listeners, running state, cancellation and release are passed straight through.
 * queryMediaItems reads audio rows itself and hands every other media type to queryVideos, which
 * reads the video table and, on API 14 and above, also the generic files table for four extra
 * video extensions. Video entries whose size is not positive or whose file no longer exists are
 * skipped.
 */
package zenderen.modulelibs.diskmgr;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zenderen.modulelibs.diskmgr.media.AudioItem;
import zenderen.modulelibs.diskmgr.media.MediaItem;
import zenderen.modulelibs.diskmgr.media.VideoItem;

public final class MediaScanManager {

	private Context        context;
	/**
	 * Created once in the constructor and never replaced, so the delegating methods always reach
	 * the same task.
	 */
	private NewScanTask    scanTask;
	
	public MediaScanManager(Context c) {
		context  = c;
		scanTask = new NewScanTask(context);
	}
	
	public final void addListener(Object l){
		if (scanTask != null){
			scanTask.addListener(l);
		}
	}
	
	public final void removeListener(Object l){
		if (scanTask != null){
			scanTask.removeListener(l);
		}
	}
	
	public final boolean isRunning(){
		return scanTask.isRunning();
	}
	
	
	public final void cancelScan(){
		scanTask.cancel();
	}
	
	
	public final void release(){
		scanTask.release();
	}
	
	/**
	 * Runs on the calling thread and builds a fresh list on each call; a null cursor from the
	 * provider yields an empty list rather than null. Audio rows are not checked for size or file
	 * existence, unlike videos.
	 */
	public final List<? extends MediaItem> queryMediaItems(MediaItem.MediaType type)
	{
		List<? extends MediaItem> mplselItems = null;
		if (type.equals(MediaItem.MediaType.AUDIO)) {
			// 获得指定类型的多媒体文件
			mplselItems = new ArrayList<AudioItem>();
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
					null, null, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					String title = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));

					String artist = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));

					long size = cursor
							.getLong(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
					String path = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Audio.Media.DATA));

					String musicType = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));

					// getColumnIndex returns -1 for an absent column, unlike getColumnIndexOrThrow
					// above, so only title, artist and size are required to exist.
					int id = cursor
							.getInt(cursor
									.getColumnIndex(MediaStore.Audio.Media._ID));

					((List<AudioItem>) mplselItems).add(new AudioItem(
							MediaItem.MediaType.AUDIO, path, title,
							size, id, artist));
				}
				cursor.close();
			}

		} else {
			mplselItems = queryVideos();
		}
		return mplselItems;
	}	
	
	private List<VideoItem> queryVideos() {
		List<VideoItem> mViedoitems = new ArrayList<VideoItem>();

		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = contentResolver.query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
				null);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		if (cursor != null) {
			while (cursor.moveToNext()) {
				long audiotime = cursor.getLong(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

				String tilte = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));

				long size = cursor.getLong(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
				String path = cursor.getString(cursor
						.getColumnIndex(MediaStore.Video.Media.DATA));
				int id = cursor.getInt(cursor
						.getColumnIndex(MediaStore.Video.Media._ID));
				File f = new File(path);
				if (size <= 0 || !f.exists()) {
					continue;
				}
				// Duration in milliseconds becomes minutes and seconds: 125000 gives 125000/60000
				// = 2 and 5000/1000 = 5, so 2'5", while 45000 stays under a minute and gives 45".
				// Seconds are not zero-padded.
				mViedoitems.add(new VideoItem(MediaItem.MediaType.VIDEO, path,
						tilte, size, id, audiotime >= 60 * 1000 ? audiotime
								/ (60 * 1000) + "'" + audiotime % (60 * 1000)
								/ 1000 + "\"" : audiotime / 1000 + "\"", true));
			}
			cursor.close();
		}
		// 4.0以上增加
		int verson = Integer.valueOf(Build.VERSION.SDK);
		// Build.VERSION.SDK is a string and is parsed here; API 14 is the threshold for also
		// querying the files table.
		if (verson >= 14) {
			Uri mUri = Uri.parse("content://media/external/file");
			// Each LIKE pattern matches paths ending in one extension; the four placeholders in
			// the selection below take these four values in order.
			String[] selectionArgs = { "%.flv", "%.rmvb", "%.f4v", "%.qmv" };

			Cursor cursorv14 = contentResolver.query(mUri, null,
					"( _data  like ? or  _data  like ? or  _data  like ? or  _data  like ?)",
					selectionArgs, null);
			if (cursorv14 != null) {
				while (cursorv14.moveToNext()) {
					String tilte = cursorv14.getString(cursorv14
							.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));

					long size = cursorv14.getLong(cursorv14
							.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
					String path = cursorv14
							.getString(cursorv14
									.getColumnIndex(MediaStore.Files.FileColumns.DATA));
					int id = cursorv14.getInt(cursorv14
							.getColumnIndex(MediaStore.Video.Media._ID));
					File f = new File(path);
					if (size <= 0 || !f.exists()) {
						continue;
					}
					// endsWith is case-sensitive, so only lowercase extensions are added; these
					// rows get no known duration and a false final flag, unlike rows from the
					// video table.
					if (path.endsWith(".flv")) {
						mViedoitems.add(new VideoItem(
								MediaItem.MediaType.VIDEO, path, tilte, size,
								id, "not known", false));

					} else if (path.endsWith(".rmvb")) {
						mViedoitems.add(new VideoItem(
								MediaItem.MediaType.VIDEO, path, tilte, size,
								id, "not known", false));
					} else if (path.endsWith(".f4v")) {
						mViedoitems.add(new VideoItem(
								MediaItem.MediaType.VIDEO, path, tilte, size,
								id, "not known", false));
					} else if (path.endsWith(".qmv")) {
						mViedoitems.add(new VideoItem(
								MediaItem.MediaType.VIDEO, path, tilte, size,
								id, "not known", false));
					}
				}
				cursorv14.close();
			}
		}
		return mViedoitems;
	}

}
