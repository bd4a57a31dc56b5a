/*
 * Holds two SIM helpers, neither of which returns a value. GetSIMContacts queries a content URI
 * and builds a text summary of the cursor's column names, column and row counts, and each row's
 * name, number, emails and _id. isSimExist maps the TelephonyManager SIM state to a Chinese status
 * label and logs it under the tag "code".
 */
package com.lenovo.safecenter.lenovoAntiSpam.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

public class SIMReader {

private void GetSIMContacts(String SIMCard, Context context)
{
	// The summary grows by concatenation: a read-failure line when no cursor comes back, otherwise
	// column details followed by one line per row.
	String message="";
	Intent intent = new Intent();
	
	intent.setData(Uri.parse("content://icc/adn"));
	
	Uri uri  = intent.getData();
	Cursor mCursor = context.getContentResolver().query(uri, null, 
											null, null, null);
	// A null cursor means the query returned nothing usable, and no column or row is read.
	if (mCursor == null)
	{
		message += "不能从" + SIMCard + "读数据\n";
	}
	else
	{
		// Columns 0 to 3 are read by index, so the cursor must expose at least four columns.
		message += "第一列：" + mCursor.getColumnName(0) + "\n";
		
		message += "第二列：" + mCursor.getColumnName(1) + "\n";
		
		message += "第三列：" + mCursor.getColumnName(2) + "\n";
		message += "第四列：" + mCursor.getColumnName(3) + "\n";
		message += "列数：" + mCursor.getColumnCount() + "\n";
		
		message += "行数：" + mCursor.getCount() + "\n";
		
		if (mCursor != null) 
		{
			// moveToNext starts before the first row, so the loop visits each row once and stops
			// after the last.
			while (mCursor.moveToNext())
			{
				// 取得联系人名字
				int nameFieldColumnIndex = mCursor.getColumnIndex("name");
				// Each of the four columns looked up by name must exist, since a missing one gives
				// index -1 to getString.
				message += mCursor.getString(nameFieldColumnIndex) + "    ";
				
				// 取得电话号码
				int numberFieldColumnIndex = mCursor.getColumnIndex("number");
				message += mCursor.getString(numberFieldColumnIndex) + "    ";
				
				int emailsFieldColumnIndex = mCursor.getColumnIndex("emails");
				message += mCursor.getString(emailsFieldColumnIndex) + "    ";
				
				int FieldColumnIndex = mCursor.getColumnIndex("_id");
				message += mCursor.getString(FieldColumnIndex) + "\n";
			}
		}
		message += mCursor + "\n";
		
		// The cursor is closed only in the non-null branch, after all rows are read.
		mCursor.close();
	}
}
public static void isSimExist(Context context)
{
	String code="";
	//先取得电话管理器对象
	TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	
	//查询SIM卡状态
	int simState = mTelephonyManager.getSimState();
	// Any state not listed leaves code as initialised above, and that value is what gets logged.
	switch (simState) {
	case TelephonyManager.SIM_STATE_ABSENT:
		code="无卡";
		break;
	case TelephonyManager.SIM_STATE_UNKNOWN:
		code = "未知状态";
		break;
	case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
		code = "需要NetworkPIN解锁";
		break;
	case TelephonyManager.SIM_STATE_PIN_REQUIRED:
		code = "需要PIN解锁";
		break;
	case TelephonyManager.SIM_STATE_PUK_REQUIRED:
		code = "需要PUN解锁";
		break;
	case TelephonyManager.SIM_STATE_READY:
		code = "良好";
		break;

	default:
		break;
	}
	
	Log.i("code",code);
}
}
