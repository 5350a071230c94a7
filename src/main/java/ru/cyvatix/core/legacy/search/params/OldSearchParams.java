package ru.cyvatix.core.legacy.search.params;

import android.content.Context;

import ru.cyvatix.core.http.api.MApiParams;

/**
 * Form parameters of the old search. getKeyValueParams gives the encoded request body.
 */
public class OldSearchParams extends MApiParams {
    private String locale;
    private String returnDate;

    public OldSearchParams(Context context, String locale, String returnDate) {
        setContext(context);
        this.locale = locale;
        this.returnDate = returnDate;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * null for a one-way search.
     */
    public String getReturnDate() {
        return returnDate;
    }
}
