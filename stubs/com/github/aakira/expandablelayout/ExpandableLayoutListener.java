// Stand-in for AAkira's ExpandableLayoutListener (com.github.aakira:expandable-layout 1.6.0, not
// served here): callbacks around an ExpandableLayout's open and close animations.
package com.github.aakira.expandablelayout;

public interface ExpandableLayoutListener {

    void onAnimationStart();

    void onAnimationEnd();

    /** Before the layout starts to open. */
    void onPreOpen();

    /** Before the layout starts to close. */
    void onPreClose();

    /** After the layout has opened. */
    void onOpened();

    /** After the layout has closed. */
    void onClosed();
}
