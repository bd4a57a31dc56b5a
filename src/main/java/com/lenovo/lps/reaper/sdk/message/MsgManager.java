package com.lenovo.lps.reaper.sdk.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.monitor.Connectivity;
import com.lenovo.lps.reaper.sdk.monitor.Constants;
import com.lenovo.lps.reaper.sdk.monitor.SdkLog;
import com.lenovo.lps.reaper.sdk.task.MessageUploadTask;
import com.lenovo.lps.reaper.sdk.task.TaskHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class MsgManager {
	private static MsgManager instance = new MsgManager();

	private ConcurrentLinkedQueue<Integer> receivedIds= new ConcurrentLinkedQueue<Integer>();
	private ConcurrentLinkedQueue<ReaperMessage> pendingMessages = new ConcurrentLinkedQueue<ReaperMessage>();
	private MessageListener listener;
	private Context context;
	private SharedPreferences prefs;

	private long lastActivityTime;
	private int backoffIndex = 0;

	public static MsgManager getInstance() {
		return instance;
	}

	public final void init( Context paramContext ) {
		lastActivityTime = SystemClock.elapsedRealtime();
		backoffIndex = 0;
		
		prefs = paramContext.getSharedPreferences( "Msg", 0 );

		try {
			pendingMessages.clear();
			Map<String,?> map = prefs.getAll();
			for(Map.Entry<String,?> e: map.entrySet()){
				int id = Integer.valueOf(e.getKey());
				String[] contents = e.getValue().toString().split("\u0001", -1);
				String head = contents[0];
				String body = contents[1];
				if(head == null || body == null){
					continue;
				}
				ReaperMessage msg = new ReaperMessage(id,head, body);
				pendingMessages.add( msg );
			}
		} catch (Exception e) {
			SdkLog.logWarn("MsgManager", e.getMessage());
		}

		this.context = paramContext;
	}
	
	public final void removeUploaded( List<ReaperMessage> uploaded ) {
		try {
			for (int i=0; i<uploaded.size(); i++ ) {
				pendingMessages.remove( uploaded.get( i ) );
				prefs.edit().remove( String.valueOf( uploaded.get( i ).getId() ) ).commit();
			}
		} catch (Exception e) {
			SdkLog.logWarn("MsgManager", e.getMessage());
		}
	}

	public final void handleMessage( String tag, String caption ) {
		boolean validMessage = ( tag!=null && caption!=null &&
				("PushGlobalMessage".equals(tag) || "PushAppMessage".equals(tag)) );
		if (validMessage) {
			backoffIndex = 1;
			try {
				String[] contents = caption.split("\u0001", -1);

				int id = Integer.parseInt( contents[0] );
				if ( receivedIds.contains( id ) ) {
					return;
				}
				receivedIds.add( id );
				
				if("PushGlobalMessage".equals(tag)){
					int globalId = Integer.parseInt( contents[0] );
					String head = contents[1];
					String body = contents[2];
					String clickAction = contents.length > 3 ? contents[3] : "";
					String clickContent = contents.length > 4 ? contents[4] : "";
					
					new NotificationMessage(context, globalId, 
							head, body, clickAction, clickContent).show();
					
				}else{
					int appId = Integer.parseInt(contents[0]);
					String head = contents[1]; 
					String body = contents[2];
					String type = contents[3];
					new MessageDispatcher(listener, appId, head, body, type).dispatch();
				}
			} catch ( Exception ex ) {
				// possible NumberFormatException or ArrayIndexOutOfBoundsException
				SdkLog.logWarn("MsgManager", "message parse error. " + ex.getMessage());
			}
		}
	}

	public final void requestMessages(final ConfigManager cfgMgr) {
		boolean connected = Connectivity.NetworkState.isConnected();

		boolean thresholdMet = true;
		boolean timedOut = true;

		if( !connected || !ServerConfigStorage.getInstance().isEventSamplingEnabled()) {
			return;
		}
		
		boolean hasListener = listener != null;
		if ( !hasPendingMessages() ) {
			thresholdMet = SystemClock.elapsedRealtime() >= ServerConfigStorage.getInstance().getEventSamplingRate();
			if ( thresholdMet ) {
				long idleTime = (SystemClock.elapsedRealtime() - lastActivityTime) / 1000;
				timedOut = idleTime > Constants.BackoffConfig.intervals[backoffIndex];
			}
		}

		if( hasPendingMessages() || (thresholdMet && timedOut && hasListener )){
		    TaskHandler.getInstance().dispatch( 2, new MessageUploadTask(cfgMgr, hasListener));
		}
	}

	public final void addMessage(String head, String body) {
		ReaperMessage msg = new ReaperMessage(head, body );
		pendingMessages.add( msg );
		try {
			prefs.edit().putString( String.valueOf(msg.getId()), msg.getHead() + "\u0001" + msg.getBody() ).commit();
		} catch (Exception e) {
			SdkLog.logError("MsgManager", e.getMessage(),e);
		}
		backoffIndex = 1;
	}
	
	public final ConcurrentLinkedQueue<ReaperMessage> getPendingMessages() {
		return pendingMessages;
	}

	public final void setListener ( MessageListener messageListener ) {
		this.listener = messageListener;
	}

	public final void increaseBackoff() {
		lastActivityTime = SystemClock.elapsedRealtime();  // reset to the latest time

		backoffIndex++;
		backoffIndex = (backoffIndex < Constants.BackoffConfig.intervals.length) ? backoffIndex : Constants.BackoffConfig.intervals.length-1;
	}
	
	public final boolean hasPendingMessages () {
		return !pendingMessages.isEmpty();
	}
}
