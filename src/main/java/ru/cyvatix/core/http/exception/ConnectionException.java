package ru.cyvatix.core.http.exception;

/**
 * The request could not be sent or its response could not be read (no network, timeout, closed
 * connection). No response code exists in that case.
 */
public class ConnectionException extends ApiException {

    public ConnectionException() {
        super();
    }
}
