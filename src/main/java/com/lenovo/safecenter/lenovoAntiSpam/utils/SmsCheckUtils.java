/*
 * Wraps an SmsChecker engine that reads a rule file copied into the app's files directory. init
 * copies the bundled asset over that file and has to run before the other methods, which all read
 * the same path. Each check builds a fresh checker, initialises it with the rule path, checks one
 * sender and body, maps the engine's final action code onto the CHECK_ constants and then releases
 * the checker. The version and timestamp helpers read the same file.
 */
package com.lenovo.safecenter.lenovoAntiSpam.utils;

import android.content.Context;
import android.util.Log;

import com.lenovo.safecenter.smschecker.CheckInput;
import com.lenovo.safecenter.smschecker.MatchSysResult;
import com.lenovo.safecenter.smschecker.RuleFileHeader;
import com.lenovo.safecenter.smschecker.SmsChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

public class SmsCheckUtils {
	/**
	 * CHECK_ERROR is also each check's starting result, so any path that sets nothing else reports
	 * an error.
	 */
	public static final int CHECK_ERROR=0;
	public static final int CHECK_GOOD=1;
	public static final int CHECK_UNSURE=2;
	public static final int CHECK_SPAM=3;
	/**
	 * Any existing copy is deleted and rewritten, so calling again restores the bundled rules.
	 * IOExceptions are only printed, which can leave a missing or partial file.
	 */
	public static void init(Context context)
	{
		//拷贝规则库
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = context.getAssets().open("rule_store.sys");
			String filePath = context.getFilesDir().getAbsolutePath() + "/rule_store.sys";
			File file = new File(filePath);			
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fos = new FileOutputStream(file);
			// Copies in 1 KB chunks; read returns -1 at end of stream, and only len bytes of each
			// chunk are written, so a shorter last chunk is not padded.
			byte[] buff = new byte[1024];
			int len = 0;
			while ((len = is.read(buff)) != -1) {
				fos.write(buff, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so a failure closing one still lets the other
			// close.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/***
	 * 普通短信检测
	 * @return 1无风险，2不确定，3拦截, 0失败
	 */
	public static int checkSmsAction(Context context, String phoneNumber,
			String content) {
		final SmsChecker smsChecker = new SmsChecker(context);
		final String rulePath = context.getFilesDir().getAbsolutePath()
				+ "/rule_store.sys";
		int ret = CHECK_ERROR;	
		// A nonzero result means the checker could not start; it is still finished to release what
		// it holds, and CHECK_ERROR is returned.
		int initSmsCheckerRet = smsChecker.initSmsChecker(3, rulePath);
		if (initSmsCheckerRet != 0) {
			smsChecker.finishSmsChecker();
		} else {
			final CheckInput input = new CheckInput(phoneNumber, content, 3, 0, 0);
			final AtomicReference<MatchSysResult> result = new AtomicReference<MatchSysResult>();
			// The engine fills result through the AtomicReference, and its return code, not the
			// reference, signals success; a nonzero code is treated as no match and yields
			// CHECK_GOOD.
			int checkSmsSysRet = smsChecker.checkSmsSys(input, result);
			if (checkSmsSysRet == 0) {
				final MatchSysResult checkResult = result.get();
				// Action codes map as 1 to CHECK_GOOD, 4 to CHECK_UNSURE and 2 or 3 to CHECK_SPAM,
				// so code 3 returns 3. Any other code keeps CHECK_ERROR.
				int actionCode = SmsChecker.getFinalAction(context, checkResult);
				switch(actionCode){
				case 1: ret=CHECK_GOOD;break;
				case 4:ret=CHECK_UNSURE;break;
				case 2:case 3:ret=CHECK_SPAM;break;
				}
			}else
				ret=CHECK_GOOD;
			smsChecker.finishSmsChecker();
		}
		return ret;
	}

	/***
	 * 扣费短信检测
	 * @return 1无风险，2不确定，3拦截, 0失败
	 */
	public static int ChargeChecker(Context context, String phoneNumber,
			String content) {
		SmsChecker mChecker = new SmsChecker(context);
		String mRulePath = context.getFilesDir().getAbsolutePath()
				+ "/rule_store.sys";
		int ret = CHECK_ERROR;
		// Same flow as checkSmsAction, but using the charge checker with its own init, check and
		// finish calls and 8 as the first init argument.
		int initChargeCheckerRet = mChecker.initChargeChecker(8, mRulePath);
		if (initChargeCheckerRet != 0) {
			// 释放资源
			mChecker.finishChargeChecker();
		} else {
			CheckInput checkInput = new CheckInput(phoneNumber, content, 3, 0,
					0);
			AtomicReference<MatchSysResult> resultReference = new AtomicReference<MatchSysResult>();
			int matchResultRet = mChecker.checkChargeSms(checkInput,
					resultReference);
			 // 匹配成功
			if (matchResultRet == 0) {
				int actionCode = SmsChecker.getFinalAction(context,
						resultReference.get());
				// Same mapping as the plain check: 2 and 3 both give CHECK_SPAM, 4 gives
				// CHECK_UNSURE and unknown codes stay CHECK_ERROR. A nonzero match result gives
				// CHECK_GOOD instead.
				switch (actionCode) {
				case 1: {
					ret = CHECK_GOOD;
				}
					break;
				case 2: {
					ret = CHECK_SPAM;
				}
					break;
				case 4: {
					ret = CHECK_UNSURE;
				}
					break;
				case 3: {
					ret = CHECK_SPAM;
				}
					break;
				}
			}else ret=CHECK_GOOD;
			// Runs on both the matched and unmatched paths, so the checker is released before
			// returning.
			mChecker.finishChargeChecker();
		}
		return ret;
	}
	/***
	 * 规则库版本号
	 */
	public static String getSysVersion(Context context) {
		String version;
		final AtomicReference<RuleFileHeader> ruleInfoReference = new AtomicReference<RuleFileHeader>();
		String rulePath = context.getFilesDir().getAbsolutePath()
				+ "/rule_store.sys";
		int getRuleFileInfoRet = SmsChecker.getRuleFileInfo(context, rulePath,
				ruleInfoReference);
		// Callers must handle null when the header read fails; otherwise the numeric version is
		// returned as a string.
		if (getRuleFileInfoRet != 0) {
			version=null;
		} else {
			RuleFileHeader ruleInfo = ruleInfoReference.get();
			Log.i("version","version"+ruleInfo.version+"=="+ruleInfo.time);
			version=String.valueOf(ruleInfo.version);
		}
		return version;
	}
	/***
	 * 规则库的时间戳
	 */
	public static String getFiletime(Context context) {
		String rulePath = context.getFilesDir().getAbsolutePath()
				+ "/rule_store.sys";
		File file=new File(rulePath);
		// File.lastModified gives milliseconds since the epoch, or 0 when the file does not exist,
		// so "0" means there is no rule file. Because init recreates the file, the time reflects
		// the last copy.
		long lastModifiedtime=file.lastModified();
		return String.valueOf(lastModifiedtime);
	}
}
