/*
 * Retrofit converter factory for the search-data endpoint. Every response body is turned into a
 * list of SearchData by SearchDataListConverter, whatever type Retrofit asks for. Request bodies
 * are serialized with the supplied Gson through RequestBodyConverter.
 */
package ru.cyvatix.core.search.search_data;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import com.google.gson.Gson;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import ru.cyvatix.core.search.RequestBodyConverter;

public class SearchDataGsonConverterFactory extends Converter.Factory {
	private Gson gson;

	public SearchDataGsonConverterFactory(Gson gson) {
		this.gson = gson;
	}

	public static SearchDataGsonConverterFactory create(Gson gson) {
		return new SearchDataGsonConverterFactory(gson);
	}

	@Override
	public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
		// The requested type and annotations are not checked, so when Retrofit consults this
		// factory for a response type it always gets the SearchData list converter.
		return new SearchDataListConverter();
	}

	@Override
	public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
		return new RequestBodyConverter<>(gson, type);
	}

}
