/*
 * Shows toast messages from a Context and silently ignores every call whose context is null. Only
 * showCancellingPrevious and showCentered share the static lastToast: each cancels the toast the
 * other left there before showing its own, so rapid calls from those two replace one message
 * instead of queueing. A failure while cancelling is sent to Crashlytics and does not stop the new
 * toast.
 */
package com.obnodex.core;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

public class ToastUtils {

    /**
     * Holds the last toast from showCancellingPrevious or showCentered. show, showToast,
     * showErrorToast and showAtOffset never set it, so their toasts are not cancelled here.
     */
    private static Toast lastToast;

    public static void show(Context context, String msg) {
        if (context == null) return;
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        show(context, msg);
    }

    /**
     * Errors stay on screen for the long duration.
     */
    public static void showErrorToast(Context context, String msg) {
        if (context == null) return;
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showAtOffset(Context context, String msg, int offset) {
        if (context == null) return;
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // A zero or negative offset keeps the platform's default position; a positive value
        // anchors the toast to the bottom edge, raised by that many pixels.
        if (offset > 0) {
            toast.setGravity(Gravity.BOTTOM, 0, offset);
        }
        toast.show();
    }

    public static void showCancellingPrevious(Context context, String msg) {
        if (context == null) return;
        try {
            if (lastToast != null) {
                lastToast.cancel();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        // lastToast is replaced before show so the next call to either cancelling method can
        // remove this toast.
        lastToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        lastToast.show();
    }

    public static void showCentered(Context context, String msg) {
        if (context == null) return;
        try {
            if (lastToast != null) {
                lastToast.cancel();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        lastToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // Centered with no x or y shift, and still stored in lastToast so it can be cancelled like
        // the bottom toasts.
        lastToast.setGravity(Gravity.CENTER, 0, 0);
        lastToast.show();
    }

}
