/*
 * Retrofit response converter that reads the body as a string and parses it into a single
 * SearchIdData with a new SearchIdDataParser.
 */
package ru.cyvatix.core.search.search_id_data;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import ru.cyvatix.core.http.exception.ParseException;
import ru.cyvatix.core.search.object.SearchIdData;
import ru.cyvatix.core.search.parsing.SearchIdDataParser;

public class SearchIdConverter implements Converter<ResponseBody, SearchIdData> {
	@Override
	public SearchIdData convert(ResponseBody value) throws IOException {
		SearchIdDataParser parser = new SearchIdDataParser();
		try {
			return parser.parseSearchIdDataJsonString(value.string());
		} catch (ParseException e) {
			// ParseException is rethrown as IOException because convert may only throw
			// IOException, and Retrofit then treats it as a call failure.
			throw new IOException(e);
		}
	}
}
