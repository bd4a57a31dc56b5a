/*
 * Groups photos under an id and name, with a cover photo and a total byte size that callers set
 * themselves. Nothing here derives the total or the cover from the list, so callers must keep them
 * consistent when they change the photos. The group parcels itself, including its photos, so it
 * can travel in intents.
 */
package com.lenovo.safecenter.cleanmanager.imagebrowser.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PhotoGroup implements Parcelable {
	/**
	 * Group id
	 */
	private final int id;

	/**
	 * Group name
	 */
	private final String name;

	/**
	 * First photo of the group
	 */
	private Photo firstPhoto;

	/**
	 * Group photos
	 */
	private List<Photo> photos;

	/**
	 * Total size of this group
	 */
	private long totalSize;

	/**
	 * PhotoGroup constructor
	 * 
	 * @see Photo
	 */
	public PhotoGroup(int id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public final Photo getFirstPhoto() {
		return firstPhoto;
	}

	public final int getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final List<Photo> getPhotos() {
		return photos;
	}

	public final void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public final long getTotalSize() {
		return totalSize;
	}

	public final void setFirstPhoto(Photo firstPhoto) {
		this.firstPhoto = firstPhoto;
	}

	public final void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}

	/**
	 * Field order must match createFromParcel: id, name, first photo, photo list, total size.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeParcelable(firstPhoto, flags);
		dest.writeList(photos);
		dest.writeLong(totalSize);
	}

	public static final Parcelable.Creator<PhotoGroup> CREATOR = new Parcelable.Creator<PhotoGroup>() {
		@Override
		public PhotoGroup createFromParcel(Parcel source) {
			PhotoGroup group = new PhotoGroup(source.readInt(), source.readString());
			Photo first = source.readParcelable(Photo.class.getClassLoader());
			group.setFirstPhoto(first);
			// Photo's class loader lets readArrayList rebuild each entry through Photo.CREATOR.
			group.setPhotos(source.readArrayList(Photo.class.getClassLoader()));
			group.setTotalSize(source.readLong());
			return group;
		}

		@Override
		public PhotoGroup[] newArray(int size) {
			return new PhotoGroup[size];
		}
	};
}
