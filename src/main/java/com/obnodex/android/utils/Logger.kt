package com.obnodex.android.utils

import android.util.Log

/**
 * Every method logs at DEBUG level. debug, log(msg) and d always use the fixed tag "AppLog".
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

        @JvmStatic
        fun log(msg: String) {
            debug(msg)
        }

        @JvmStatic
        fun log(tag: String, msg: String) {
            debugWithTag(tag, msg)
        }

        @JvmStatic
        fun d(msg: String) {
            debug(msg)
        }
    }
}
