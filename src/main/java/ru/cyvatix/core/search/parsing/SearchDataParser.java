package ru.cyvatix.core.search.parsing;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.cyvatix.core.http.exception.ParseException;
import ru.cyvatix.core.search.object.GateData;
import ru.cyvatix.core.search.object.SearchData;

public class SearchDataParser {

    private final Gson gson = new Gson();

    /**
     * Reads a JSON array of result parts. Null entries are dropped, and gates without an id get
     * their key in gates_info as id. Malformed JSON or a body that is not an array gives
     * ParseException.
     */
    public List<SearchData> parseSearchDataJsonString(String json) throws ParseException {
        List<SearchData> parts;
        try {
            parts = gson.fromJson(json, new TypeToken<List<SearchData>>() {
            }.getType());
        } catch (JsonParseException e) {
            throw new ParseException(e);
        } catch (IllegalStateException e) {
            throw new ParseException(e);
        }
        if (parts == null) {
            throw new ParseException();
        }
        List<SearchData> result = new ArrayList<>();
        for (SearchData part : parts) {
            if (part == null) {
                continue;
            }
            if (part.getGatesInfo() != null) {
                for (Map.Entry<String, GateData> gate : part.getGatesInfo().entrySet()) {
                    if (gate.getValue() != null && gate.getValue().getId() == null) {
                        gate.getValue().setId(gate.getKey());
                    }
                }
            }
            result.add(part);
        }
        return result;
    }
}
