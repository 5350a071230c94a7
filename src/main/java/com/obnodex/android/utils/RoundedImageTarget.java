/*
 * Glide hands each decoded bitmap to setResource, which wraps it in a circular
 * RoundedBitmapDrawable instead of setting the raw bitmap on the ImageView.
 */
package com.obnodex.android.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Shows a loaded bitmap cropped to a circle, as used for profile photos.
 */
public class RoundedImageTarget extends BitmapImageViewTarget {

    public RoundedImageTarget(ImageView view) {
        super(view);
    }

    /**
     * Overrides the default, which would show the bitmap uncropped.
     */
    @Override
    protected void setResource(Bitmap resource) {
        // The view's resources give the drawable the screen density, so it is sized like the
        // bitmap would be.
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getView().getResources(), resource);
        drawable.setCircular(true);
        getView().setImageDrawable(drawable);
    }
}
