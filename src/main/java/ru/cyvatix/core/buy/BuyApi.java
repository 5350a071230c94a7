package ru.cyvatix.core.buy;

import android.content.Context;

import okhttp3.OkHttpClient;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Retrofit;

import ru.cyvatix.core.HeadersInterceptor;
import ru.cyvatix.core.http.HttpUtils;
import ru.cyvatix.core.search.DeviceInfoHeaderBuilder;

/**
 * Each call builds a new interceptor and client, so the headers reflect the given context at that
 * moment.
 */
public class BuyApi {

	public static BuyService getService(Context context, String buyHost) {
		HeadersInterceptor headersInterceptor = new HeadersInterceptor();
		headersInterceptor.addHeader("Accept", HttpUtils.getInfoHeaderValue(context));
		headersInterceptor.addHeader("Client-Device-Info", DeviceInfoHeaderBuilder.getDeviceInfo(context, "click"));

		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.b(headersInterceptor);

		OkHttpClient client = builder.a();

		Retrofit.Builder serviceBuilder = new Retrofit.Builder()
				.a(client)
				.baseUrl("https://" + buyHost)
				.addConverterFactory(GsonConverterFactory.create());

		return serviceBuilder.a().create(BuyService.class);
	}
}
