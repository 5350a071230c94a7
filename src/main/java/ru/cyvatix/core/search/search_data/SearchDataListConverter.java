/*
 * Retrofit response converter that reads the whole body as one string, hands it to a new
 * SearchDataParser and returns the parsed list.
 */
package ru.cyvatix.core.search.search_data;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import ru.cyvatix.core.http.exception.ParseException;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.parsing.SearchDataParser;

public class SearchDataListConverter implements Converter<ResponseBody, List<SearchData>> {
	@Override
	public List<SearchData> convert(ResponseBody value) throws IOException {
		SearchDataParser parser = new SearchDataParser();
		try {
			return parser.parseSearchDataJsonString(value.string());
		} catch (ParseException e) {
			// Wrapping ParseException in IOException lets it pass through convert's throws clause,
			// so Retrofit reports it as a failed call.
			throw new IOException(e);
		}
	}
}
