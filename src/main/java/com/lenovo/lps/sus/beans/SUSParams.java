/*
 * Holds three caller-supplied strings in public mutable fields, all set together by the
 * constructor.
 */
package com.lenovo.lps.sus.beans;

public class SUSParams {
	public String myParam1 = null;
	public String myParam2 = null;
	public String myParam3 = null;
	
	public SUSParams(String param1,String param2,String param3)
	{
		myParam1 = param1;
		myParam2 = param2;
		myParam3 = param3;
	}

}
