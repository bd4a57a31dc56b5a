/*
 * Holds keyed strings in a Bundle; getString returns null when the key is absent or the bundle is
 * null.
 */
package com.lenovo.safecenter.alert;

import android.os.Bundle;

public final class StringStore {
	@SuppressWarnings("unused")
	private Bundle extras = new Bundle();

	public String getString(String key) {
		return extras == null ? null : extras.getString(key);
	}

	public void putString(String key, String value) {
		extras.putString(key, value);
	}
}
