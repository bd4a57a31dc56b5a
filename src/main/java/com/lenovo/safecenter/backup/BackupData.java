/*
 * Pairs a BackupType tag with two CallSmsRecord lists, one for SMS and one for calls. The
 * constructor sets only the type, so both lists stay null until their setters run.
 */
package com.lenovo.safecenter.backup;

import android.os.Bundle;

import com.lenovo.safecenter.util.CallSmsRecord;

import java.util.List;

public final class BackupData {
	private BackupType type;
	private List<CallSmsRecord> smsList;
	private List<CallSmsRecord> callList;
	@SuppressWarnings("unused")
	private Bundle extras = new Bundle();

	/**
	 * With a single constant, getType returns ON_Recovery or null if null was passed in.
	 */
	public static enum BackupType {
		ON_Recovery
	};


	public List<CallSmsRecord> getSmsList() {
		return smsList;
	}

	public void setSmsList(List<CallSmsRecord> smsList) {
		this.smsList = smsList;
	}

	public List<CallSmsRecord> getCallList() {
		return callList;
	}

	public void setCallList(List<CallSmsRecord> callList) {
		this.callList = callList;
	}

	public BackupData(BackupType type) {
		this.type = type;
	}

	public BackupType getType() {
		return type;
	}
}
