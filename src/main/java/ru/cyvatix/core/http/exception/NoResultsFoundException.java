package ru.cyvatix.core.http.exception;

/**
 * The server found nothing for the search (HTTP 400 or 404), or the response held no tickets.
 */
public class NoResultsFoundException extends ApiException {

    public NoResultsFoundException() {
        super();
    }

    public NoResultsFoundException(String searchId, Integer responseCode) {
        super(searchId, responseCode);
    }
}
