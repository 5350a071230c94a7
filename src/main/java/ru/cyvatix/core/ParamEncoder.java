package ru.cyvatix.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes one request parameter value for an application/x-www-form-urlencoded body or query:
 * UTF-8 percent-encoding as URLEncoder does it (a space becomes "+"). null becomes "".
 */
public final class ParamEncoder {

    private ParamEncoder() {
    }

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is supported on every Java platform.
            throw new RuntimeException(e);
        }
    }
}
