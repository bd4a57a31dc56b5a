/*
 * Small text helpers: short toasts, URL encoding, trimming, one-line flattening, millisecond
 * timestamps in local time, and a coloured span over part of a TextView's text.
 */
package com.lenovo.safecenter.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Toasts, coloured spans and the text clean-up of log rows before they are shown or reported. */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Numbers and message text go into report requests URL-encoded. */
    public static String encode(String text) {
        try {
            // Null is encoded as "" rather than failing.
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }

    /** A name or number as the blacklist stores it: trimmed, "" for none. */
    public static String normalize(String text) {
        return text == null ? "" : text.trim();
    }

    /** Log content as the safe-mode check reads it: one line, trimmed. */
    public static String format(String text) {
        // Only '\n' becomes a space; '\r' stays in the text.
        return text == null ? "" : text.replace('\n', ' ').trim();
    }

    /** A log time in ms as "yyyy-MM-dd HH:mm:ss"; "" when it is not a number. */
    public static String formatTime(String time) {
        try {
            // A new SimpleDateFormat per call uses the default time zone and locale.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(time)));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** Shows the text with the characters from start to end in the colour. */
    public static void highlightText(TextView view, String text, int start, int end, int color) {
        SpannableString span = new SpannableString(text);
        // start and end must satisfy 0 <= start <= end <= text length, or setSpan throws. With
        // EXCLUSIVE_EXCLUSIVE, text inserted at either edge is not coloured.
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(span);
    }
}
