/*
 * Callback that receives one untyped value, such as a select-all checkbox's new state.
 */
package ru.cyvatix.filter.callback;

public interface ValueListener {
    void onValue(Object value);
}
