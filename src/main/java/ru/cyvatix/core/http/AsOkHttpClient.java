/*
 * Synchronous wrapper around one OkHttp request. The Builder collects the URL, method, body,
 * headers, interceptors and timeouts, then build() creates a client for that single request.
 * sendRequest() executes the call and keeps the Response. The body and status getters read that
 * stored response, so they must only be called after sendRequest() returns. I/O failures become
 * ConnectionException; HTTP status 400 and above becomes ApiException.
 */
package ru.cyvatix.core.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import ru.cyvatix.core.http.exception.ApiException;
import ru.cyvatix.core.http.exception.ConnectionException;

public class AsOkHttpClient {

	public static final MediaType JSON = MediaType.parse("application/json");
	public static final MediaType WWW_FORM = MediaType.parse("application/x-www-form-urlencoded");
	private OkHttpClient httpClient;
	private Request request;
	private Response response;

	/**
	 * Private, so instances come only from Builder.build(), which replaces this default client
	 * with a configured one.
	 */
	private AsOkHttpClient(Request request) {
		this.request = request;
		httpClient = new OkHttpClient();
	}

	private OkHttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * Blocks the calling thread until the response arrives. If this throws, response keeps its
	 * previous value, which is null for a fresh client.
	 */
	public void sendRequest() throws ApiException, ConnectionException {

		if (request.url() == null) {
			throw new RuntimeException("URL should be set before sendRequest()");
		}

		try {
			response = httpClient.newCall(request).execute();
		} catch (IOException ignored) {
			throw new ConnectionException();
		}

		checkResponseStatus();
	}

	/**
	 * This and getResponseStream return the same body stream. An OkHttp body can be consumed only
	 * once, so only one of these or getResponseBodyString should read it.
	 */
	public InputStream getResponseBodyInputStream() throws IOException {
		return response.body().byteStream();
	}

	public String getResponseBodyString() throws ConnectionException {
		try {
			return response.body().string();
		} catch (IOException ignored) {
			throw new ConnectionException();
		}
	}

	/**
	 * For example, 404 or 500 throws here while 399 passes. The body is closed first so the
	 * connection is released before the caller gets the exception.
	 */
	private void checkResponseStatus() throws ApiException, ConnectionException {
		if (response.code() >= 400) {
			response.body().close();
			throw new ApiException();
		}
	}

	public int getStatusCode() throws ConnectionException {
		return response.code();
	}

	/**
	 * Reads the header from the outgoing request, not from the response.
	 */
	public String getHeader(String header) {
		return request.header(header);
	}

	public void close() {
	}

	public InputStream getResponseStream() throws IOException {
		return response.body().byteStream();
	}

	public static class Builder {

		/**
		 * Timeout presets in milliseconds, ranging from 10 to 45 seconds.
		 */
		public static final int TINY_TIMEOUT = 10000;
		public static final int SHORT_TIMEOUT = 20000;
		public static final int STANDARD_TIMEOUT = 30000;
		public static final int EXTENDED_TIMEOUT = 45000;
		private Request.Builder requestBuilder;
		/**
		 * Both timeouts default to 30 seconds unless overridden.
		 */
		private long connectTimeoutMs = STANDARD_TIMEOUT;
		private long readTimeoutMs = STANDARD_TIMEOUT;
		/**
		 * Added as application interceptors when build() runs.
		 */
		private List<Interceptor> interceptors = new ArrayList<>();

		public Builder() {
			requestBuilder = new Request.Builder();
		}

		public Builder url(String url) {
			requestBuilder.url(url);
			return this;
		}

		public Builder post(String content, MediaType mediaType) {
			RequestBody requestBody = RequestBody.create(mediaType, content);
			requestBuilder.post(requestBody);
			return this;
		}

		public Builder put(String content, MediaType mediaType) {
			RequestBody requestBody = RequestBody.create(mediaType, content);
			requestBuilder.put(requestBody);
			return this;
		}

		public Builder get() {
			requestBuilder.get();
			return this;
		}


		public Builder connectTimeout(long milliseconds) {
			connectTimeoutMs = milliseconds;
			return this;
		}

		public Builder readTimeout(long milliseconds) {
			readTimeoutMs = milliseconds;
			return this;
		}

		public Builder addHeader(String key, String value) {
			requestBuilder.addHeader(key, value);
			return this;
		}

		public Builder addInterceptor(Interceptor interceptor) {
			interceptors.add(interceptor);
			return this;
		}

		public AsOkHttpClient build() {
			AsOkHttpClient client = new AsOkHttpClient(requestBuilder.build());
			// A built client's interceptor list is read-only, so the client is rebuilt with the
			// interceptors and the timeouts of this Builder.
			OkHttpClient.Builder clientBuilder = client.getHttpClient().newBuilder()
					.connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
					.readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS);
			clientBuilder.interceptors().addAll(interceptors);
			client.httpClient = clientBuilder.build();
			return client;
		}
	}
}
