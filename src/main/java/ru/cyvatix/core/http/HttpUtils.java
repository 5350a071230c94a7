package ru.cyvatix.core.http;

import android.content.Context;

import ru.cyvatix.core.CyvatixSDK;
import ru.cyvatix.core.identification.SdkConfig;

public final class HttpUtils {

    private HttpUtils() {
    }

    /**
     * Value of the Accept header of SDK requests: JSON, with the app named as media type
     * parameters, e.g. "application/json; app=com.example; version=5.0". The version comes from
     * the SdkConfig given to CyvatixSDK.init and is left out before init.
     */
    public static String getInfoHeaderValue(Context context) {
        StringBuilder value = new StringBuilder("application/json; app=").append(context.getPackageName());
        SdkConfig config = CyvatixSDK.getInstance().getConfig();
        if (config != null && config.getAppVersion() != null && config.getAppVersion().length() != 0) {
            value.append("; version=").append(config.getAppVersion());
        }
        return value.toString();
    }
}
