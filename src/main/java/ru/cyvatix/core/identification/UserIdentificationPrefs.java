package ru.cyvatix.core.identification;

import android.content.Context;

import ru.cyvatix.core.CyvatixSDK;

/**
 * Builds the partner marker sent with searches and buy requests:
 * "<partnerId>.<sdkSuffix>.mobile_app_<token>", and with a source "<marker>_<source>". Parts the
 * SDK was not given are left empty.
 */
public class UserIdentificationPrefs {

    private final Context context;

    public UserIdentificationPrefs(Context context) {
        this.context = context;
    }

    public String getMarker() {
        SdkConfig config = CyvatixSDK.getInstance().getConfig();
        String partnerId = config == null || config.getPartnerId() == null ? "" : config.getPartnerId();
        String sdkSuffix = config == null || config.getSdkSuffix() == null ? "" : config.getSdkSuffix();
        return partnerId + "." + sdkSuffix + ".mobile_app_" + TokenGenerator.generateToken(context);
    }

    /**
     * A null or empty source gives the plain marker.
     */
    public String getMarkerWithSource(String source) {
        if (source == null || source.length() == 0) {
            return getMarker();
        }
        return getMarker() + "_" + source;
    }
}
