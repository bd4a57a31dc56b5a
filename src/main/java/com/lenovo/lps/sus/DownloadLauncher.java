/*
 * Starts a download from a given URL by wrapping the file's name, path, version, checksum and
 * signature in a DownloadTask and passing it to SusState as a download-by-URL transaction.
 */
package com.lenovo.lps.sus;

import android.content.Context;

import com.lenovo.lps.sus.utils.NetworkUtil;
import com.lenovo.lps.sus.task.DownloadTask;
import com.lenovo.lps.sus.control.SusState;
import com.lenovo.lps.sus.control.TransactionType;

public final class DownloadLauncher {
	
	public static void startDownloadByUrl(Context context,
			String fileName, 
			String downloadUrl,
			Long versionCode,
			String filePath,
			String fileMd5,
			String fileSign) {
		
		NetworkUtil.getInstance();

		// String.valueOf turns a null versionCode into the text "null" instead of throwing.
		DownloadTask task = new DownloadTask(fileName, downloadUrl, String.valueOf(versionCode), filePath, fileMd5, fileSign, false, false);
		// start a request
		SusState.startTransaction(context,
				TransactionType.SUS_UPDATETRANSATION_TYPE_DOWNLOAD_BYURL,
				task);
	}
	
}
