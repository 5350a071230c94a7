/*
 * Wraps each observer so that a value reaches it only while the pending flag is set. The first
 * delivery clears the flag, so a value replayed when an observer subscribes again is dropped, and
 * with several observers only one receives each value.
 */
package com.obnodex.android.trackflight.event;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * MutableLiveData that delivers each set value to observers only once.
 */
public class SingleEventLiveData<T> extends MutableLiveData<T> {

    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        super.observe(owner, t -> dispatch(observer, t));
    }

    private void dispatch(Observer observer, Object t) {
        if (pending.compareAndSet(true, false)) {
            observer.onChanged(t);
        }
    }

    @Override
    public void setValue(T t) {
        // Set before super so the flag is already true when super.setValue dispatches.
        pending.set(true);
        super.setValue(t);
    }

    @Override
    public void postValue(T value) {
        pending.set(true);
        super.postValue(value);
    }
}
