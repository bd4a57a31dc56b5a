/*
 * Stand-in for the vendor traffic-correction SDK's manager (the SDK can't be had here). It serves
 * the province, city, carrier and brand code tables, gives the operator query SMS (number and
 * text) for a configured SIM, and reads the used and left traffic out of the operator's reply.
 * Error codes: 0 ok, ERR_CONFIG for a config whose codes are not in the tables (or no config),
 * ERR_SENDER for a reply from another number than the query's, ERR_NO_TRAFFIC for a reply that
 * names no traffic figure, ERR_EXPIRED while the licence check (isExpired) answers expired, as it
 * always does here: then nothing is done, the code tables are empty and each call gives that code.
 */
package com.tencent.tmsecure.module.network;

import android.content.Context;

import com.tencent.tmsecure.common.BaseManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TrafficCorrectionManager extends BaseManager {
	public static final int ERR_NONE = 0;
	public static final int ERR_CONFIG = -1;
	public static final int ERR_SENDER = -2;
	public static final int ERR_NO_TRAFFIC = -3;
	public static final int ERR_EXPIRED = -4;

	static final String CARRIER_MOBILE = "1";
	static final String CARRIER_UNICOM = "2";
	static final String CARRIER_TELECOM = "3";

	/** Province code, name, then its cities; a municipality has no city list. */
	private static final String[][] PROVINCES = {
			{"11", "Beijing"}, {"12", "Tianjin"}, {"13", "Hebei", "Shijiazhuang", "Tangshan"},
			{"14", "Shanxi", "Taiyuan", "Datong"}, {"15", "Inner Mongolia", "Hohhot", "Baotou"},
			{"21", "Liaoning", "Shenyang", "Dalian"}, {"22", "Jilin", "Changchun", "Jilin"},
			{"23", "Heilongjiang", "Harbin", "Daqing"}, {"31", "Shanghai"},
			{"32", "Jiangsu", "Nanjing", "Suzhou"}, {"33", "Zhejiang", "Hangzhou", "Ningbo"},
			{"34", "Anhui", "Hefei", "Wuhu"}, {"35", "Fujian", "Fuzhou", "Xiamen"},
			{"36", "Jiangxi", "Nanchang", "Jiujiang"}, {"37", "Shandong", "Jinan", "Qingdao"},
			{"41", "Henan", "Zhengzhou", "Luoyang"}, {"42", "Hubei", "Wuhan", "Yichang"},
			{"43", "Hunan", "Changsha", "Zhuzhou"}, {"44", "Guangdong", "Guangzhou", "Shenzhen"},
			{"45", "Guangxi", "Nanning", "Guilin"}, {"46", "Hainan", "Haikou", "Sanya"}, {"50", "Chongqing"},
			{"51", "Sichuan", "Chengdu", "Mianyang"}, {"52", "Guizhou", "Guiyang", "Zunyi"},
			{"53", "Yunnan", "Kunming", "Dali"}, {"54", "Tibet", "Lhasa", "Shigatse"},
			{"61", "Shaanxi", "Xi'an", "Baoji"}, {"62", "Gansu", "Lanzhou", "Tianshui"},
			{"63", "Qinghai", "Xining", "Haidong"}, {"64", "Ningxia", "Yinchuan", "Shizuishan"},
			{"65", "Xinjiang", "Urumqi", "Karamay"}};

	/** Carrier code, name, query number, query text, then its brands. */
	private static final String[][] CARRIERS = {
			{CARRIER_MOBILE, "China Mobile", "10086", "CXLL", "GoTone", "M-Zone", "Easyown"},
			{CARRIER_UNICOM, "China Unicom", "10010", "CXLL", "WO", "Ruyitong"},
			{CARRIER_TELECOM, "China Telecom", "10001", "108", "China Telecom"}};

	private static final String AMOUNT = "(\\d+(?:\\.\\d+)?)\\s*(KB|K|MB|M|GB|G)";
	private static final Pattern USED = Pattern.compile(
			"(?:used|已使用|已用)\\D{0,12}?" + AMOUNT, Pattern.CASE_INSENSITIVE);
	private static final Pattern LEFT = Pattern.compile(
			"(?:left|remaining|剩余|剩)\\D{0,12}?" + AMOUNT, Pattern.CASE_INSENSITIVE);

	private TrafficCorrectionConfig config;

	@Override
	public void onCreate(Context context) {
	}

	public ArrayList<CodeName> getAllProvinces() {
		if (isExpired()) {
			return new ArrayList<CodeName>();
		}
		ArrayList<CodeName> list = new ArrayList<CodeName>();
		for (String[] province : PROVINCES) {
			list.add(new CodeName(province[0], province[1]));
		}
		return list;
	}

	/** The cities of a province, or null for a municipality or an unknown code. */
	public ArrayList<CodeName> getCities(String provinceCode) {
		if (isExpired()) {
			return new ArrayList<CodeName>();
		}
		String[] province = find(PROVINCES, provinceCode);
		if (province == null || province.length == 2) {
			return null;
		}
		ArrayList<CodeName> list = new ArrayList<CodeName>();
		for (int i = 2; i < province.length; i++) {
			list.add(new CodeName(String.format(Locale.US, "%s%02d", provinceCode, i - 1), province[i]));
		}
		return list;
	}

	public ArrayList<CodeName> getCarries() {
		if (isExpired()) {
			return new ArrayList<CodeName>();
		}
		ArrayList<CodeName> list = new ArrayList<CodeName>();
		for (String[] carrier : CARRIERS) {
			list.add(new CodeName(carrier[0], carrier[1]));
		}
		return list;
	}

	/** The brands of a carrier; empty for an unknown code. */
	public ArrayList<CodeName> getBrands(String carrierCode) {
		if (isExpired()) {
			return new ArrayList<CodeName>();
		}
		ArrayList<CodeName> list = new ArrayList<CodeName>();
		String[] carrier = find(CARRIERS, carrierCode);
		if (carrier != null) {
			for (int i = 4; i < carrier.length; i++) {
				list.add(new CodeName(carrierCode + (i - 3), carrier[i]));
			}
		}
		return list;
	}

	public int setConfig(TrafficCorrectionConfig config) {
		if (isExpired()) {
			return ERR_EXPIRED;
		}
		this.config = isValid(config) ? config : null;
		return this.config != null ? ERR_NONE : ERR_CONFIG;
	}

	/** Adds the query SMS for the configured SIM to out. */
	public int startCorrection(ArrayList<CorrectionDataInfo> out) {
		if (isExpired()) {
			return ERR_EXPIRED;
		}
		if (config == null) {
			return ERR_CONFIG;
		}
		String[] carrier = find(CARRIERS, config.carrierCode);
		out.add(new CorrectionDataInfo(carrier[2], carrier[3]));
		return ERR_NONE;
	}

	/** Reads the used and left traffic (KB) out of the operator's reply into out. */
	public int getCorrectionResult(TrafficCorrectionResult out, String smsAddress, String smsBody) {
		if (isExpired()) {
			return ERR_EXPIRED;
		}
		if (config == null) {
			return ERR_CONFIG;
		}
		if (smsAddress == null || !smsAddress.endsWith(find(CARRIERS, config.carrierCode)[2])) {
			return ERR_SENDER;
		}
		out.mUsedTrafficInKb = smsBody == null ? -1 : amountInKb(USED.matcher(smsBody));
		out.mLeftTrafficInKb = smsBody == null ? -1 : amountInKb(LEFT.matcher(smsBody));
		if (out.mUsedTrafficInKb == -1 && out.mLeftTrafficInKb == -1) {
			return ERR_NO_TRAFFIC;
		}
		return ERR_NONE;
	}

	private static int amountInKb(Matcher m) {
		if (!m.find()) {
			return -1;
		}
		double value = Double.parseDouble(m.group(1));
		char unit = Character.toUpperCase(m.group(2).charAt(0));
		if (unit == 'M') {
			value *= 1024;
		} else if (unit == 'G') {
			value *= 1024 * 1024;
		}
		return (int) Math.round(value);
	}

	private boolean isValid(TrafficCorrectionConfig c) {
		if (c == null || find(PROVINCES, c.provinceCode) == null) {
			return false;
		}
		ArrayList<CodeName> cities = getCities(c.provinceCode);
		if (cities != null && !contains(cities, c.cityCode)) {
			return false;
		}
		return contains(getBrands(c.carrierCode), c.brandCode);
	}

	private static boolean contains(ArrayList<CodeName> list, String code) {
		for (CodeName codeName : list) {
			if (codeName.mCode.equals(code)) {
				return true;
			}
		}
		return false;
	}

	private static String[] find(String[][] table, String code) {
		for (String[] row : table) {
			if (row[0].equals(code)) {
				return row;
			}
		}
		return null;
	}
}
