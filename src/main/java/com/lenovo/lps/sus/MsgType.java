package com.lenovo.lps.sus;

/**
 * Result kinds delivered to SUSListener.onUpdateNotification; only SUSMSG_SUCCESS denotes plain
 * success.
 */
public enum MsgType {
	SUSMSG_SUCCESS,
	//param is wrong
	SUSMSG_ERROR_INPUTPARAM,
	//fail to get app info;
	SUSMSG_FAIL_GETAPPINFO,
	//network unavailable
	SUSMSG_FAIL_NETWORKUNAVAILABLE,
	//it is being updating
	SUSMSG_FAIL_PENDING,
	//Unknow error
	SUSMSG_FAIL,
	//the download finished
	SUSMSG_DOWNLOADCOMPLETE,
	//already is the lastest version
	SUSMSG_LATESTVERSION,
	//there is not any version
	SUSMSG_NOTFOUND,
	//insufficient storage space
	SUSMSG_INSUFFICIENTSTORAGESPACE,
	//the apk download folder is not exist
	SUSMSG_DOWNOLADFOLDER_NOTEXIST
}
