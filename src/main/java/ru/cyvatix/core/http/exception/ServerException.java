package ru.cyvatix.core.http.exception;

/**
 * The server failed (HTTP 500 or above).
 */
public class ServerException extends ApiException {

    public ServerException(String searchId, Integer responseCode) {
        super(searchId, responseCode);
    }
}
