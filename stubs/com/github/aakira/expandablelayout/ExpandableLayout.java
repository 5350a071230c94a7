// Stand-in for AAkira's ExpandableLayout interface (com.github.aakira:expandable-layout 1.6.0, not
// served here): a layout that opens and closes its content with an animation.
package com.github.aakira.expandablelayout;

import android.animation.TimeInterpolator;

public interface ExpandableLayout {

    /** Length of the open and close animation, in milliseconds. */
    int DEFAULT_DURATION = 300;

    /** Starts the animation to the opposite of the current state. */
    void toggle();

    /** Starts the open animation. */
    void expand();

    /** Starts the close animation. */
    void collapse();

    void setListener(ExpandableLayoutListener listener);

    /** Sets the state at once, without animation. */
    void setExpanded(boolean expanded);

    void setInterpolator(TimeInterpolator interpolator);
}
