/*
 * Looks up a previously assigned device id in the system settings and, when storage writes are
 * permitted, in a file on external storage. If either source has a value, both values go to the
 * configuration to reconcile. If neither has one, the network is connected and all permissions are
 * held, a low-priority sync task is queued.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.content.ContentResolver;
import android.provider.Settings;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.monitor.Connectivity;
import com.lenovo.lps.reaper.sdk.monitor.SdkLog;
import com.lenovo.lps.reaper.sdk.monitor.SystemUtils;

public final class ReadAssignedDeviceIdTask implements Runnable
{
	private final ConfigManager configuration;

	public ReadAssignedDeviceIdTask(final ConfigManager configuration)
	{
		this.configuration = configuration;
	}

	public final void run()
	{
		String externalStorageDeviceId = null;
		ContentResolver contentResolver = this.configuration.getContext().getContentResolver();

		String settingID = Settings.System.getString(contentResolver, "ReaperAssignedDeviceId");

		SdkLog.logInfo("ReadAssignedDeviceIdTask",
				"read device id from system settings: " + settingID);

		String assignedDeviceId = null;

		if(!this.configuration.canWriteStorage())
		{
			SdkLog.logInfo("ReadAssignedDeviceIdTask",
					"have no external storage permission.");
		}
		else
		{
			// The path is relative to the external storage root, matching the file that
			// SystemUtils writes under that root.
			byte[] fileBytes = SystemUtils.readSdCardFile("/LenovoReaper/did");

			if(fileBytes != null)
			{
				externalStorageDeviceId = new String(fileBytes);
				SdkLog.logInfo("ReadAssignedDeviceIdTask",
						"read device id from sd card: " + externalStorageDeviceId);
			}
		}

		if((settingID != null) || (externalStorageDeviceId != null))
		{
			this.configuration.reconcileDeviceId(settingID,
					externalStorageDeviceId);

			// When both sources hold an id, the settings value wins.
			assignedDeviceId = settingID != null ? settingID
					: externalStorageDeviceId;
		}

		// No stored id anywhere: request one from the server when possible
		if((assignedDeviceId == null) && (Connectivity.NetworkState.isConnected()) &&
				(this.configuration.hasAllPermissions()))
		{
			TaskHandler.getInstance().dispatch(TaskHandler.LOW_PRIORITY,
					new DeviceIdSyncTask(this.configuration));
		}
	}
}
