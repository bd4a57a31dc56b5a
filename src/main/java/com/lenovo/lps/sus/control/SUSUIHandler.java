/*
 * Drives the user-facing side of a package update: an update prompt dialog, an install prompt, a
 * progress notification and installing the downloaded APK. Work is passed back to the caller's
 * Handler as Messages: what 2 carries a finished download's file name, and what 6 carries the
 * never-prompt choice. UpdateController.finish is called when a dialog is cancelled or a download
 * cannot start. A static DownloadManager is shared by all instances, while the receiver, dialog
 * and notification belong to one instance. finish() must be called to unregister the receiver and
 * release that state.
 */
package com.lenovo.lps.sus.control;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lenovo.lps.sus.beans.SUSSettings;
import com.lenovo.lps.sus.beans.SUSVerInfo;
import com.lenovo.lps.sus.download.DownloadManager;
import com.lenovo.lps.sus.utils.SUSLogger;
import com.lenovo.lps.sus.utils.SUSUtils;

import java.io.File;
import java.lang.reflect.Field;

public class SUSUIHandler implements CompoundButton.OnCheckedChangeListener{
	
	/**
	 * Static, so a manager set through setDownloadManager or created in packageUpdate is seen by
	 * every instance; finish() stops it and clears it for all of them.
	 */
	private static DownloadManager myDownloadManager  = null;
    private Context myContext = null;
    private Handler myMSGHandler = null;
	private Notification myNotification = null;
	private NotificationManager myNotificationManager = null;

	/**
	 * Recomputed by getValidDiskID each time a download notification is built, and read back
	 * through getStorageDevType.
	 */
	private int mStorageDevType = 0; //0:default 1:network invalid 2:sdcard not exist
	
	private AlertDialog myCustomDialog = null;
	
    private MyReceiver myReceiver = null;

    private String apkTempFileName;
    
    /**
     * The receiver is registered with RECEIVER_NOT_EXPORTED, so only broadcasts from this app
     * reach it; it stays registered until finish() is called.
     */
    public SUSUIHandler(Context context, Handler msgHandler){
      myContext = context;
      myMSGHandler = msgHandler;
     //if null has registed a receiver, need to unregist it
     if(null != myReceiver && null != context){
    	 context.unregisterReceiver(myReceiver);
    	 myReceiver = null;
     }
      // The receiver keeps its own reference to the handler, so finished-download messages still
      // reach it even after this object's fields change.
      myReceiver = new MyReceiver(myMSGHandler);
      IntentFilter filter = new IntentFilter("com.lenovo.lps.sus.SUSUIHandler.ACTION_UPDATE_DATA");
      context.registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
      SUSLogger.Log_D("SUS", "registerReceiver myReceiver =" + myReceiver + "  context="+context);
    }
  
    public static void setDownloadManager(DownloadManager downloadManager){
    	myDownloadManager = downloadManager;
    }

    /**
     * Teardown order: unregister the receiver while myContext is still set, dismiss the prompt,
     * stop the shared download, cancel the notification, then drop references. After this, the
     * methods that use myContext cannot run again on this instance.
     */
    public void finish(){
    	SUSLogger.Log_D("SUS", "susuihandler finish entry");
    	if(null != myContext && null != myReceiver){
    		myContext.unregisterReceiver(myReceiver);
    		SUSLogger.Log_D("SUS", "unregisterReceiver myReceiver =" + myReceiver + "  myContext="+myContext);
    	}
    	closeUpdatePromptDialog();
    	if(null!=myDownloadManager){
    		myDownloadManager.finish();
    		myDownloadManager = null;
    	}
    	if(null!=myNotificationManager){
    		clearNotification();
    	}
    	myContext = null;
    	myMSGHandler = null;
    	myReceiver = null;
    }
    
    private void closeUpdatePromptDialog(){
    	if(null != myCustomDialog){
    		myCustomDialog.dismiss();
    		myCustomDialog = null;
    		SUSLogger.Log_D("SUS", "dismiss the prompt dialog!!!");
    	}
    }

