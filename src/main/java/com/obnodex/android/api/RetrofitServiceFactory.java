/*
 * Builds Retrofit clients for given base URLs. All of them share one 10 MiB on-disk HTTP cache in
 * the app cache directory and one interceptor made from the app name, both created once per
 * process. createService layers interceptors onto an OkHttpClient in this order: JSON headers plus
 * a 401 hook that requests an ID-token refresh and logs to Crashlytics, an optional caller
 * interceptor, the app-name interceptor, then a cache-control interceptor chosen by
 * respectCacheControl and maxStaleSecond. Clients built without a caller interceptor are memoised
 * in serviceCache, keyed by those three parameters. Every other overload funnels into the
 * four-argument createService and passes -1 and null when it has no cache settings of its own.
 */
package com.obnodex.android.api;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.obnodex.android.R;
import com.obnodex.android.api.interceptor.UserAgentInterceptor;
import com.obnodex.android.auth.AuthManager;
import com.obnodex.android.progressivesearch.model.pojo.SegmentTimeContainer;
import com.obnodex.android.utils.result.AuthResult;
import com.obnodex.core.AppPreferences;
import com.obnodex.core.NetworkUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

/**
 * Process-wide factory that builds one Retrofit per distinct (baseUrl, maxStaleSecond,
 * respectCacheControl) and returns that same instance on later calls with equal parameters and
 * no Interceptor argument.
 */
public class RetrofitServiceFactory {

  private static final long CACHE_SIZE = 10 * 1024 * 1024; //10 MiB
  /**
   * Created on the first getInstance call and kept for the life of the process. The Context it
   * receives is used only in the constructor, to get the cache directory and the app name string.
   */
  private static RetrofitServiceFactory instance;
  /**
   * The key holds only the three RestClientParams values. Calls that pass an Interceptor to
   * createService neither read nor fill this cache, so each gets a client with its interceptor.
   */
  private HashMap<RestClientParams, Retrofit> serviceCache = new HashMap<>();
  /**
   * One disk cache handed to every client this factory builds, so all of them read and write the
   * same stored responses.
   */
  private Cache httpCache;
  private UserAgentInterceptor appNameInterceptor;

  private RetrofitServiceFactory(Context context) {
    if (httpCache == null) {
      httpCache = new Cache(context.getCacheDir(), CACHE_SIZE);
    }
    appNameInterceptor = new UserAgentInterceptor(context.getString(R.string.app_name));
  }

  /**
   * Once the instance exists, the context passed on later calls is ignored.
   */
  public static RetrofitServiceFactory getInstance(Context context) {
    if (instance == null) {
      instance = new RetrofitServiceFactory(context);
    }
    return instance;
  }

  /**
   * A cache hit returns the earlier Retrofit unchanged, so its converter, timeouts and cache mode
   * are the ones from the first call with equal parameters. Interceptors run in the order they are
   * added below.
   */
  public Retrofit createService(String baseUrl,
      long maxStaleSecond,
      Boolean respectCacheControl,
      Interceptor extraInterceptor) {
    RestClientParams clientParams = new RestClientParams(baseUrl, maxStaleSecond, respectCacheControl);
    Retrofit retrofit = extraInterceptor == null ? serviceCache.get(clientParams) : null;
    if (retrofit != null) {
      return retrofit;
    }
    // Add a new retrofit instance.
    Retrofit.Builder adapter = new Retrofit.Builder();
    adapter.baseUrl(baseUrl);
    adapter.addConverterFactory(SegmentTimeContainer.Companion.createGsonConverter());
    OkHttpClient.Builder builder = new OkHttpClient.Builder()
          .readTimeout(60, TimeUnit.SECONDS)
          .connectTimeout(60, TimeUnit.SECONDS);
    // Application interceptor, so it runs first. The 401 response is still returned to the caller
    // as is: it only calls getIdToken with true, discards the result, and logs the URL, so the
    // failed call is not retried here.
    builder.addInterceptor((Interceptor.Chain chain) -> {
      Request original = chain.request();
      Request request = original.newBuilder()
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .build();
      Response response = chain.proceed(request);
      if (response.code() == 401) {
        AuthManager.Companion.getInstance().getIdToken(true,
            RetrofitServiceFactory::ignoreTokenRefreshResult);
        Crashlytics.logException(new RuntimeException("Server threw 401 for " + response.request().url().toString()));
      }
      return response;
    });
    // Added after the header interceptor, so the caller's interceptor already sees the JSON
    // headers.
    if(extraInterceptor != null) {
      builder.addInterceptor(extraInterceptor);
    }

    if (this.appNameInterceptor != null) {
        builder.addInterceptor(this.appNameInterceptor);
    }
    builder.cache(this.httpCache);
    // With true, the outgoing request's Cache-Control is rewritten so cached entries up to
    // maxStaleSecond old may be used. With false, each network response is marked max-age=0,
    // max-stale=0. With null and a positive maxStaleSecond, network responses are rewritten
    // according to connectivity. With null and maxStaleSecond of 0 or less (createService(baseUrl)
    // passes -1), no cache interceptor is added and server headers decide.
    if (respectCacheControl != null) {
      if (respectCacheControl) {
        builder.addInterceptor(createStaleCacheInterceptor(maxStaleSecond));
      } else {
        // Network interceptors only see responses that come from the network, so the rewritten
        // header is what gets stored in httpCache.
        builder.addNetworkInterceptor(createCacheInterceptor(maxStaleSecond, respectCacheControl));
      }
    } else if (maxStaleSecond > 0) {
      builder.addNetworkInterceptor(createCacheInterceptor(maxStaleSecond, null));
    }

    retrofit = adapter
          .client(builder.build())
          .build();

    // Only interceptor-free clients are stored, because the key ignores the interceptor; storing
    // these would give one caller's interceptor to others with equal parameters.
    if (extraInterceptor == null) {
      serviceCache.put(clientParams, retrofit);
    }

    return retrofit;
  }

