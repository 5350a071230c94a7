package ru.cyvatix.core.utils;

/**
 * The SDK's debug log, written to logcat.
 */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message == null ? "null" : message);
    }
}
