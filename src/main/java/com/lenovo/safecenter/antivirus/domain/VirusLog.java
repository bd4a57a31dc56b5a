/*
 * Public-field record of one log entry, with all four values stored as strings.
 */
package com.lenovo.safecenter.antivirus.domain;

public class VirusLog {
	public String logdate;
	public String eventtime;
	public String eventicon;
	public String eventcontent;
}
