/*
 * Builds a Retrofit client for the buy endpoints. Each call creates a fresh OkHttp client carrying
 * Accept and Client-Device-Info headers, binds it to the given base URL, and parses JSON with
 * Gson.
 */
package ru.cyvatix.core.buy;

import android.content.Context;

import okhttp3.OkHttpClient;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Retrofit;

import ru.cyvatix.core.HeadersInterceptor;
import ru.cyvatix.core.http.HttpUtils;
import com.obnodex.android.progressivesearch.model.DeviceInfoBuilder;

public class BuyApi {

	public static BuyService getService(Context context, String buyHost) {
		HeadersInterceptor headersInterceptor = new HeadersInterceptor();
		headersInterceptor.addHeader("Accept", HttpUtils.getInfoHeaderValue(context));
		headersInterceptor.addHeader("Client-Device-Info", DeviceInfoBuilder.INSTANCE.getDeviceInfo(context, "click"));

		// The headers go in as a network interceptor, so OkHttp applies them to every request
		// actually sent over the wire, including redirect follow-ups.
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.addNetworkInterceptor(headersInterceptor);

		OkHttpClient client = builder.build();

		Retrofit.Builder serviceBuilder = new Retrofit.Builder()
				.client(client)
				// buyHost is the backend base URL from the settings, scheme included.
				.baseUrl(buyHost)
				.addConverterFactory(GsonConverterFactory.create());

		return serviceBuilder.build().create(BuyService.class);
	}
}
