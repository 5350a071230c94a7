/*
 * Retrofit converter factory for the search-id endpoint. Response bodies are always parsed into
 * SearchIdData by SearchIdConverter. Request bodies are serialized with the given Gson through
 * RequestBodyConverter.
 */
package ru.cyvatix.core.search.search_id_data;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import com.google.gson.Gson;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import ru.cyvatix.core.search.RequestBodyConverter;

public class SearchIdDataGsonConverterFactory extends Converter.Factory {
	private Gson gson;

	public SearchIdDataGsonConverterFactory(Gson gson) {
		this.gson = gson;
	}

	public static SearchIdDataGsonConverterFactory create(Gson gson) {
		return new SearchIdDataGsonConverterFactory(gson);
	}

	@Override
	public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
		return new RequestBodyConverter<>(gson, type);
	}

	@Override
	public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
		// Type and annotations are not checked, so every response type this factory is asked about
		// gets SearchIdConverter.
		return new SearchIdConverter();
	}
}
