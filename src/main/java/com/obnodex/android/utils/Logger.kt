package com.obnodex.android.utils

import android.util.Log

/**
 * Both methods log at DEBUG level. debug always uses the fixed tag "AppLog".
 */
class Logger {
    companion object {
        /**
         * Prints a debug message to the console
         */
        fun debug(msg: String) {
            Log.d("AppLog", msg)
        }

        /**
         * Prints a debug message with a specific tag to the console
         */
        fun debugWithTag(tag: String, msg: String) {
            Log.d(tag, msg)
        }
    }
}
