// Stand-in for the app's own user backends, which can't be had here: the flight history API
// (/api/v1/flight_histories: list, add, migrate, delete one, delete all), the user preferences
// sync (/api/v1/user_preferences/sync) and the welcome mail (/api/v1/users/send_welcome_mail).
// Every call needs "Authorization: Bearer <Firebase ID token>"; what a user stores is kept per
// user (the token's user) in memory, histories for 30 days.
package com.obnodex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.obnodex.stubserver.StubData.City;
import com.obnodex.stubserver.StubServer.BadRequest;
import com.obnodex.stubserver.StubServer.Reply;
import com.obnodex.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static com.obnodex.stubserver.StubServer.map;

final class UserService {

    private UserService() {
    }

    private static final long HISTORY_TTL_MILLIS = TimeUnit.DAYS.toMillis(30);
    private static final int MAX_HISTORIES = 50;

    private static final class StoredHistory {
        JsonObject history;
        long createdAt;
    }

    private static final Map<String, List<StoredHistory>> HISTORIES = new HashMap<>();
    private static final Map<String, JsonObject> PREFERENCES = new HashMap<>();

    static synchronized void clear() {
        HISTORIES.clear();
        PREFERENCES.clear();
    }

    static void register() {
        StubServer.route("GET", "/api/v1/flight_histories", (request, path) -> histories(request.user()));
        StubServer.route("POST", "/api/v1/flight_histories", (request, path) -> add(request));
        StubServer.route("DELETE", "/api/v1/flight_histories", (request, path) -> clear(request.user()));
        StubServer.route("POST", "/api/v1/flight_histories/migrate", (request, path) -> migrate(request));
        StubServer.route("DELETE", "/api/v1/flight_histories/([^/]+)", (request, path) -> delete(request.user(), path.group(1)));
        StubServer.route("POST", "/api/v1/user_preferences/sync", (request, path) -> syncPreferences(request));
        StubServer.route("POST", "/api/v1/users/send_welcome_mail", (request, path) -> welcomeMail(request.user()));
    }

    // -------------------------------------------------------------------------------------------
    // Flight histories

    private static synchronized List<StoredHistory> historiesOf(String user) {
        List<StoredHistory> histories = HISTORIES.computeIfAbsent(user, u -> new ArrayList<>());
        long now = System.currentTimeMillis();
        histories.removeIf(stored -> now - stored.createdAt > HISTORY_TTL_MILLIS);
        return histories;
    }

    private static synchronized Reply histories(String user) {
        List<Object> flightHistories = new ArrayList<>();
        Set<String> codes = new LinkedHashSet<>();
        for (StoredHistory stored : historiesOf(user)) {
            flightHistories.add(stored.history);
            JsonElement segments = stored.history.get("segments");
            if (segments != null && segments.isJsonArray()) {
                for (JsonElement segment : segments.getAsJsonArray()) {
                    codes.add(FlightSearchService.string(segment.getAsJsonObject(), "origin"));
                    codes.add(FlightSearchService.string(segment.getAsJsonObject(), "destination"));
                }
            }
        }
        List<Object> airports = new ArrayList<>();
        for (String code : codes) {
            City city = StubData.cityOf(code);
            if (city != null) {
                airports.add(map("iata", code, "city_name", city.name));
            }
        }
        return Reply.json(200, map("airports", airports, "flight_histories", flightHistories));
    }

    private static Reply add(Request request) {
        String user = request.user();
        store(user, request.jsonBody());
        return Reply.json(201, map("message", "Flight history created"));
    }

    private static Reply migrate(Request request) {
        String user = request.user();
        JsonElement histories = request.jsonBody().get("flight_histories");
        if (histories == null || !histories.isJsonArray()) {
            throw new BadRequest(400, "flight_histories is required");
        }
        JsonArray array = histories.getAsJsonArray();
        // Oldest first, so the newest ends on top.
        for (int i = array.size() - 1; i >= 0; i--) {
            store(user, array.get(i).getAsJsonObject());
        }
        return Reply.json(200, map("message", "Migrated " + array.size() + " flight histories"));
    }

