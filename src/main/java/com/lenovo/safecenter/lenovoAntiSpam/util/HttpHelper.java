package com.lenovo.safecenter.lenovoAntiSpam.util;

import android.util.Log;

import c.a.a.b.p;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public final class HttpHelper {
	public static c.a.a.b.c.f createPost(String url, c.a.a.b.c.g entity,
			Map<String, String> httpParams) {
		c.a.a.b.c.f post = null;
		try {
			p httpClient =new p();
			post = new c.a.a.b.c.f(url);
			post.i().a("http.socket.timeout", 5000);
			if (entity != null) {
				post.a(entity);
			}
			if (httpParams != null && !httpParams.isEmpty()) {
				for (Map.Entry<String, String> entry : httpParams.entrySet()) {
					post.b(entry.getKey(), entry.getValue());
				}
			}
			httpClient.a(post);
		} catch (Exception e) {
			e.printStackTrace();
			post = null;
		}
		return post;
	}
	
	/**
	 * Unlike createPost, an exception here does not reset posthc. The caller gets null if
	 * construction failed, or the built object even when a later call failed.
	 */
	public static c.a.a.b.c.f sendPost(String str, String n, String num,String t, String num2) {
	c.a.a.b.c.f posthc = null;
		try {
			p httpClient = new p();
			httpClient.c().a("http.connection.timeout", 6000);
			httpClient.c().a("http.socket.timeout", 6000);
			
			
			posthc = new c.a.a.b.c.f(str);
			posthc.c(n, num);
			posthc.c(t, num2);
			
			httpClient.a(posthc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("anrun*****", "NetHttpPost-----------------sendPostRequest()");
		Log.e("anrun*****", "NetHttpPost-----------------sendPostRequest()---------post::"
						+ posthc);
		
		return posthc;

	}
	
	

	// gzip-compresses the string and wraps it in a "text/xml" entity
	@SuppressWarnings("deprecation")
	public static c.a.a.b.c.g compressToEntity(String xml) {
		// Returns null on any exception, including a null xml. getBytes uses the platform default
		// charset.
		c.a.a.b.c.e stringEntity = null;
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
			// Closing the gzip stream writes the gzip trailer. toByteArray must come after this,
			// or the data is incomplete.
			gzipOutputStream.close();
			outputStream.close();
			inputStream.close();
			stringEntity = new c.a.a.b.c.e(new ByteArrayInputStream(
					outputStream.toByteArray()), "text/xml");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringEntity;
	}
}
