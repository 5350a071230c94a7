package ru.cyvatix.core.http.exception;

/**
 * Base of the SDK's search and request failures. It carries the search id and the HTTP response
 * code of the failed request, either of which may be null when it is not known.
 */
public class AsSearchException extends Exception {

    protected Integer responseCode;
    private String searchId;

    public Integer getResponseCode() {
        return responseCode;
    }

    public String getSearchId() {
        return searchId;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }
}
