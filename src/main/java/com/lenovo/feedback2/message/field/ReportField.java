/*
 * Declares eight enum constants that name the fields of a report.
 */
package com.lenovo.feedback2.message.field;

public enum ReportField {
	AppName, PackageName, VersionCode, VersionName, Pic, StackTrace, BroadCastId, ResponseCode
}
