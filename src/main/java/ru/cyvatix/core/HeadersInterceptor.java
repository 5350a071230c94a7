package ru.cyvatix.core;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sets fixed headers on every request of the client it is added to. A header set here replaces
 * one of the same name already on the request.
 */
public class HeadersInterceptor implements Interceptor {

    private final Map<String, String> headers = new LinkedHashMap<>();

    /**
     * A null value is skipped, because OkHttp rejects null header values.
     */
    public void addHeader(String name, String value) {
        if (value != null) {
            headers.put(name, value);
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return chain.proceed(builder.build());
    }
}