  public Retrofit createService(String baseUrl,
      long maxStaleSecond,
      Boolean respectCacheControl) {
    return createService(baseUrl, maxStaleSecond, respectCacheControl, null);
  }

  private Interceptor createCacheInterceptor(long maxStaleSecond, Boolean respectCacheControl) {
    return chain -> {
      return applyConditionalCacheControl(respectCacheControl, maxStaleSecond, chain);
    };
  }

  private static Response applyConditionalCacheControl(Boolean respectCacheControl, long maxStaleSecond, Interceptor.Chain chain) throws IOException {
    Request original = chain.request();
    Response response = chain.proceed(original);
    String cacheControlValue;
    if (respectCacheControl != null) {
      if (respectCacheControl) {
        cacheControlValue = "public, max-stale=" + maxStaleSecond + ", max-age=" + maxStaleSecond;
      } else {
        cacheControlValue = "public, max-stale=0, max-age=0";
      }

    } else {
      // Connectivity is checked each time a response passes through, not when the client is built.
      boolean networkAvailable = NetworkUtils.isNetworkAvailable(AppPreferences.getContext());
      if (networkAvailable) {
        cacheControlValue = "public, max-stale=" + maxStaleSecond + ", max-age=" + maxStaleSecond;
      } else {
        cacheControlValue = "public, only-if-cached, max-stale=" + maxStaleSecond + ", max-age=" + maxStaleSecond;
      }
    }
    return response.newBuilder()
          .removeHeader("Pragma")
          .removeHeader("Cache-Control")
          .header("Cache-Control", cacheControlValue)
          .build();
  }

  private Interceptor createStaleCacheInterceptor(long maxStaleSecond) {
    return chain -> applyCacheControl(maxStaleSecond, chain);
  }

  /**
   * Rewrites the request rather than the response. As an application interceptor it runs before
   * OkHttp's cache lookup, so 60 gives "public, max-stale=60, max-age=60" and lets the cache
   * answer with entries up to 60 seconds stale.
   */
  private static Response applyCacheControl(long maxStaleSecond, Interceptor.Chain chain)
        throws IOException {
    Request request = chain.request();
    String cacheControlValue = "public, max-stale=" + maxStaleSecond + ", max-age=" + maxStaleSecond;
    request = request.newBuilder()
          .removeHeader("Pragma")
          .removeHeader("Cache-Control")
          .header("Cache-Control", cacheControlValue)
          .build();

    return chain.proceed(request);
  }

  public Retrofit createService(String baseUrl) {
    return createService(baseUrl,-1, null);
  }

  /**
   * Creates {@link Retrofit} supporting cache operations.
   *
   * @param baseUrl        Base URL for the API.
   * @param cacheSeconds   Cache stale TTL for network (Seconds).
   * @return {@link Retrofit}
   */
  public Retrofit createService(String baseUrl, int cacheSeconds) {
    // A positive cacheSeconds selects the connectivity-based response rewrite; 0 or less adds no
    // cache interceptor.
    return createService(baseUrl, cacheSeconds, null);
  }

  public Retrofit createService(String baseUrl, Interceptor interceptor) {
    // Never memoised, so each call builds a new client around the given interceptor.
    return createService(baseUrl, -1, null, interceptor);
  }

  // No-op callback for the token refresh triggered by a 401 response.
  private static Unit ignoreTokenRefreshResult(String idToken, AuthResult result) {
    // Returning null is accepted where a Java method implements a Kotlin function type returning
    // Unit.
    return null;
  }
}
