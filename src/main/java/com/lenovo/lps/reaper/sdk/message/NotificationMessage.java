/*
 * Shows a global push message as a status-bar notification. show builds it with the app's own
 * icon, the body as ticker and text and the head as title, and attaches a tap intent from
 * buildClickIntent. The message id is the notification id, so a later message with the same id
 * replaces the earlier one.
 */
package com.lenovo.lps.reaper.sdk.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import com.lenovo.lps.reaper.sdk.monitor.Constants;

final class NotificationMessage {

	private Context context;
	private int msgId;
	private String body;
	private String head;
	private String clickAction;
	private String clickContent;
	

	public NotificationMessage(Context context, int messageId , String head, String body, String clickAction,String clickContent){
		this.context = context;
		this.msgId = messageId;
		this.head = head;
		this.body = body;
		this.clickAction = clickAction;
		this.clickContent = clickContent;
	}
	
	public final void show(){
		NotificationManager mNotificationManager = (NotificationManager)
	            context.getSystemService( Context.NOTIFICATION_SERVICE );
		
		ApplicationInfo applicationInfo = context.getApplicationInfo(); 
		int iconInt = applicationInfo.icon;
		
		Notification notification = new Notification( iconInt, body,
				System.currentTimeMillis() );
		
		// Auto-cancel dismisses the notification once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		Intent clickIntent = buildClickIntent(clickAction, clickContent);
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				clickIntent, 0);
		
		notification.setLatestEventInfo(context, head, body,
				contentIntent);
		
		mNotificationManager.notify(msgId, notification);
	}
	
	private static Intent buildClickIntent(String clickAction, String clickContent){
		Constants.BackoffConfig.ViewType vt = null;
		for(Constants.BackoffConfig.ViewType i :Constants.BackoffConfig.ViewType.values()){
			// The match is exact and case-sensitive against enum names; an empty action, as
			// MsgManager passes when the field is missing, matches nothing.
			if(clickAction.equals(i.name())){
				vt = i;
			}
		}
		
		if(vt != null){
			switch(vt){
			case View:
				return new Intent(Intent.ACTION_VIEW, Uri.parse(clickContent));
			default:
				break;
			}
		}
		
		// Unknown actions and non-View types open a view intent with an empty URI.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(""));
	}
}
