package ru.cyvatix.core.identification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The installation token: a random 128-bit id written as 32 lowercase hex digits, made on first
 * use and kept in the "cyvatix_identification" preferences, so it stays the same until the app
 * data is cleared. It is not derived from any secret; a server can check only its form.
 */
public final class TokenGenerator {

    private static final String PREFERENCES_NAME = "cyvatix_identification";
    private static final String KEY_TOKEN = "token";

    private TokenGenerator() {
    }

    public static synchronized String generateToken(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null || token.length() == 0) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
