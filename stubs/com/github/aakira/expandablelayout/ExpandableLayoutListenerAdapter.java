// Stand-in for AAkira's ExpandableLayoutListenerAdapter (com.github.aakira:expandable-layout 1.6.0,
// not served here): an ExpandableLayoutListener whose callbacks do nothing, to override selectively.
package com.github.aakira.expandablelayout;

public abstract class ExpandableLayoutListenerAdapter implements ExpandableLayoutListener {

    @Override
    public void onAnimationStart() {
    }

    @Override
    public void onAnimationEnd() {
    }

    @Override
    public void onPreOpen() {
    }

    @Override
    public void onPreClose() {
    }

    @Override
    public void onOpened() {
    }

    @Override
    public void onClosed() {
    }
}
