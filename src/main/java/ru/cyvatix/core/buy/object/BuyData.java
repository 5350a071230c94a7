package ru.cyvatix.core.buy.object;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Answer of the order-url request: where to send the user to buy. For method "get" the url,
 * with params appended as query parameters, is the page to open.
 */
public class BuyData {
    private String url;
    private String method;
    private Map<String, String> params;
    @SerializedName("error")
    private String error;

    public String getError() {
        return error;
    }

    /**
     * Returns null when there is no url or the method is not GET, because such a page cannot be
     * opened by URL alone.
     */
    public String generateBuyUrl() {
        if (url == null || url.length() == 0) {
            return null;
        }
        if (method != null && !method.equalsIgnoreCase("get")) {
            return null;
        }
        if (params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }
}
