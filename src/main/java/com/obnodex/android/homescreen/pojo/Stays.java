/*
 * A list of stays that adds type-checked versions of the standard lookup and removal methods. Each
 * Object override first rejects a non-null argument that is not a StayItems, returning false or
 * -1. Otherwise it casts the argument and calls the typed overload, which calls the ArrayList
 * implementation.
 */
package com.obnodex.android.homescreen.pojo;

import java.util.ArrayList;

/**
 * Represents a collection of stays.
 */
public final class Stays extends ArrayList<StayItems> {
    public boolean contains(StayItems obj) {
        return super.contains(obj);
    }

    public int indexOf(StayItems obj) {
        return super.indexOf(obj);
    }

    public int lastIndexOf(StayItems obj) {
        return super.lastIndexOf(obj);
    }

    public final StayItems removeAtIndex(int index) {
        return removeAt(index);
    }

    // null is passed on to the typed overloads
    @Override
    public final boolean contains(Object obj) {
        // A null argument is not a wrong type, so contains(null) still searches the list, and
        // reports true if it holds a null element.
        boolean wrongType = obj != null && !(obj instanceof StayItems);
        return !wrongType && contains((StayItems) obj);
    }

    @Override
    public final int indexOf(Object obj) {
        boolean wrongType = obj != null && !(obj instanceof StayItems);
        // A String argument returns -1 here without reaching the search.
        return !wrongType ? indexOf((StayItems) obj) : -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        boolean wrongType = obj != null && !(obj instanceof StayItems);
        return !wrongType ? lastIndexOf((StayItems) obj) : -1;
    }

    public boolean remove(StayItems obj) {
        return super.remove(obj);
    }

    @Override
    public final boolean remove(Object obj) {
        boolean wrongType = obj != null && !(obj instanceof StayItems);
        return !wrongType && remove((StayItems) obj);
    }

    public int getSize() {
        return super.size();
    }

    public StayItems removeAt(int index) {
        // This calls ArrayList.remove(int), so it returns the removed element and shifts later
        // elements left. An index out of range throws rather than returning null.
        return super.remove(index);
    }

    @Override
    public final int size() {
        // This does not recurse, because getSize reads super.size().
        return getSize();
    }
}
