/*
 * Represents one outbound message whose head and body are stripped of newlines and URL-encoded at
 * construction; toString renders it as a query fragment such as "&id=5&head=a&body=b".
 */
package com.lenovo.lps.reaper.sdk.message;

import com.lenovo.lps.reaper.sdk.monitor.SystemUtils;

import java.util.Random;

public final class ReaperMessage {

	private int messageId;
	private String head;
	private String body;
	private Random random = new Random();
	
	public ReaperMessage(){
		super();
	}
	
	public ReaperMessage(int messageId,String head,String body){
		// A null or empty head or body returns early, leaving id 0 and head and body null.
		if ( isInvalid( head, body ) ) {
			return;
		}
		this.messageId = messageId;
		this.head = SystemUtils.urlEncode( head.replace("\n", "").replace("", ""));
		this.body = SystemUtils.urlEncode( body.replace("\n", "").replace("", ""));
	}
	
	public ReaperMessage(String head,String body){
		if ( isInvalid( head, body ) ) {
			return;
		}
		// nextInt gives 0 to MAX_VALUE-1, so the id is 1 to MAX_VALUE and never the 0 of an
		// invalid message.
		this.messageId = random.nextInt( Integer.MAX_VALUE ) + 1;
		this.head = SystemUtils.urlEncode( head.replace("\n", "").replace("", ""));
		this.body = SystemUtils.urlEncode( body.replace("\n", "").replace("", ""));
	}

	public final int getId() {
		return messageId;
	}

	@Override
	public final String toString() {
		return String.format( "&id=%d&head=%s&body=%s", messageId, head, body );
	}

	private static boolean isInvalid( String head, String body ) {
		if ( head==null || body==null || head.length()<=0 || body.length()<=0 ) {
			return true;
		}
		return false;
	}

	public final String getHead() {
		return head;
	}

	public final String getBody() {
		return body;
	}

}
