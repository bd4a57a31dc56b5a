/*
 * Abstract base for selectable media entries: it holds the type, path, title, size and id, and
 * ties them to Checkable and Sized, whose methods the audio and video subclasses implement over
 * their own checked flag.
 */
package zenderen.modulelibs.diskmgr.media;

import android.widget.Checkable;

public abstract class MediaItem implements Checkable, Sized{
	/**
	 * id
	 */
	int id;

	/**
	 * 媒体类型枚举
	 */
	public enum MediaType {
		/**
		 * Each constant carries the MIME type that getMimeType returns; for example, VIDEO gives
		 * video/mp4.
		 */
		AUDIO("audio/mpeg"), VIDEO("video/mp4");
		private String mimeType;

		private MediaType(String mime) {
			this.mimeType = mime;
		}

		public final String getMimeType() {
			return this.mimeType;
		}
	}
	public final int getId() {
		return id;
	}

	private MediaType type;
	private String path;
	private String title;
	private long size;

	public MediaItem(MediaType type, String path, String title, long size, int id) {
		this.type = type;
		this.path = path;
		this.title = title;
		this.size = size;
		this.id = id;
	}

	/**
	 * Only the type is set here, so path and title stay null and size and id stay 0 until
	 * something else fills them.
	 */
	protected MediaItem(MediaType type) {
		this.type = type;
	}

	public final MediaType getType() {
		return type;
	}

	public final String getPath() {
		return path;
	}

	public final String getTitle() {
		return title;
	}
	
	/**
	 * Subclasses implement Sized.getSize by returning this stored value.
	 */
	public final long getFileSize() {
		return size;
	}

}
