/*
 * Computes MD5 digests of whole files and of strings, returning them as hex text. Both public
 * methods feed bytes into one shared MessageDigest created when the class loads, then call
 * digest(), which also resets it for the next caller. The methods are static synchronized, so
 * calls cannot interleave updates on that shared digest. File hashes come back uppercase and
 * string hashes lowercase.
 */
package com.lenovo.safecenter.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具类
 * @see MessageDigest
 * */
public final class Md5Util {
	
	protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6',
		'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	protected static MessageDigest md5Digest = null;
	
	static{
		try{
            md5Digest = MessageDigest.getInstance("MD5");
        }catch(NoSuchAlgorithmException nsaex){
        	nsaex.printStackTrace();
        }
	}
	
	/**
	 * 获取文件的MD5校验码
	 * @param file the file
	 * @return md5 in hex string
	 * */
	public static synchronized String getFileMd5(File file){
		// Stays empty if opening or mapping the file throws IOException, so callers get "" on
		// failure.
		String md5 = "";
		try {
			FileInputStream in = new FileInputStream(file);
			FileChannel ch = in.getChannel();
			// Maps the whole file from offset 0 to its current length and hashes it in one update.
			MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
			md5Digest.update(byteBuffer);
			in.close();
			md5 = toHexString(md5Digest.digest()).toUpperCase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return md5;
	}
	/**
	 * 获取MD5校验码
	 * @param str
	 * */
	public static synchronized String getStringMd5(String str){
		// getBytes() with no argument uses the platform default charset.
		byte[] toTickle = str.getBytes();
        md5Digest.update(toTickle);
        return toHexString(md5Digest.digest());
	}
	/**
	 * 将字节数组转化为16进制字符串
	 * @param b bytes
	 * @return hex string
	 * */
	private static String toHexString(byte[] b) {
		int capcity = b.length;
        StringBuffer sb = new StringBuffer(capcity * 2);
        int bitLength = 0 + b.length;
        for (int i = 0; i < bitLength; i++) {
        	// Masking first drops sign extension: byte 0xAB (-85) gives 0xA0 >> 4 = 10, which is
        	// 'a', and the low nibble 0xB gives 'b', so the pair is "ab".
        	char c0 = hexDigits[(b[i] & 0xf0) >> 4];// 取字节中高 4 位的数字转换
        	char c1 = hexDigits[b[i] & 0xf];// 取字节中低 4 位的数字转换
        	sb.append(c0).append(c1);
        }
        return sb.toString();
	}
	
}