    /** Stores a search on top of the user's list; the same search again replaces the older entry. */
    private static synchronized void store(String user, JsonObject history) {
        JsonElement segments = history.get("segments");
        if (segments == null || !segments.isJsonArray() || segments.getAsJsonArray().size() == 0) {
            throw new BadRequest(422, "A flight history needs segments");
        }
        for (JsonElement segment : segments.getAsJsonArray()) {
            if (!segment.isJsonObject() || FlightSearchService.string(segment.getAsJsonObject(), "origin").isEmpty()
                    || FlightSearchService.string(segment.getAsJsonObject(), "destination").isEmpty()) {
                throw new BadRequest(422, "Every segment needs an origin and a destination");
            }
        }
        String key = sameSearchKey(history);
        List<StoredHistory> histories = historiesOf(user);
        histories.removeIf(stored -> sameSearchKey(stored.history).equals(key));
        JsonObject copy = history.deepCopy();
        copy.addProperty("id", UUID.randomUUID().toString());
        StoredHistory stored = new StoredHistory();
        stored.history = copy;
        stored.createdAt = System.currentTimeMillis();
        histories.add(0, stored);
        while (histories.size() > MAX_HISTORIES) {
            histories.remove(histories.size() - 1);
        }
    }

    private static String sameSearchKey(JsonObject history) {
        JsonObject key = new JsonObject();
        for (String field : new String[]{"segments", "passengers", "trip_class"}) {
            if (history.has(field)) {
                key.add(field, history.get(field));
            }
        }
        return key.toString().toUpperCase(Locale.ROOT);
    }

    private static synchronized Reply delete(String user, String id) {
        Iterator<StoredHistory> iterator = historiesOf(user).iterator();
        while (iterator.hasNext()) {
            if (id.equals(FlightSearchService.string(iterator.next().history, "id"))) {
                iterator.remove();
                return Reply.json(200, map("message", "Flight history deleted"));
            }
        }
        return Reply.json(404, map("message", "No flight history " + id));
    }

    private static synchronized Reply clear(String user) {
        int count = historiesOf(user).size();
        HISTORIES.remove(user);
        return Reply.json(200, map("message", "Deleted " + count + " flight histories"));
    }

    // -------------------------------------------------------------------------------------------
    // Preferences and mail

    /**
     * Keeps the country and currency the app sends (both or neither) and the device; answers the
     * stored preferences. A user who never sent them gets the country of the device's locale and
     * that country's currency. Codes are upper-case (ISO 4217 / 3166), as the app sends them.
     */
    private static Reply syncPreferences(Request request) {
        String user = request.user();
        JsonObject body = request.jsonBody();
        synchronized (UserService.class) {
            JsonObject stored = PREFERENCES.computeIfAbsent(user, u -> new JsonObject());
            String country = FlightSearchService.string(body, "country_code");
            String currency = FlightSearchService.string(body, "currency_code");
            if (!country.isEmpty() && !currency.isEmpty()) {
                stored.addProperty("country_code", country.toUpperCase(Locale.ROOT));
                stored.addProperty("currency_code", currency.toUpperCase(Locale.ROOT));
            }
            if (body.has("device") && body.get("device").isJsonObject()) {
                stored.add("device", body.get("device"));
            }
            if (!stored.has("country_code")) {
                String guessed = countryOfDevice(stored.getAsJsonObject("device"));
                if (guessed != null) {
                    stored.addProperty("country_code", guessed);
                    stored.addProperty("currency_code", StubData.COUNTRIES.get(guessed).currency.toUpperCase(Locale.ROOT));
                }
            }
            stored.addProperty("last_synced_at", System.currentTimeMillis() / 1000);
            Map<String, Object> answer = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : stored.entrySet()) {
                answer.put(entry.getKey(), entry.getValue());
            }
            return Reply.json(200, answer);
        }
    }

    private static String countryOfDevice(JsonObject device) {
        if (device == null) {
            return null;
        }
        List<String> candidates = new ArrayList<>();
        candidates.add(FlightSearchService.string(device, "network_country_code"));
        for (String part : new String[]{"os", "app"}) {
            if (device.has(part) && device.get(part).isJsonObject()) {
                String languageCountry = FlightSearchService.string(device.getAsJsonObject(part), "language_country");
                int cut = Math.max(languageCountry.lastIndexOf('_'), languageCountry.lastIndexOf('-'));
                candidates.add(cut < 0 ? "" : languageCountry.substring(cut + 1));
            }
        }
        for (String candidate : candidates) {
            String code = candidate.toUpperCase(Locale.ROOT);
            if (StubData.COUNTRIES.containsKey(code)) {
                return code;
            }
        }
        return null;
    }

    private static Reply welcomeMail(String user) {
        // No mail is sent and the user argument is ignored: every caller gets the same 200 reply.
        return Reply.json(200, map("message", "Welcome mail sent"));
    }
}
