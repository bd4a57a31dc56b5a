/*
 * Audio entry in a media list: it adds an artist to the shared media fields, keeps its own checked
 * flag for selection, and reports its size as the stored file size.
 */
package zenderen.modulelibs.diskmgr.media;

public final class AudioItem extends MediaItem {

	private String artist;
	private boolean checked = false;

	public AudioItem() {
		super(MediaType.AUDIO);
	}

	/**
	 * The type is passed through unchanged, so this constructor does not force AUDIO the way the
	 * no-argument one does.
	 */
	public AudioItem(MediaType type, String path, String title, long size, int id, String artist) {
		super(type, path, title, size, id);
		this.artist = artist;
	}

	public final String getArtist() {
		return artist;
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
