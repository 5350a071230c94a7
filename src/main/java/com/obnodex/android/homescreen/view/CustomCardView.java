/*
 * A card view that inflates its own layout into itself and requires three child views: an icon, a
 * content text and a label text. They are wrapped in a Binding that setContent and getContent use.
 * Optional XML attributes set the label, the content and the icon. If the content attribute is
 * absent, a "select destination" string is used. If any child is missing, construction fails with
 * an exception that names the first absent ID.
 */
package com.obnodex.android.homescreen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.obnodex.android.R;

import common.AppUtils;

import databinding.Binding;

import res.Styleable;

public final class CustomCardView extends CardView {

    public final Binding binding;

    public CustomCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // With attachToRoot false, the layout is not added by inflate, so addView below attaches
        // it exactly once.
        View view = layoutInflater.inflate(
                R.layout.custom_card_view, this, false);
        addView(view);
        // missingId holds the ID of the lookup in progress. Each successful check moves it on, so
        // the exception at the end names the first view not found.
        int missingId = R.id.ivEquilizer;
        ImageView iconView = (ImageView) AppUtils.findChildViewById(view, R.id.ivEquilizer);
        if (iconView != null) {
            missingId = R.id.tvContent;
            TextView contentView = (TextView) AppUtils.findChildViewById(view, R.id.tvContent);
            if (contentView != null) {
                missingId = R.id.tvLabel;
                TextView labelView = (TextView) AppUtils.findChildViewById(view, R.id.tvLabel);
                if (labelView != null) {
                    // The Binding slots are used later as firstView for the icon, secondView for
                    // the content and thirdView for the label.
                    Binding bind = new Binding((CardView) view, iconView, contentView, labelView, 22);
                    // With a null outline provider the view has no outline, so it casts no
                    // elevation shadow.
                    setOutlineProvider(null);
                    binding = bind;

                    if (attrs != null) {
                        // The indices read below map as follows: 2 is the label, 0 is the content
                        // and 1 is the icon.
                        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.CustomCardView, 0, 0);
                        String label = typedArray.getString(2);
                        String content = typedArray.getString(0);
                        if (content == null) {
                            content = context.getString(R.string.select_destination);
                        }
                        Drawable icon = typedArray.getDrawable(1);
                        ((TextView) binding.thirdView).setText(label);
                        ((TextView) binding.secondView).setText(content);
                        ImageView imageView = (ImageView) binding.firstView;
                        // Without an icon attribute the image is GONE, so it takes up no layout
                        // space.
                        int visibility = icon == null ? View.GONE : View.VISIBLE;
                        imageView.setVisibility(visibility);
                        if (icon != null) {
                            imageView.setImageDrawable(icon);
                        }
                        // Recycling releases the TypedArray, so it must come after every read from
                        // it.
                        typedArray.recycle();
                    }
                    // Returning here skips the missing-view exception below.
                    return;
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Sets the content of the view.
     *
     * @param content The content to be set.
     */
    public final void setContent(String content) {
        // This writes to the same TextView that the content attribute filled during construction.
        TextView textView = (TextView) binding.secondView;
        textView.setText(content);
    }

    /**
     * Gets the content of the view.
     *
     * @return The content of the view.
     */
    public final String getContent() {
        TextView textView = (TextView) binding.secondView;
        return textView.getText().toString();
    }
}
