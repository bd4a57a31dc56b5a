/*
 * Video entry in a media list: it adds a duration string and a media-scan flag to the shared
 * fields, tracks its own checked state, and reports its size from the stored file size.
 */
package zenderen.modulelibs.diskmgr.media;

public final class VideoItem extends MediaItem {

	private String duration;
	private boolean checked = false;
	/**
	 * Starts true, so an item built with the no-argument constructor counts as media-scanned.
	 */
	private boolean mediaScan = true;

	public VideoItem() {
		super(MediaType.VIDEO);
	}

	/**
	 * The type is passed through as given, and isMediaScan overrides the true default.
	 */
	public VideoItem(MediaType type, String path, String title, long size, int id, String duration,boolean isMediaScan) {
		super(type, path, title, size, id);
		this.duration = duration;
		this.mediaScan = isMediaScan;
	}

	public final String getDuration() {
		return duration;
	}
	
	public final boolean isMediaScan(){
		return mediaScan;
	}

	@Override
	public final boolean isChecked() {
		return checked;
	}

	@Override
	public final void setChecked(boolean isChecked) {
		this.checked = isChecked;
	}

	@Override
	public final void toggle() {
		checked = !checked;
	}
	
	@Override
	public final long getSize() {
		return super.getFileSize();
	}

}
