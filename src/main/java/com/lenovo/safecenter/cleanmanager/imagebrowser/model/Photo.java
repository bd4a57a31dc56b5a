package com.lenovo.safecenter.cleanmanager.imagebrowser.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore.Images.Media;
import android.widget.Checkable;

import java.io.File;

public class Photo implements Parcelable ,Checkable{

	private int id;

	private String title;

	private String path;

	private int bucketId;

	private long size = 0;

	/**
	 * Reads fields in the order writeToParcel writes them (id, title, size, path, bucketId), so
	 * changing either order breaks unparcelling.
	 */
	public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
		public Photo createFromParcel(Parcel in) {
			int id = in.readInt();
			String title = in.readString();
			// the stored size is skipped, the constructor reads it from the file
			in.readLong();
			String path = in.readString();
			int bucketId = in.readInt();
			return new Photo(id, title, path, bucketId);
		}

		public Photo[] newArray(int size) {
			return new Photo[size];
		}
	};

	private Bitmap thumbnail = null;



	/**
	 * Selection state for Checkable; it is not written to the parcel, so an unparcelled Photo
	 * starts unchecked.
	 */
	private boolean checked = false;

	public Photo(int id, String title, String path, int bucketId) {
		this.id = id;
		this.title = title;
		this.path = path;
		this.bucketId = bucketId;
		if (this.path != null) {
			File f = new File(this.path);
			if (f.exists()) {
				this.size = f.length();
			}
		}
	}

	/**
	 * id and bucketId stay 0 with this constructor.
	 */
	public Photo(String title, String path) {
		this.title = title;
		this.path = path;		
		if (this.path != null) {
			File f = new File(this.path);
			if (f.exists()) {
				this.size = f.length();
			}
		}
	}

	/**
	 * The cursor must be positioned on a row that has the _ID, TITLE, DATA and BUCKET_ID columns.
	 */
	public Photo(Cursor cursor) {
		this.id = cursor.getInt(cursor
				.getColumnIndex(Media._ID));
		this.title = cursor.getString(cursor
				.getColumnIndex(Media.TITLE));
		this.path = cursor.getString(cursor
				.getColumnIndex(Media.DATA));
		this.bucketId = cursor.getInt(cursor
				.getColumnIndex(Media.BUCKET_ID));
		if (this.path != null) {
			File f = new File(this.path);
			if (f.exists()) {
				this.size = f.length();
			}
		}
	}
	/**
	 * Nothing is removed when the file is already absent, not even the media row.
	 */
	public final void deleteFile(Context context){
		File file=new File(path);
		if(file.exists()){
			file.delete();
			try {		
				// The media row is matched on both id and path; an exception here is swallowed
				// after the file itself is already gone.
				context.getContentResolver().delete(Media.EXTERNAL_CONTENT_URI, "_id=? and _data=?", new String[]{String.valueOf(id),path});
			} catch (Exception e) {
			
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public final int getId() {
		return id;
	}

	public final String getPath() {
		return path;
	}

    public final String getUri(){
    	String realUri=path;
    	if(!path.startsWith("file://")){
    		if(path.startsWith("/")){
    			realUri="file://"+path;
    		}else{
    			realUri="file://"+path;
    		}
    	}
        return realUri;
    }
	public final long getSize() {
		return size;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean isChecked) {
		checked = isChecked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	/**
	 * Field order must match CREATOR.createFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeLong(size);
		dest.writeString(path);
		dest.writeInt(bucketId);
	}

}
