package com.lenovo.lps.sus.control;

/** What an update transaction does. */
public enum TransactionType {
	/** Download a file the app names by URL, then offer it to the installer. */
	SUS_UPDATETRANSATION_TYPE_DOWNLOAD_BYURL
}
