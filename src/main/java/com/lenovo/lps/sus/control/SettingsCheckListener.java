/*
 * Forwards a toggle of one setting, identified by the key given at construction, to
 * UpdateController's event handler as a user-changed-settings event message.
 */
package com.lenovo.lps.sus.control;

import android.os.Message;
import android.widget.CompoundButton;

import com.lenovo.lps.sus.utils.SUSLogger;
import com.lenovo.lps.sus.event.SUSEventType;

final class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener
{
	private final int settingKey;
	SettingsCheckListener(int key)
	{
		this.settingKey=key;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
	 */
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1)
	{
		// Checked sends arg1=1 and unchecked sends 0. Only enabling is also logged through
		// SUSLogger.
		Integer n=Integer.valueOf(0);
		if(arg1)
		{
			n=Integer.valueOf(1);
			SUSLogger.Log_D("SUS", "SettingsCheckListener setting enabled, key=" + settingKey);
		}
		
		// With no event handler set, the change is dropped and nothing is queued for later.
		if(UpdateController.eventHandler!=null)
		{
			Message message=new Message();
			message.what=SUSEventType.getEventValue(SUSEventType.SUS_USER_CHANGESETTINGS_EVENT);
			// The int key is autoboxed into an Integer for obj, so the receiver reads the setting
			// key from obj and the new state from arg1.
			message.obj=settingKey;
			message.arg1=n.intValue();
			UpdateController.eventHandler.sendMessage(message);
		}
	}
}
