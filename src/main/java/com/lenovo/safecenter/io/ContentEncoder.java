/*
 * NO_WRAP leaves out the line breaks Android's default Base64 inserts every 76 characters.
 */
package com.lenovo.safecenter.io;

import android.util.Base64;

/**
 * Encodes feedback content for the form post: Base64 without line breaks.
 */
public final class ContentEncoder {
	private ContentEncoder() {
	}

	public static byte[] encode(byte[] content) {
		return Base64.encode(content, Base64.NO_WRAP);
	}
}
