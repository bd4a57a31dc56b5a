/*
 * Carries the result code and six change counts of a contact sync (added, updated and deleted,
 * locally and in the cloud) across a Binder call as a Parcelable. writeToParcel writes the seven
 * ints in a fixed order and the Parcel constructor reads them back in that same order, so the two
 * must always change together; CREATOR is what the Android runtime uses to rebuild an instance on
 * the receiving side.
 */
package com.lenovo.leos.cloud.sync.remote.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通讯录同步信息
 */
public class ContactChangeData implements Parcelable {

	
	/** 默认值，没有结果*/
	public static int NO_RESULT = -1;
	
	/** 成功*/
	public static int RESULT_OK = 0;
	
	/** 出现异常，失败*/
	public static int RESULT_FAILED = -2;
	
	/**
	 * 结果
	 * {=0,成功}
	 */
	private int result;
	
	/** 本地增加的条数*/
	private int localAdd;
	
	/** 本地更新的条数*/
	private int localDiff;
	
	/** 本地删除的条数*/
	private int localDel;
	
	/** 云端增加的条数*/
	private int cloudAdd;
	
	/** 云端更新的条数*/
	private int cloudDiff;
	
	/** 云端删除的条数*/
	private int cloudDel;
	
	
	/**
	 * Required by the Parcelable contract: createFromParcel delegates to the Parcel constructor,
	 * and newArray builds a typed array of the requested size.
	 */
	public static final Parcelable.Creator<ContactChangeData> CREATOR = new Creator() {
		
		@Override
		public Object[] newArray(int size) {
			return new ContactChangeData[size];
		}
		
		@Override
		public Object createFromParcel(Parcel parcel) {
			return new ContactChangeData(parcel);
		}
	};
	
	/**
	 * Leaves result and every count at the int default 0, which equals RESULT_OK.
	 */
	public ContactChangeData(){
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes (result, three local counts, three cloud
	 * counts); a new field must go in at the same position in both methods or every later value
	 * shifts.
	 */
	public ContactChangeData(Parcel parcel){
		result = parcel.readInt();
		localAdd = parcel.readInt();
		localDiff = parcel.readInt();
		localDel = parcel.readInt();
		cloudAdd = parcel.readInt();
		cloudDiff = parcel.readInt();
		cloudDel = parcel.readInt();
	}
	
	/** 描述AIDL通迅机制的封送  */
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeInt(result);
		out.writeInt(localAdd);
		out.writeInt(localDiff);
		out.writeInt(localDel);
		out.writeInt(cloudAdd);
		out.writeInt(cloudDiff);
		out.writeInt(cloudDel);
		
	}

	public final int getResult() {
		return result;
	}

	public final int getLocalAdd() {
		return localAdd;
	}

	public final int getLocalDiff() {
		return localDiff;
	}

	public final int getLocalDel() {
		return localDel;
	}

	@Override
	public String toString() {
		// One "name value" pair per line, result first, in the same order as the Parcel layout.
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("result").append(result).append('\n');
		strBuilder.append("localAdd:").append(localAdd).append('\n')
		          .append("localDiff:").append(localDiff).append('\n')
		          .append("localDel:").append(localDel).append('\n')
		          .append("cloudAdd").append(cloudAdd).append('\n')
		          .append("cloudDiff").append(cloudDiff).append('\n')
		          .append("cloudDel").append(cloudDel);
		return strBuilder.toString();
	}
}
