package ru.cyvatix.core.http.exception;

/**
 * The server rejected the request signature (HTTP 403).
 */
public class WrongSignatureException extends ApiException {

    public WrongSignatureException(String searchId, Integer responseCode) {
        super(searchId, responseCode);
    }
}
