/*
 * Reads /proc/meminfo for the total memory value and the share in use. getTotalMemory2 scans one
 * raw read of up to 1024 bytes for MemTotal, while getUsedPercent reads line by line; both return
 * 0 when the file can't be read.
 */
package com.lenovo.performancecenter.memory;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public final class MemoryReader {

	public static long getTotalMemory2() {
		try {
			long mTotal = 0;
			byte[] mBuffer = new byte[1024];
			FileInputStream is = new FileInputStream("/proc/meminfo");
			int len = is.read(mBuffer);
			is.close();
			final int BUF_LEN = mBuffer.length;
			// Checks each line start until MemTotal is found; i is then moved to the newline and
			// the loop's i++ steps past it.
			for (int i = 0; i < len && mTotal == 0; i++) {
				if (matchesAt(mBuffer, i, "MemTotal")) {
					// parseLeadingNumber then takes the first digit run after the key, e.g.
					// 1000000 from "MemTotal: 1000000 kB".
					i += 7;
					mTotal = parseLeadingNumber(mBuffer, i);
				}
				// 跳到行尾
				while (i < BUF_LEN && mBuffer[i] != '\n') {
					i++;
				}
			}
			return mTotal;
		} catch (FileNotFoundException e) {
			Log.i("MemoryTools",  "...getTotalMemory() " + e);
		} catch (IOException e) {
			Log.i("MemoryTools",  "...getTotalMemory() " + e);
		}
		return 0;
	}
	/**
	 * Takes the second whitespace-separated token, e.g. 1000000 from "MemTotal:   1000000 kB"; a
	 * missing or non-numeric token gives 0.
	 */
	private static long parseKbValue(String data) {
		String[] elements = data.split("\\s+");
	    
	    long value = 0;
		try {
			value = Long.parseLong(elements[1]);
		} catch (Exception e) {
			Log.i("MemoryTools",  "...convertData() " + e);
		}
		return value;
	}
	private static boolean matchesAt(byte[] buf, int index, String str) {
		final int N = str.length();
		// Needs the whole key plus at least one more byte inside the buffer, so a key ending
		// exactly at the buffer end doesn't match.
		if (index + N < buf.length) {
			for (int i = 0; i < N; i++) {
				if (buf[index + i] != str.charAt(i)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	private static long parseLeadingNumber(byte[] buf, int index) {
		while (index < buf.length && buf[index] != '\n') {
			if (buf[index] >= '0' && buf[index] <= '9') {
				int start = index++;
				while (index < buf.length && buf[index] >= '0'
						&& buf[index] <= '9') {
					index++;
				}
				// This String constructor with hibyte 0 maps each byte to the char of the same
				// value, so ASCII digits read as digits.
				String str = new String(buf, 0, start, index - start);
				int i = Integer.parseInt(str);
				return i;
			}
			index++;
		}
		return 0;
	}

	/**
	 * Reads MemTotal, MemFree, Buffers and Cached by their keys. used = total - free - buffers -
	 * cached, e.g. 1000000, 200000, 50000, 150000 gives 60.
	 */
	public static int getUsedPercent() {
		BufferedReader localBufferedReader = null;
		int percent = 0;
		try {
			localBufferedReader = new BufferedReader(new FileReader(
					"/proc/meminfo"));
			int count = 0;
			long total = 0;
			long free = 0;
			long buffermem = 0;
			long buffers = 0;
			while (true) {
				String line = localBufferedReader.readLine();
				if (line != null) {
					if (line.startsWith("MemTotal:")) {
						total = parseKbValue(line);
						count++;
						continue;
					}
					if (line.startsWith("MemFree:")) {
						free = parseKbValue(line);
						count++;
						continue;
					}
					if (line.startsWith("Buffers:")) {
						buffers = parseKbValue(line);
						count++;
						continue;
					}
					// Reading stops right after the Cached line, or at end of file, then computes;
					// lines after Cached are never read, percent truncates toward zero and stays 0
					// when total isn't above free.
					if (!line.startsWith("Cached:")) continue;
					buffermem = parseKbValue(line);
				}
				if (total - free > 0) {
					long used = total - free - buffermem - buffers;
					Log.i("MemoryTools",  "used == " + used);
					percent = (int) (used * 100 / total);
				}
				break;
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			if (localBufferedReader != null) {
				try {
					localBufferedReader.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		return percent;
	}
	
}
