/*
 * Builds an HTTP Basic authorization value: joins the user name and password with a colon, encodes
 * that text as ISO-8859-1 bytes, then Base64 and prefixes "Basic ".
 */
package com.squareup.okhttp;

import java.io.UnsupportedEncodingException;

public final class a_2 {
    /** Returns an auth credential for the Basic scheme. */
    public static String a(String userName, String password) {
        try {
            String usernameAndPassword = userName + ":" + password;
            byte[] bytes = usernameAndPassword.getBytes("ISO-8859-1");
            String encoded = okio.ByteString.of(bytes).base64();
            return "Basic " + encoded;
        } catch (UnsupportedEncodingException e) {
            // ISO-8859-1 is a charset every Java platform must support, so this branch is not
            // expected to run.
            throw new AssertionError();
        }
    }
}
