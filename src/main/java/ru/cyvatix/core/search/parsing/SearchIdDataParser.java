package ru.cyvatix.core.search.parsing;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import ru.cyvatix.core.http.exception.ParseException;
import ru.cyvatix.core.search.object.SearchIdData;

public class SearchIdDataParser {

    private final Gson gson = new Gson();

    /**
     * Reads the search start answer. Malformed JSON, an empty body or an answer without currency
     * rates gives ParseException, since result prices cannot be converted without the rates.
     */
    public SearchIdData parseSearchIdDataJsonString(String json) throws ParseException {
        SearchIdData data;
        try {
            data = gson.fromJson(json, SearchIdData.class);
        } catch (JsonParseException e) {
            throw new ParseException(e);
        } catch (IllegalStateException e) {
            throw new ParseException(e);
        }
        if (data == null || data.getCurrencyRates() == null) {
            throw new ParseException();
        }
        return data;
    }
}