	/**
	 * Builds the prompt from the custom layout, shows it, and only then fills its text view and
	 * checkbox. Views added through setView can be found only once show() has created the dialog
	 * content. Returns without showing anything if the context or the version info is null.
	 */
	public void showUpdatePromptDialog(SUSVerInfo susVerInfo, SUSSettings.UpdateActionType usersettings){
        AlertDialog.Builder  builder = new AlertDialog.Builder(myContext);
        if( null == myContext || null == susVerInfo ){
        	SUSLogger.Log_E("SUS", "null == myContext || null == susVerInfo!!!");
        	return;
        }
        SUSLogger.Log_D("SUS", "showUpdatePromptDialog entry");
        String oldVerInfo = susVerInfo.getMyOldVerCode();
        String oldVerName = susVerInfo.getMyOldVerName();
        String newVerInfo = susVerInfo.getMyNewVerCode();
        String newVerName = susVerInfo.getMyNewVerName();
        //if vername exist, display vername, else display vercode
        if( null != oldVerName && oldVerName.length() > 0)
        	oldVerInfo = oldVerName;
        if( null != newVerName && newVerName.length() > 0)
        	newVerInfo = newVerName;
        // Joins the prompt fragments with the old and new versions and the readable package size
        // into one sentence for the dialog.
        String message = String.format(
        		SUSUtils.getStringByID(myContext, "SUS_UPDATEVERPROMPT_1") + " " + oldVerInfo +
        		SUSUtils.getStringByID(myContext, "SUS_UPDATEVERPROMPT_2") + " " + newVerInfo + 
        		SUSUtils.getStringByID(myContext, "SUS_UPDATEVERPROMPT_3")  + 
        		SUSUtils.getStringByID(myContext, "SUS_UPDATESIZEPROMPT_1") + " " +
        		SUSUtils.getFileSizeDescribe(susVerInfo.getMyPackageSize())+
        		SUSUtils.getStringByID(myContext, "SUS_UPDATESIZEPROMPT_2"));
        // get layout inflater
        LayoutInflater inflater = LayoutInflater.from(myContext);
        View layout = inflater.inflate(SUSUtils.getResID(myContext, "layout", "sus_newversioninfo_dialog"), null);
        builder.setTitle(SUSUtils.getStringByID(myContext, "SUS_VERSIONUPDATE"));
        builder.setView(layout);
        builder.setPositiveButton(SUSUtils.getStringByID(myContext, "SUS_UPDATE"), new UserDownloadPackageHandler(myMSGHandler) );
        builder.setNegativeButton(SUSUtils.getStringByID(myContext, "SUS_CANCEL"), new UserClickCancelHandler() );
        myCustomDialog = builder.create();
        // Dismissing the prompt with back or a tap outside counts as declining, so the
        // controller's update flow is ended.
        myCustomDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface arg0) {
				UpdateController.finish();
			}
        });
        if(null==myCustomDialog){
        	SUSLogger.Log_D("SUS", "null == myCustomDialog!!!");
        }else{
	        myCustomDialog.show();
	        //set version info
	        TextView versionInfoView = (TextView)myCustomDialog.findViewById(SUSUtils.getResID(myContext, "id", "SUS_newversioninfo"));
	        versionInfoView.setText(message);
	        // The never-prompt checkbox is set up only when user settings are enabled; its
	        // starting state mirrors the stored action type.
	        if( SUSUtils.getUserSettingsEnableFlag() ){
	        	CheckBox neverpromptcheckbox = (CheckBox)myCustomDialog.findViewById(SUSUtils.getResID(myContext, "id", "usersettings_neverprompt_checkbox"));
	        	neverpromptcheckbox.setText(SUSUtils.getStringByID(myContext, "SUS_SETTINGS_NEVERPROMPT"));
	        	if(SUSSettings.UpdateActionType.UPDATEACTION_NEVERPROMPT == usersettings){
	        		neverpromptcheckbox.setChecked(true);
	        	}else{
	        		neverpromptcheckbox.setChecked(false);
	        	}
	        	neverpromptcheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Checked sends type 3 and unchecked sends type 0, carried as the obj of a
						// what-6 message. The receiving handler decides how to store the setting.
						Integer type = 0;
						if(isChecked){
							type = 3;
						}else{
							type = 0;
						}
						Message msg = new Message();
				        msg.what = 6;
				        msg.obj = type;
				        myMSGHandler.sendMessage(msg);
					}
	        	});
			}
		}        
	}
    
	/**
	 * Required by the implemented interface; the dialog checkbox uses its own anonymous listener
	 * instead.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}
	
    /**
     * The builder marks the dialog non-cancelable, but setCancelable(true) on the created dialog
     * takes precedence. So back still cancels it, and onCancel ends the controller.
     */
    private AlertDialog generateInstallApkPromptDialog(final Context context, final String fileName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(SUSUtils.getStringByID(myContext, "SUS_INSTALLAPP"))
                .setMessage(SUSUtils.getStringByID(myContext, "SUS_INSTALLPROMPT"))
                .setCancelable(false)
                .setPositiveButton(SUSUtils.getStringByID(myContext, "SUS_INSTALL"),new UserInstallAppHandler(myMSGHandler, fileName) )
                .setNegativeButton(SUSUtils.getStringByID(myContext, "SUS_CANCEL"), new UserClickCancelHandler() );
        AlertDialog alertdialog = builder.create();
        alertdialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface arg0) {
				UpdateController.finish();
			}
        });
        alertdialog.setCancelable(true);
        return alertdialog;
    }

    /**
     * install dialog
     */
    public void showInstallDialog(final Context context, final String fileName){
        AlertDialog alertdialog = generateInstallApkPromptDialog(context, fileName);
        if( null != alertdialog )
        	alertdialog.show();	
    }
    
    public void installApk(Context context, String fileName ){
        String filename = fileName;
        File apkfile = new File(SUSUtils.getStoragePath(), filename);
        if(apkfile.exists()){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String installfile = "file://" + apkfile.getAbsolutePath();
            if( null != installfile ){
                intent.setDataAndType(Uri.parse(installfile), "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        }    
	  }
    
    // looks up a resource id in the app's R class by reflection
    private int getWidgetByID(String type, String name){
    	int widgetId = 0;
        Class tempClass = null;
        try {
			// R classes nest one inner class per resource type, for example R$id, so the class
			// name is built from the app's package name.
			tempClass = Class.forName(myContext.getPackageName()+".R$" + type);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return widgetId;
		}
        Field field = null;
        try {
			field = tempClass.getField(name);
		} catch (SecurityException e) {
			e.printStackTrace();
			return widgetId;
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			return widgetId;
		}
        try {
        	// The field is a static int, so the argument given to get is ignored. The value is
        	// converted to text and parsed back to an int. Any failure returns 0.
        	widgetId = Integer.parseInt(field.get(field.getName()).toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return widgetId;
    }
    
    public void downloadThreadException(){
    	UpdateController.finish();
    }

	//receive finish download msg
    class MyReceiver extends BroadcastReceiver{
    	private Handler  myFinishDownloadMsgHandler = null;
    	
    	public MyReceiver(Handler msgHandler){
    		myFinishDownloadMsgHandler = msgHandler;
    	}
    	
		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = new Message();
	        msg.what = 2;
	        String fileName = intent.getExtras().getString("filename");
	        msg.obj = fileName;
	        myFinishDownloadMsgHandler.sendMessage(msg);
		}
    	
    }
    
	/**
	 * The notification is built before the download starts, so progress callbacks find it ready.
	 * This handler is passed to the manager for those callbacks. A false start result or any
	 * exception ends the update flow.
	 */
	public void packageUpdate(String packageUpdateURL, String fileName, long filesize) {
		try {
			  new File(SUSUtils.getStoragePath());
				addDownLoadProgressAtNotification(myContext,"",
						SUSUtils.getStringByID(myContext,"SUS_DOWNLOADDING") ,"",fileName);
			
			myDownloadManager = new DownloadManager();
			if( null != myDownloadManager ){
				boolean flag = myDownloadManager.startDownloadByNotification(1,myContext,this,fileName,packageUpdateURL,filesize);
				if( false == flag ){
					UpdateController.finish();
				}
			}
		} catch (Exception exception) {
			Log.e("SUS", String.valueOf(exception.getMessage()));
			UpdateController.finish();
		}
	}
	
	/**
	 * Only builds the notification and gets the manager; nothing is posted until the first
	 * notifyUpdate. FLAG_ONGOING_EVENT stops the user from swiping it away. If the custom icon
	 * resource resolves to 0, a built-in star drawable is used instead.
	 */
	private void addDownLoadProgressAtNotification(
			Context context, String tickerText, String title, String description, String apkname) {
		getValidDiskID();
		int downloadIcon = SUSUtils.getResID(myContext, "drawable", "sus_downloadicon");
		if(0 == downloadIcon)
			downloadIcon = android.R.drawable.btn_star_big_on;
		myNotification = new Notification(downloadIcon, tickerText, 1L);
		myNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		RemoteViews remoteviews =
				new RemoteViews(myContext.getPackageName(), SUSUtils.getResID(myContext, "layout", "sus_download_notification"));
		remoteviews.setProgressBar(getWidgetByID("id", "SUS_progress_bar"), 100, 0, false);
		remoteviews.setTextViewText(getWidgetByID("id", "SUS_progress_text"),"0%");
		remoteviews.setTextViewText(getWidgetByID("id", "SUS_title"), title);
		remoteviews.setTextViewText(getWidgetByID("id", "SUS_description"), description);
		remoteviews.setImageViewResource(getWidgetByID("id", "SUS_appIcon"),downloadIcon);			
		myNotification.contentView = remoteviews;
    	Intent intent = new Intent();
    	// An empty Intent, so tapping the notification opens nothing in particular.
    	myNotification.contentIntent = PendingIntent.getActivity(myContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        myNotificationManager = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE); 				
	}
	
	/**
	 * Updates the same RemoteViews and reposts under id 0, replacing the earlier notice. For
	 * example, rate 45 sets the bar to 45 of 100 and the text to "45%". Calls made before
	 * addDownLoadProgressAtNotification are ignored.
	 */
	public void notifyUpdate(int rate) {
		if (null != myNotification && null != myNotification.contentView && null != myNotificationManager) {			
			myNotification.contentView.setProgressBar(getWidgetByID("id", "SUS_progress_bar"), 100, rate, false);
			myNotification.contentView.setTextViewText(getWidgetByID("id", "SUS_progress_text"),
					                                                   String.valueOf(rate)+"%");
			myNotificationManager.notify(0, myNotification);
		}
	}
	
	/**
	 * Cancels id 0, the only id this class posts, and drops the notification so later notifyUpdate
	 * calls are ignored.
	 */
	public void clearNotification(){		
		if (null != myNotificationManager) {
			myNotificationManager.cancel(0);
		}
		myNotification = null;
	}

	/**
	 * Network is checked first, so with no network and no mounted storage the result is 1 and not
	 * 2. The result is 0 only when both are available.
	 */
	private void getValidDiskID(){
		if(!isValidNetConnect()){
			mStorageDevType = 1;
		} else if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			mStorageDevType = 2;
		} else{
			mStorageDevType = 0;
		}
	}
	  
    /**
     * Returns the external storage root, but only while storage is reported as MEDIA_MOUNTED.
     */
    public String getSDPath(){
    	File sdDir = null;
    	boolean sdCardExist = Environment.getExternalStorageState()
    	.equals(android.os.Environment.MEDIA_MOUNTED);
    	if(sdCardExist)
    	{                              
    	sdDir = Environment.getExternalStorageDirectory();//get root directory
    	}   
    	return sdDir.toString();   
    }
    
	/**
	 * A network that is still connecting counts as valid; no active network counts as invalid.
	 */
	private boolean isValidNetConnect(){
		ConnectivityManager connectivitymanager =
				(ConnectivityManager)myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo   = connectivitymanager.getActiveNetworkInfo();
		return networkinfo == null ? false: networkinfo.isConnectedOrConnecting();
	}	
	
	/**
	 * For example, prefix "sus", appID "app1" and count 3 give "sus_3_app1.apk".
	 */
	public String generateTempPackageName(String fileNamePrefix, String appID, int currentCount){
		return fileNamePrefix + "_" + currentCount + "_" + appID + ".apk"; 
	}
	
	public String getDownloadApkFileName(SUSUIHandler susuihandler){
		return susuihandler.apkTempFileName;
	}
	
	/**
	 * Returns the code last set by getValidDiskID on this instance: 0, 1 or 2.
	 */
	public int getStorageDevType(SUSUIHandler susuihandler){
		return this.mStorageDevType;
	}
}
