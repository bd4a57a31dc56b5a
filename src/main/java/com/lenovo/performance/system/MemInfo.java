/*
 * Reads /proc/meminfo to give memory figures. getMemUsagePercent scans lines by key and splits
 * each value out with parseMemValue, while getTotalMemory reads one raw 1024-byte block and walks
 * it with startsWithAt and parseNumberAt. The values come back in the file's kilobyte units, and
 * any read failure yields 0.
 */
package com.lenovo.performance.system;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public final class MemInfo {
	public static int getMemUsagePercent() {
		// Reads MemTotal, MemFree, Buffers and Cached by their keys. The result is 0 when the file
		// cannot be read or total does not exceed free. Example: total 1000000, free 200000, buffers
		// 50000 and cached 150000 give 60.
		int memPercent = 0;
		FileReader fileReader;
        BufferedReader bufferedReader = null;
        String memInfoTextLine = "";
        long rtoalMem = 0;
		long freeMem = 0;
		long buffermem = 0;
       	long buffers = 0;
        try {
            fileReader = new FileReader("/proc/meminfo");
            bufferedReader = new BufferedReader(fileReader);
            int i = 0;
            // total, free, buffers, then cached, which comes after the other three
            while ((memInfoTextLine = bufferedReader.readLine()) != null ) {
            	if (memInfoTextLine.startsWith("MemTotal:")) {
            		rtoalMem = parseMemValue(memInfoTextLine);
            	} else if (memInfoTextLine.startsWith("MemFree:")) {
            		freeMem = parseMemValue(memInfoTextLine);
            	} else if (memInfoTextLine.startsWith("Buffers:")) {
            		buffers = parseMemValue(memInfoTextLine);
            	} else if (memInfoTextLine.startsWith("Cached:")) {
            		buffermem = parseMemValue(memInfoTextLine);
            		// Reading stops at Cached, so any of the other three keys that appears after
            		// it is not read.
            		break;
            	}
            	i++;
            }
            // The percentage leaves buffers and page cache out of used memory.
            if ((rtoalMem - freeMem) > 0) {
                memPercent = (int) (100 * (rtoalMem - freeMem - buffermem - buffers) / rtoalMem);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // ignored
        } finally {
			if (bufferedReader != null)
				try {
					bufferedReader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
        return memPercent;
	}
	
	private static long parseMemValue(String readLine) {
		 // Splits on runs of whitespace, so for a line like "MemTotal:   1000000 kB" the number is
		 // the second token; a missing or bad token gives 0.
		 String[] temp = readLine.split("\\s+");
		 long value = 0;
		 try {
		    value = Long.parseLong(temp[1]);
		 } catch (Exception e){
		 }
		 return value;
	 }
	
	/**
	 * Returns MemTotal in kilobytes as written in the file, or 0 if it is not found in the first
	 * read or the file cannot be read.
	 */
	public static long getTotalMemory() {
        long size = 0;
        FileInputStream mFileInputStream;
        byte[] mBuffer = new byte[1024];
        try {
            long mTotal = 0;
            mFileInputStream = new FileInputStream("/proc/meminfo");
            // A single read of up to 1024 bytes, so only keys in that first block can be found.
            int len = mFileInputStream.read(mBuffer);
            mFileInputStream.close();
            final int BUFLEN = mBuffer.length;

            // The mTotal check ends the loop as soon as a nonzero total has been parsed.
            for (int i=0; i<len && mTotal == 0; i++) {
                if (startsWithAt(mBuffer, i, "MemTotal")) {
                    // Moves to the last letter of "MemTotal"; parseNumberAt then skips forward to
                    // the first digit.
                    i += 7;
                    mTotal = parseNumberAt(mBuffer, i);
                }
                // Advances to the newline so that the loop's increment starts the next line.
                while (i<BUFLEN && mBuffer[i] != '\n') {
                    i++;
                }
            }
            size = mTotal;
        } catch (FileNotFoundException e) {
        	;
        } catch (IOException e) {
        	;
        }
        return size;
    }

    private static boolean startsWithAt(byte[] buffer, int index, String text) {
        final int LEN = text.length();
        // The strict comparison also refuses a match that would end exactly at the last byte of
        // the buffer.
        if (index + LEN < buffer.length) {
            for (int i=0; i<LEN; i++) {
                if (buffer[index+i] != (byte)text.charAt(i)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private static long parseNumberAt(byte[] buffer, int index) {
        // Stops at the end of the line; a line with no digits yields 0.
        while (index < buffer.length && buffer[index] != '\n') {
            if (buffer[index] >= '0' && buffer[index] <= '9') {
                int start = index;
                index++;
                while (index < buffer.length && buffer[index] >= '0' && buffer[index] <= '9') {
                    index++;
                }
                // Builds the string from the raw bytes of the digit run, which works because the
                // digits are ASCII.
                String str = new String(buffer, 0, start, index-start);
                return Integer.parseInt(str);
            }
            index++;
        }
        return 0;
    }
}
