// Stand-in for AAkira's ExpandableLinearLayout (com.github.aakira:expandable-layout 1.6.0, not served
// here): a LinearLayout (vertical unless android:orientation says otherwise) that opens to the height
// of its children and closes to nothing, animating its height. Closed by default.
package com.github.aakira.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

/**
 * Animates its own measured height (width when horizontal) between 0 and the children's size:
 * onMeasure records that size in contentSize, then reports animatedSize while an animator runs, 0
 * when closed, and the normal measure when open. A new animation starts from the running one's
 * current size, and a cancelled or replaced animator's end callback is skipped, so expanded
 * changes only when the latest one finishes. Duration is always DEFAULT_DURATION and no ael_
 * layout attributes are read, unlike the library, which takes its duration and starting state from
 * them.
 */
public class ExpandableLinearLayout extends LinearLayout implements ExpandableLayout {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private TimeInterpolator interpolator = new LinearInterpolator();
    private ExpandableLayoutListener listener;
    private boolean expanded;
    private boolean inRecyclerView;
    private ValueAnimator animator;
    /** Whether the running animation opens (true) or closes (false) the layout. */
    private boolean expandingTarget;
    /** Height while an animation runs. */
    private int animatedSize;
    /** Height of the children, from the last measure. */
    private int contentSize;

    public ExpandableLinearLayout(Context context) {
        this(context, null);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "orientation") == null) {
            setOrientation(VERTICAL);
        }
    }

    /** Marks a layout that lives in a RecyclerView row, whose state the adapter sets on each bind. */
    public void setInRecyclerView(boolean inRecyclerView) {
        this.inRecyclerView = inRecyclerView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        contentSize = getOrientation() == VERTICAL ? getMeasuredHeight() : getMeasuredWidth();
        int size;
        if (animator != null) {
            size = animatedSize;
        } else if (expanded) {
            return;
        } else {
            size = 0;
        }
        if (getOrientation() == VERTICAL) {
            setMeasuredDimension(getMeasuredWidth(), size);
        } else {
            setMeasuredDimension(size, getMeasuredHeight());
        }
    }

    @Override
    public void toggle() {
        if (animator != null ? !expandingTarget : !expanded) {
            expand();
        } else {
            collapse();
        }
    }

    @Override
    public void expand() {
        if (animator == null && expanded) {
            return;
        }
        if (animator != null && expandingTarget) {
            return;
        }
        animateTo(true);
    }

    @Override
    public void collapse() {
        if (animator == null && !expanded) {
            return;
        }
        if (animator != null && !expandingTarget) {
            return;
        }
        animateTo(false);
    }

    private void animateTo(final boolean open) {
        int from = animator != null ? animatedSize : (expanded ? currentSize() : 0);
        cancelAnimation();
        int to = open ? contentSize : 0;
        expandingTarget = open;
        if (listener != null) {
            listener.onAnimationStart();
            if (open) {
                listener.onPreOpen();
            } else {
                listener.onPreClose();
            }
        }
        animatedSize = from;
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.setDuration(DEFAULT_DURATION);
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedSize = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled || animator != valueAnimator) {
                    return;
                }
                animator = null;
                expanded = open;
                requestLayout();
                if (listener != null) {
                    listener.onAnimationEnd();
                    if (open) {
                        listener.onOpened();
                    } else {
                        listener.onClosed();
                    }
                }
            }
        });
        animator = valueAnimator;
        valueAnimator.start();
    }

    private int currentSize() {
        return getOrientation() == VERTICAL ? getHeight() : getWidth();
    }

    private void cancelAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    @Override
    public void setListener(ExpandableLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void setExpanded(boolean expanded) {
        cancelAnimation();
        this.expanded = expanded;
        requestLayout();
    }

    @Override
    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }
}
