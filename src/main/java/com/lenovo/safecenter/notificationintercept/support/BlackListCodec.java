/*
 * Encodes and decodes one line at a time with NO_WRAP, so an encoded name never holds a line break
 * that would split it across two lines of the file.
 */
package com.lenovo.safecenter.notificationintercept.support;

import android.util.Base64;

/**
 * The line encoding of files/notifyblack: each package name is stored as one Base64 line.
 */
public final class BlackListCodec {

    public static byte[] encode(byte[] plain) {
        return Base64.encode(plain, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] line) {
        return Base64.decode(line, Base64.NO_WRAP);
    }
}
