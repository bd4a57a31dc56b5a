/*
 * Carries a versioned message, made of a text header and a byte payload, across Android Parcel
 * boundaries. CREATOR rebuilds an instance through the private constructor, which delegates to
 * readFromParcel.
 */
package com.lenovo.feedback2.message;

import android.os.Parcel;
import android.os.Parcelable;

public class Message implements Parcelable {

	private byte[] data;
	private int dataLength;
	private int version;
	private String header;

	public Message() {
	}

	private Message(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int i) {
		dest.writeInt(version);
		dest.writeString(header);
		dest.writeInt(dataLength);
		dest.writeByteArray(data);
	}

	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
		@Override
		public Message createFromParcel(final Parcel parcel) {
			return new Message(parcel);
		}

		@Override
		public Message[] newArray(int size) {
			return new Message[size];
		}
	};

	public final void readFromParcel(final Parcel parcel) {
		this.version = parcel.readInt();
		this.header = parcel.readString();
		dataLength = parcel.readInt();
		// createByteArray sizes the array from its own written length
		// and returns null when no array was written.
		data = parcel.createByteArray();
	}

	public final void setVersion(int version) {
		this.version = version;
	}

	public final String getHeader() {
		return header;
	}

	public final void setHeader(String header) {
		this.header = header;
	}

	/**
	 * data must be non-null because data.length is read, and dataLength is kept equal to the
	 * array's length.
	 */
	public final void setData(byte[] data) {
		this.data = data;
		this.dataLength = data.length;
	}
}
