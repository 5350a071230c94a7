package ru.cyvatix.core.utils;

import android.content.Context;

import com.obnodex.android.utils.AppRemoteConfig;

/**
 * Addresses of the SDK's backend. They all derive from one setting, the remote config value
 * AppRemoteConfig.getLegacySearchBaseUrl(); no host is fixed in the code.
 */
public final class CoreDefined {

    private CoreDefined() {
    }

    /**
     * The base URL from the setting, always ending in "/". An unset value gives "/".
     */
    public static String getBaseUrl() {
        String baseUrl = AppRemoteConfig.Companion.getLegacySearchBaseUrl();
        if (baseUrl == null) {
            baseUrl = "";
        }
        return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    /**
     * The host name the SDK reports for this app in search requests: the package name followed by
     * ".sdk", e.g. "com.example.app.sdk". Callers that need the plain name strip ".sdk".
     */
    public static String getHost(Context context) {
        return context.getPackageName() + ".sdk";
    }

    /**
     * Endpoint of the old form-encoded search (OldSearchApi).
     */
    public static String getSearchUrl(Context context) {
        return getBaseUrl() + "searches.json";
    }

    /**
     * Buy link template; BuyParams.generateUrl fills in the four placeholders.
     */
    public static String getBuyingReferenceTemplateUrl() {
        return getBaseUrl() + "searches/<SearchId>/order_urls/<OrderURL>.json?marker=<Marker>&unique=<Unique>";
    }
}
