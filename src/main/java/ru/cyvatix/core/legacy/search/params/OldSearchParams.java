package ru.cyvatix.core.legacy.search.params;

import ru.cyvatix.core.http.api.MApiParams;

/**
 * Form parameters of the old search. getKeyValueParams gives the encoded request body.
 */
public class OldSearchParams extends MApiParams {
    private String locale;
    private String returnDate;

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
