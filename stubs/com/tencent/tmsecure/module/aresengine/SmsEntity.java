/*
 * Stand-in for the vendor security SDK's SMS record (the SDK can't be had here): the fields its
 * callers fill and read.
 */
package com.tencent.tmsecure.module.aresengine;

public class SmsEntity {
	public int id;
	public String phonenum;
	public String body;
	public int type;
	public int protocolType;
	public Object raw;
}
