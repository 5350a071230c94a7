/*
 * Callback with no arguments, run after a filter item view toggles its checked state.
 */
package ru.cyvatix.filter.listener;

public interface ActionListener {
    void onAction();
}
