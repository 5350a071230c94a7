/*
 * Serializable filter entry holding a name and a checked flag that starts as true. Equality and
 * the hash code cover both fields, and NAME_COMPARATOR orders entries by name regardless of case.
 */
package ru.cyvatix.filter.view;

import java.io.Serializable;
import java.util.Comparator;

public class FilterItem implements Serializable {
    public static final Comparator<FilterItem> NAME_COMPARATOR = new Comparator<FilterItem>() {
        @Override
        public int compare(FilterItem first, FilterItem second) {
            // Lowercases both names before comparing, so "b" sorts after "Apple"; a null name
            // throws NullPointerException.
            return first.getName().toLowerCase().compareTo(second.getName().toLowerCase());
        }
    };
    protected String name;
    protected Boolean checked = true;

    public FilterItem() {
    }


    public FilterItem(String name) {
        this.name = name;
    }

    /**
     * Copies both fields, so toggling the copy leaves the source unchanged.
     */
    public FilterItem(FilterItem i) {
        this.name = i.getName();
        this.checked = i.getChecked();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        FilterItem that = (FilterItem) o;

        if (name != null ? !name.equals(that.name) : that.name != null)
            return false;

        return checked != null ? checked.equals(that.checked) : that.checked == null;
    }

    @Override
    public int hashCode() {
        // Example: a null name with checked true gives 31 * 0 + 1231 = 1231. Because checked is
        // part of the hash, setChecked changes it.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (checked != null ? checked.hashCode() : 0);
        return result;
    }
}
