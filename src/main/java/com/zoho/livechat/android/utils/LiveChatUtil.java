package com.zoho.livechat.android.utils;

import android.util.Log;

/**
 * The component's shared helpers, called as static members from every part.
 */
public final class LiveChatUtil {
    private static final String TAG = "LiveChat";

    private LiveChatUtil() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(Throwable throwable) {
        if (throwable != null) {
            Log.e(TAG, throwable.getMessage(), throwable);
        }
    }

    /** The text of a value: null stays null. */
    public static String getString(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
