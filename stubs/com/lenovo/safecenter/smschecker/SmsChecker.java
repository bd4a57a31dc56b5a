/*
 * Stand-in for the native SMS rule engine (the vendor's library can't be had here). It reads the
 * rule file (rule_store.sys), a text file of "version=", "time=" and rule lines
 * "type;action;field;pattern": type 3 rules classify ordinary messages and type 8 rules charge
 * (premium) messages, action 1 lets the message through, 2 and 3 block it and 4 leaves it unsure,
 * field is "number" or "content" and pattern a regular expression that must be found in it. The
 * first rule that matches decides.
 */
package com.lenovo.safecenter.smschecker;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class SmsChecker {
	private static final int SMS_RULES = 3;
	private static final int CHARGE_RULES = 8;

	private final List<String[]> smsRules = new ArrayList<String[]>();
	private final List<String[]> chargeRules = new ArrayList<String[]>();

	public SmsChecker(Context context) {
	}

	/** Loads the message rules of the file; 0 when it could be read. */
	public int initSmsChecker(int type, String rulePath) {
		return load(smsRules, SMS_RULES, rulePath, null);
	}

	public int initChargeChecker(int type, String rulePath) {
		return load(chargeRules, CHARGE_RULES, rulePath, null);
	}

	/** 0 and the matching rule's result when a rule matches, 1 when none does. */
	public int checkSmsSys(CheckInput input, AtomicReference<MatchSysResult> result) {
		return match(smsRules, input, result);
	}

	public int checkChargeSms(CheckInput input, AtomicReference<MatchSysResult> result) {
		return match(chargeRules, input, result);
	}

	public void finishSmsChecker() {
		smsRules.clear();
	}

	public void finishChargeChecker() {
		chargeRules.clear();
	}

	public static int getFinalAction(Context context, MatchSysResult result) {
		return result == null ? 0 : result.action;
	}

	/** 0 and the file's version and build time when it could be read. */
	public static int getRuleFileInfo(Context context, String rulePath, AtomicReference<RuleFileHeader> header) {
		RuleFileHeader info = new RuleFileHeader();
		if (load(null, 0, rulePath, info) != 0) {
			return -1;
		}
		header.set(info);
		return 0;
	}

	private static int match(List<String[]> rules, CheckInput input, AtomicReference<MatchSysResult> result) {
		for (String[] rule : rules) {
			String text = "number".equals(rule[2]) ? input.number : input.content;
			if (Pattern.compile(rule[3]).matcher(text).find()) {
				result.set(new MatchSysResult(Integer.parseInt(rule[1]), Integer.parseInt(rule[4])));
				return 0;
			}
		}
		return 1;
	}

	private static int load(List<String[]> rules, int type, String rulePath, RuleFileHeader header) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(rulePath), "UTF-8"));
			String line;
			int n = 0;
			while ((line = in.readLine()) != null) {
				n++;
				line = line.trim();
				if (line.startsWith("version=") && header != null) {
					header.version = Integer.parseInt(line.substring(8).trim());
				} else if (line.startsWith("time=") && header != null) {
					header.time = Long.parseLong(line.substring(5).trim());
				} else if (rules != null && !line.startsWith("#") && line.length() > 0 && line.indexOf(';') > 0) {
					String[] parts = line.split(";", 4);
					if (parts.length == 4 && Integer.parseInt(parts[0]) == type) {
						Pattern.compile(parts[3]);
						rules.add(new String[] { parts[0], parts[1], parts[2], parts[3], String.valueOf(n) });
					}
				}
			}
			return 0;
		} catch (IOException e) {
			return -1;
		} catch (NumberFormatException e) {
			return -2;
		} catch (PatternSyntaxException e) {
			return -2;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// closing a file that was read
				}
			}
		}
	}
}
