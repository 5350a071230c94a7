package ru.cyvatix.core.http.api;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in insertion order, written as "key=value" pairs joined by "&". Each value
 * passes through prepareParam, which subclasses override to encode it.
 */
public abstract class ApiParams {

    private Context context;
    private final Map<String, String> params = new LinkedHashMap<>();

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the value unchanged, with null as "".
     */
    protected String prepareParam(String value) {
        return value == null ? "" : value;
    }

    public String getKeyValueParams() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(param.getKey()).append("=").append(prepareParam(param.getValue()));
        }
        return builder.toString();
    }

    public String getUrlParams() {
        return "?" + getKeyValueParams();
    }
}
