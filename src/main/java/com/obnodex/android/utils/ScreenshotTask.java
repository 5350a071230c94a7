package com.obnodex.android.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Captures a view into a PNG file in the cache folder "screenshots" (shared through the app's
 * FileProvider) and hands the file and the bitmap to the listener on the main thread.
 *
 * The view is drawn on the main thread; the file is written in the background. With fullPage the
 * whole content of a scrolling view is drawn, not only its visible part. A positive width or
 * height limits the captured area, measured from the top left, to that many pixels.
 *
 * Nothing is reported once the activity is gone.
 */
public class ScreenshotTask extends AsyncTask<View, Void, File> {

    public interface ScreenshotListener {
        void onScreenCaptured(File screenshotFile, Bitmap bitmap);

        void onCaptureFailed(Throwable error);
    }

    /**
     * Longest wait for the main thread to draw the view.
     */
    private static final long DRAW_TIMEOUT_SECONDS = 5;

    private final WeakReference<Activity> activityRef;
    private final ScreenshotListener listener;
    private final boolean fullPage;
    private final int width;
    private final int height;

    private Bitmap bitmap;
    private Throwable error;

    public ScreenshotTask(WeakReference<Activity> activityRef, ScreenshotListener listener, boolean fullPage, int width, int height) {
        this.activityRef = activityRef;
        this.listener = listener;
        this.fullPage = fullPage;
        this.width = width;
        this.height = height;
    }

    @Override
    protected File doInBackground(View... views) {
        try {
            View view = views != null && views.length > 0 ? views[0] : null;
            if (view == null) {
                throw new IllegalArgumentException("No view to capture");
            }
            Activity activity = activityRef.get();
            if (activity == null) {
                return null;
            }
            bitmap = drawOnMainThread(view);

            File folder = new File(activity.getCacheDir(), "screenshots");
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create " + folder);
            }
            // One file is reused, so shared screenshots do not pile up in the cache.
            File file = new File(folder, "screenshot.png");
            try (OutputStream out = new FileOutputStream(file)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("Cannot write " + file);
                }
            }
            return file;
        } catch (Throwable t) {
            error = t;
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (activityRef.get() == null || listener == null) {
            return;
        }
        if (file != null) {
            listener.onScreenCaptured(file, bitmap);
        } else {
            listener.onCaptureFailed(error);
        }
    }

    private Bitmap drawOnMainThread(final View view) throws Throwable {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return draw(view);
        }
        final Bitmap[] result = new Bitmap[1];
        final Throwable[] failure = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                result[0] = draw(view);
            } catch (Throwable t) {
                failure[0] = t;
            } finally {
                done.countDown();
            }
        });
        if (!done.await(DRAW_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            throw new TimeoutException("The view was not drawn in time");
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        return result[0];
    }

    private Bitmap draw(View view) {
        View target = view;
        int targetWidth = view.getWidth();
        int targetHeight = view.getHeight();
        if (fullPage && isScrolling(view) && ((ViewGroup) view).getChildCount() > 0) {
            // The scrolling view's content is drawn, in full, instead of its visible window.
            target = ((ViewGroup) view).getChildAt(0);
            targetWidth = Math.max(targetWidth, target.getWidth());
            targetHeight = Math.max(targetHeight, target.getHeight());
        }
        if (width > 0) {
            targetWidth = Math.min(targetWidth, width);
        }
        if (height > 0) {
            targetHeight = Math.min(targetHeight, height);
        }
        if (targetWidth <= 0 || targetHeight <= 0) {
            throw new IllegalStateException("The view to capture has no size");
        }
        Bitmap image = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        // Transparent areas would show black in most viewers.
        canvas.drawColor(Color.WHITE);
        target.draw(canvas);
        return image;
    }

    private static boolean isScrolling(View view) {
        return view instanceof ScrollView || view instanceof NestedScrollView || view instanceof HorizontalScrollView;
    }
}
