/*
 * Sends HTTP POST requests with Apache Commons HttpClient and can gzip an XML string into a
 * request body. createPost and sendPost each build a new client and run the request synchronously.
 * They hand back the executed PostMethod, from which the caller reads the response, or null if
 * anything throws. compressToEntity produces an entity that fits createPost's entity argument.
 */
package com.lenovo.safecenter.lenovoAntiSpam.util;

import android.util.Log;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public final class HttpHelper {
	public static PostMethod createPost(String url, RequestEntity entity,
			Map<String, String> httpParams) {
		PostMethod post = null;
		try {
			HttpClient httpClient =new HttpClient();
			post = new PostMethod(url);
			// The 5000 ms socket timeout is set on this method only. Unlike sendPost, no
			// connection timeout is set here.
			post.getParams().setIntParameter("http.socket.timeout", 5000);
			if (entity != null) {
				post.setRequestEntity(entity);
			}
			if (httpParams != null && !httpParams.isEmpty()) {
				for (Map.Entry<String, String> entry : httpParams.entrySet()) {
					post.setRequestHeader(entry.getKey(), entry.getValue());
				}
			}
			// Blocks while the request runs. A timeout or I/O error lands in the catch, and null
			// is returned.
			httpClient.executeMethod(post);
		} catch (Exception e) {
			e.printStackTrace();
			post = null;
		}
		return post;
	}
	
	/**
	 * Like createPost, an exception here resets posthc. The caller gets null if
	 * construction or any later call failed.
	 */
	public static PostMethod sendPost(String str, String n, String num,String t, String num2) {
	PostMethod posthc = null;
		try {
			HttpClient httpClient = new HttpClient();
			// Both 6000 ms timeouts are set on the client, so they cover connecting as well as
			// socket reads.
			httpClient.getParams().setIntParameter("http.connection.timeout", 6000);
			httpClient.getParams().setIntParameter("http.socket.timeout", 6000);
			
			
			posthc = new PostMethod(str);
			// Sends two form fields as name/value pairs: n=num and t=num2.
			posthc.addParameter(n, num);
			posthc.addParameter(t, num2);
			
			httpClient.executeMethod(posthc);
		} catch (Exception e) {
			e.printStackTrace();
			posthc = null;
		}
		// These logs run on every call, so a failed request logs post::null.
		Log.e("anrun*****", "NetHttpPost-----------------sendPostRequest()");
		Log.e("anrun*****", "NetHttpPost-----------------sendPostRequest()---------post::"
						+ posthc);
		
		return posthc;

	}
	
	

	// gzip-compresses the string and wraps it in a "text/xml" entity
	@SuppressWarnings("deprecation")
	public static RequestEntity compressToEntity(String xml) {
		InputStreamRequestEntity stringEntity = null;
		try {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(
					xml.getBytes());
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			GZIPOutputStream gzipOutputStream = new GZIPOutputStream(
					outputStream);
			byte[] bytes = new byte[1024];
			int size = -1;
			while ((size = inputStream.read(bytes, 0, bytes.length)) != -1) {
				gzipOutputStream.write(bytes, 0, size);
			}
			// The gzip stream must be closed before toByteArray, because closing writes the last
			// compressed data and the trailer. Reading the bytes earlier gives a truncated
			// archive.
			gzipOutputStream.close();
			outputStream.close();
			inputStream.close();
			stringEntity = new InputStreamRequestEntity(new ByteArrayInputStream(
					outputStream.toByteArray()), "text/xml");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringEntity;
	}
}
