/*
 * Sends one flight search request over HTTP, turns error statuses into typed exceptions and
 * stream-parses the JSON reply into an OldSearchData. doSearch builds and sends the request, then
 * parseSearchData and readResponse walk the top-level fields with a JsonReader, hand each known
 * field to its own parser and finally run validateData to clean and enrich the tickets. The fields
 * searchParams, searchData and client are shared by all the parsers, so doSearch must run first
 * and an instance serves one search at a time. Errors carry a search id, taken from the parsed
 * data when present, otherwise scraped from the raw body.
 */
package ru.cyvatix.core.legacy.search;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;

import ru.cyvatix.core.http.AsOkHttpClient;
import ru.cyvatix.core.http.HttpUtils;
import ru.cyvatix.core.http.exception.ApiException;
import ru.cyvatix.core.http.exception.ConnectionException;
import ru.cyvatix.core.http.exception.NoResultsFoundException;
import ru.cyvatix.core.http.exception.ServerException;
import ru.cyvatix.core.http.exception.WrongSignatureException;
import ru.cyvatix.core.legacy.search.object.OldFlightData;
import ru.cyvatix.core.legacy.search.object.OldSearchData;
import ru.cyvatix.core.legacy.search.object.SearchParamsAttributesData;
import ru.cyvatix.core.legacy.search.object.TicketData;
import ru.cyvatix.core.legacy.search.params.OldSearchParams;
import ru.cyvatix.core.legacy.search.searching.OldSearchTicketsTask;
import com.obnodex.android.progressivesearch.model.DeviceInfoBuilder;
import ru.cyvatix.core.search.object.AirlineData;
import ru.cyvatix.core.search.object.AirportData;
import ru.cyvatix.core.search.object.GateData;
import ru.cyvatix.core.utils.CoreCyvatixUtils;
import ru.cyvatix.core.utils.CoreDefined;
import ru.cyvatix.core.utils.Log;

@Deprecated
public class OldSearchApi {

    /**
     * One Gson instance shared by all instances; it maps single JSON values or objects while the
     * JsonReader handles the overall layout.
     */
    private static Gson gson = new Gson();
    /**
     * Cache time in minutes, as the log in doSearch shows, used when search_cache_time is missing,
     * null or not an integer.
     */
    public static final int DEFAULT_SEARCH_CACHE_TIME = 15;
    public static final int DEFAULT_SEARCH_DURATION_SEC = 30;

    /**
     * Codes attached to ApiException to tell which response section failed; each parser passes its
     * own code.
     */
    public static final int SEARCH_ID_PARSING_EXCEPTION = 1001;
    public static final int TICKETS_PARSING_EXCEPTION = 1002;
    public static final int AIRLINES_PARSING_EXCEPTION = 1003;
    public static final int AIRPORTS_PARSING_EXCEPTION = 1004;
    public static final int GATES_PARSING_EXCEPTION = 1005;
    public static final int CURRENCY_RATES_PARSING_EXCEPTION = 1006;

    /**
     * Set by doSearch and read by parseTickets to learn whether a return date was requested.
     */
    private OldSearchParams searchParams;
    /**
     * Filled while parsing, so parsers that run later can use a search_id that was already read.
     */
    private OldSearchData searchData;
    /**
     * Kept as a field so closeConnection can close it and so every parser can read the status code
     * and raw body when building an exception.
     */
    private AsOkHttpClient client;

    /**
     * Does nothing when no search has built a client yet.
     */
    public void closeConnection() {
        if (client != null) {
            client.close();
        }
    }

    /**
     * Returns null when the client gives no response stream; otherwise returns parsed data or
     * throws.
     */
    public OldSearchData doSearch(OldSearchParams searchParams, Interceptor applicationInterceptor)
            throws ApiException, ConnectionException, WrongSignatureException, NoResultsFoundException, IOException, ServerException {
        this.searchParams = searchParams;
        String searchUrl = CoreDefined.getSearchUrl(searchParams.getContext());
        Log.d("apiDebug", "Search request: " + searchUrl);
        Log.d("apiDebug", " ... and params: " + searchParams.getUrlParams());
        AsOkHttpClient.Builder builder = new AsOkHttpClient.Builder()
                .addHeader("Accept-Language", searchParams.getLocale())
                .addHeader("Client-Device-Info", DeviceInfoBuilder.INSTANCE.getDeviceInfo(searchParams.getContext(), "search"))
                .addHeader("Accept", HttpUtils.getInfoHeaderValue(searchParams.getContext().getApplicationContext()))
                .connectTimeout(45000L)
                .readTimeout(45000L)
                .url(searchUrl)
                .post(String.valueOf(searchParams.getKeyValueParams()), AsOkHttpClient.WWW_FORM);
        if (applicationInterceptor != null) {
            builder.addInterceptor(applicationInterceptor);
        }
        client = builder.build();
        // The status code is recorded for OldSearchTicketsTask on both the success and the failure
        // path, so it always reflects the latest request.
        try {
            client.sendRequest();
            Log.d("api", "Search response status code: " + client.getStatusCode());
            OldSearchTicketsTask.setLastSearchStatusCode(String.valueOf(client.getStatusCode()));
        } catch (ApiException e) {
            Log.d("api", "Search response status code: " + client.getStatusCode());
            OldSearchTicketsTask.setLastSearchStatusCode(String.valueOf(client.getStatusCode()));
            // A 403 becomes WrongSignatureException, 400 or 404 NoResultsFoundException, and 500
            // or above ServerException; for example, 502 gives ServerException. Any other failing
            // status leaves this block and the code goes on to read the stream.
            if (client.getStatusCode() == 403) {
                throw new WrongSignatureException(extractSearchId(client.getResponseBodyString()), client.getStatusCode());
            } else if (client.getStatusCode() == 404 || client.getStatusCode() == 400) {
                throw new NoResultsFoundException(extractSearchId(client.getResponseBodyString()), client.getStatusCode());
            } else if (client.getStatusCode() >= 500) {
                throw new ServerException(extractSearchId(client.getResponseBodyString()), client.getStatusCode());
            }
        }
        InputStream stream = client.getResponseStream();
        if (stream == null) {
            return null;
        }

        // The status text set below replaces the numeric code recorded earlier.
        OldSearchData result = parseSearchData(stream);
        if (result == null) {
            OldSearchTicketsTask.setLastSearchStatusCode("unable to parse response");
        }
        if (result != null && (result.getTickets() == null || result.getTickets().size() == 0)) {
            OldSearchTicketsTask.setLastSearchStatusCode("no results found");
        }
        if (result != null) {
            Log.d("cache", "Search data cache time: " + result.getSearchCacheTime() + " min");
        }
        // Reached only when nothing was thrown; on any exception the client stays open until
        // closeConnection is called.
        client.close();
        return result;
    }

    // Pulls the search id out of a raw response body, or returns an empty string.
    private String extractSearchId(String responseString) {
        // Example: for the body {"search_id":"abc","x":1} the text after the 13-character key
        // prefix is abc","x":1}, which is cut at `",` to give abc.
        String searchId = "";
        if (responseString != null && !responseString.isEmpty()) {
            if (responseString.contains("\"search_id\":\"")) {
                // lastIndexOf means the last occurrence wins when the body holds several search
                // ids.
                searchId = responseString.substring(responseString.lastIndexOf("\"search_id\":\"") + 13);
                // The id is cut at the next `",`, or at the next quote when no other field
                // follows the value.
                searchId = searchId.substring(0, searchId.contains("\",") ? searchId.indexOf("\",") : Math.max(0, searchId.indexOf("\"")));
            } else if (responseString.contains("\"search_id\": \"")) {
                searchId = responseString.substring(responseString.lastIndexOf("\"search_id\": \"") + 14);
                searchId = searchId.substring(0, searchId.contains("\",") ? searchId.indexOf("\",") : Math.max(0, searchId.indexOf("\"")));
            }
        }
        return searchId;
    }

    private OldSearchData parseSearchData(InputStream stream) throws IOException, ApiException, NoResultsFoundException, ConnectionException {
        searchData = readResponse(stream);
        if (searchData == null) {
            // The exception carries an id scraped from the raw body, since no parsed id is
            // available here.
            throw new ApiException(extractSearchId(client.getResponseBodyString()), client.getStatusCode());
        }
        return searchData;
    }

    /**
     * Top-level fields may come in any order; unknown names are skipped whole. An empty or fully
     * rejected tickets array stops parsing at once with NoResultsFoundException.
     */
    private OldSearchData readResponse(InputStream stream) throws IOException, ApiException, NoResultsFoundException, ConnectionException {
        JsonReader reader = new JsonReader(new InputStreamReader(stream));
        // Assigned to the field before parsing so checkCurrencyRates can reuse a search_id that
        // appeared earlier in the body.
        searchData = new OldSearchData();
        reader.beginObject();
        List<TicketData> tickets;
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("params_attributes")) {
                searchData.setParamsAttributes(parseParamsAttributes(reader));
            } else if (name.equals("search_id")) {
                searchData.setSearchId(parseSearchId(reader));
            } else if (name.equals("search_cache_time")) {
                searchData.setSearchCacheTime(parseSearchCacheTime(reader));
            } else if (name.equals("tickets")) {
                tickets = parseTickets(reader);
                if (tickets == null || tickets.size() == 0) {
                    throw new NoResultsFoundException();
                }
                searchData.setTickets(tickets);
            } else if (name.equals("airlines")) {
                searchData.setAirlines(parseAirlines(reader));
            } else if (name.equals("airports")) {
                searchData.setAirports(parseAirports(reader));
            } else if (name.equals("gates_info")) {
                searchData.setGatesInfo(parseGates(reader));
            } else if (name.equals("currency_rates")) {
                searchData.setCurrencyRates(parseCurrencyRates(reader));
            } else {
                reader.skipValue();
            }
        }

        stream.close();
        reader.endObject();
        reader.close();

        // Cleaning runs only after every field is read, because it needs tickets, gates and rates
        // together.
        validateData();
        // Cleaning can drop every ticket, for example when all of them are priced only by unknown
        // gates, and that case fails here.
        if (searchData.getTickets().size() == 0) {
            throw new ApiException("Tickets is empty", searchData.getSearchId() == null ? extractSearchId(client.getResponseBodyString()) : searchData.getSearchId(), client.getStatusCode());
        }
        return searchData;
    }

    /**
     * Order matters: prices from unknown gates are removed before tickets with no prices are
     * dropped, so a ticket priced only by unknown gates is dropped, and prices are then computed
     * only for the tickets that remain.
     */
    private void validateData() throws ApiException, ConnectionException {
        if (searchData == null) return;
        checkGatesInfo();
        removeUnknownGates();
        removeTicketsWithoutPrices();
        updateTicketPrices();
        fillMissingAirports();
        fillMissingAirlines();
        setMainAirlines();
    }

    /**
     * Picks, for each ticket, the airline with the longest summed flight duration. Example: SU
     * 120, S7 60, SU 30 gives SU 150 against S7 60, so SU wins. With strict greater-than, a tie
     * keeps whichever airline HashMap iteration reaches first, and if every duration is 0 the main
     * airline stays an empty string.
     */
    private void setMainAirlines() {
        Map<String, Integer> durationByAirline = new HashMap<>();
        for (TicketData ticket : searchData.getTickets()) {
            // One map is reused and cleared per ticket, so durations never carry over between
            // tickets.
            durationByAirline.clear();
            for (OldFlightData flight : ticket.getAllFlights()) {
                if (durationByAirline.get(flight.getAirline()) != null) {
                    durationByAirline.put(flight.getAirline(), durationByAirline.get(flight.getAirline()) + flight.getDuration());
                } else {
                    durationByAirline.put(flight.getAirline(), flight.getDuration());
                }
            }
            int maxLength = 0;
            String maxAirline = "";
            for (String airline : durationByAirline.keySet()) {
                if (durationByAirline.get(airline) > maxLength) {
                    maxLength = durationByAirline.get(airline);
                    maxAirline = airline;
                }
            }
            ticket.setMainAirline(maxAirline);
        }
    }

    /**
     * Adds a null entry for each airline code used in flights but absent from the airlines
     * section, so every code in the tickets is a key in the map.
     */
    private void fillMissingAirlines() {
        for (TicketData ticket : searchData.getTickets()) {
            for (OldFlightData segmentData : ticket.getAllFlights()) {
                if (!searchData.getAirlines().keySet().contains(segmentData.getAirline())) {
                    searchData.getAirlines().put(segmentData.getAirline(), null);
                }
            }
        }
    }

    /**
     * Same for airports: each flight's origin and destination becomes a key, with a null value
     * when the airports section lacked it.
     */
    private void fillMissingAirports() {
        for (TicketData ticket : searchData.getTickets()) {
            for (OldFlightData segmentData : ticket.getAllFlights()) {
                if (!searchData.getAirports().keySet().contains(segmentData.getOrigin())) {
                    searchData.getAirports().put(segmentData.getOrigin(), null);
                }
                if (!searchData.getAirports().keySet().contains(segmentData.getDestination())) {
                    searchData.getAirports().put(segmentData.getDestination(), null);
                }
            }
        }
    }

    /**
     * parseGates drops gates that fail its checks, so tickets whose gates were all invalid or
     * absent end up failing here with GATES_PARSING_EXCEPTION.
     */
    private void checkGatesInfo() throws ApiException, ConnectionException {
        if (searchData.getTickets() != null && searchData.getTickets().size() != 0 && searchData.getGatesInfo().size() == 0) {
            throw new ApiException("Broken gates_info data", searchData.getSearchId() == null ? extractSearchId(client.getResponseBodyString()) : searchData.getSearchId(), client.getStatusCode(), GATES_PARSING_EXCEPTION);
        }
    }

    /**
     * Both totals start out equal, at the minimal price across the ticket's gates converted with
     * the currency rates; adding 0.0 makes the result a double.
     */
    private void updateTicketPrices() {
        for (TicketData ticket : searchData.getTickets()) {
            try {
                ticket.setTotal(0.0 + CoreCyvatixUtils.calculateMinimalPriceForTicket(ticket, searchData.getGatesInfo(), searchData.getCurrencyRates()));
                ticket.setTotalWithFilters(0.0 + CoreCyvatixUtils.calculateMinimalPriceForTicket(ticket, searchData.getGatesInfo(), searchData.getCurrencyRates()));
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gate ids are collected first and removed after the scan, since removing keys while iterating
     * the key set would throw ConcurrentModificationException.
     */
    private void removeUnknownGates() {
        for (TicketData ticket : searchData.getTickets()) {
            List<String> gatesToRemove = new ArrayList<>();
            for (String gateId : ticket.getNativePrices().keySet()) {
                if (searchData.getGateById(gateId) == null) {
                    gatesToRemove.add(gateId);
                }
            }
            for (String gateToRemove : gatesToRemove) {
                ticket.getNativePrices().remove(gateToRemove);
            }
        }
    }

    /**
     * Collected first and removed in one removeAll for the same reason: the list cannot change
     * while it is being iterated.
     */
    private void removeTicketsWithoutPrices() {
        List<TicketData> ticketsToRemove = new ArrayList<>();
        for (TicketData ticket : searchData.getTickets()) {
            if (ticket.getNativePrices().size() == 0) {
                ticketsToRemove.add(ticket);
            }
        }
        searchData.getTickets().removeAll(ticketsToRemove);
    }

    /**
     * Keys are lower-cased, so {"USD": 90.5} is stored as usd mapped to 90.5. A value that is not
     * a number token, such as null, an object or a boolean, makes nextDouble throw
     * IllegalStateException and is skipped.
     */
    private Map<String, Double> parseCurrencyRates(JsonReader reader) throws ApiException, IOException, ConnectionException {
        Map<String, Double> map = new HashMap<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            try {
                map.put(name.toLowerCase(), reader.nextDouble());
            } catch (IllegalStateException e) {
                reader.skipValue();
            }
        }
        reader.endObject();
        return checkCurrencyRates(map);
    }

    /**
     * An empty map, including one left empty because every value was skipped, fails with
     * CURRENCY_RATES_PARSING_EXCEPTION.
     */
    private Map<String, Double> checkCurrencyRates(Map<String, Double> map) throws ApiException, ConnectionException {
        if (map.size() == 0) {
            throw new ApiException("currency_rates are broken", (searchData != null && searchData.getSearchId() != null) ? searchData.getSearchId() : extractSearchId(client.getResponseBodyString()), client.getStatusCode(), CURRENCY_RATES_PARSING_EXCEPTION);
        }
        return map;
    }

    /**
     * A gate is kept only if it has an id, a non-empty label and a currency code of exactly three
     * characters; others are dropped without error.
     */
    private List<GateData> parseGates(JsonReader reader) throws ConnectionException, ApiException {
        try {
            reader.beginArray();
            List<GateData> gates = new ArrayList<>();
            while (reader.hasNext()) {
                GateData gate = gson.fromJson(reader, GateData.class);
                if (gate != null && gate.getId() != null && gate.getLabel() != null && gate.getLabel().length() != 0 && gate.getCurrencyCode() != null
                        && gate.getCurrencyCode().length() == 3) {
                    gates.add(gate);
                }
            }
            reader.endArray();

            return gates;
        } catch (IOException e) {
            // A read failure on the stream becomes ApiException with GATES_PARSING_EXCEPTION.
            throw new ApiException(extractSearchId(client.getResponseBodyString()), client.getStatusCode(), GATES_PARSING_EXCEPTION);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, AirportData> parseAirports(JsonReader reader) throws ApiException, ConnectionException {
        try {
            Map<String, AirportData> airports = new HashMap<>();
            reader.beginObject();
            while (reader.hasNext()) {
                String iataCode = reader.nextName();
                if (iataCode == null || iataCode.length() != 3) {
                    reader.skipValue();
                    continue;
                }
                AirportData airport = gson.fromJson(reader, AirportData.class);
                if (airport != null) {
                    airports.put(iataCode, airport);
                }
            }
            reader.endObject();
            return airports;
        } catch (IOException e) {
            throw new ApiException(extractSearchId(client.getResponseBodyString()), client.getStatusCode(), AIRPORTS_PARSING_EXCEPTION);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, AirlineData> parseAirlines(JsonReader reader) throws ConnectionException, ApiException {
        try {
            Map<String, AirlineData> map = new HashMap<>();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name == null || name.length() != 2) {
                    reader.skipValue();
                    continue;
                }
                AirlineData airline = gson.fromJson(reader, AirlineData.class);
                if (airline != null) {
                    map.put(name, airline);
                }
            }
            reader.endObject();

            return map;
        } catch (IOException e) {
            throw new ApiException(extractSearchId(client.getResponseBodyString()), client.getStatusCode(), AIRLINES_PARSING_EXCEPTION);
        }
    }

    private List<TicketData> parseTickets(JsonReader reader) throws ApiException, ConnectionException {
        try {
            List<TicketData> tickets = new ArrayList<>();
            reader.beginArray();
            while (reader.hasNext()) {
                try {
                    // Reading a full JsonElement first consumes the whole ticket from the stream
                    // before it is mapped.
                    TicketData ticket = gson.fromJson(gson.getAdapter(JsonElement.class).read(reader), TicketData.class);
                    // Depends on doSearch having set searchParams; isCorrect is told whether a
                    // return trip is expected, and tickets it rejects are dropped without error.
                    boolean isReturnPresent = searchParams.getReturnDate() != null;
                    if (ticket != null && ticket.isCorrect(isReturnPresent)) {
                        tickets.add(ticket);
                    }
                } catch (JsonSyntaxException e) {
                    // The whole ticket object was already read, so the loop moves on to the next one.
                }
            }
            reader.endArray();
            return tickets;
        } catch (IOException e) {
            throw new ApiException(extractSearchId(client.getResponseBodyString()), client.getStatusCode(), TICKETS_PARSING_EXCEPTION);
        }
    }

    /**
     * A malformed or null search_id is fatal, and the exception carries an empty id because no id
     * could be read.
     */
    private String parseSearchId(JsonReader reader) throws ApiException, ConnectionException {
        String s;
        try {
            s = gson.fromJson(reader, String.class);
        } catch (JsonSyntaxException e) {
            throw new ApiException("Broken search_id", "", client.getStatusCode(), SEARCH_ID_PARSING_EXCEPTION);
        }
        if (s == null) {
            throw new ApiException("Broken search_id", "", client.getStatusCode(), SEARCH_ID_PARSING_EXCEPTION);
        }
        return s;
    }

    /**
     * A missing or unparseable value falls back to DEFAULT_SEARCH_CACHE_TIME; an IOException while
     * skipping the bad value is also ignored.
     */
    private Integer parseSearchCacheTime(JsonReader reader) {
        Integer time = null;
        try {
            time = gson.fromJson(reader, Integer.class);
        } catch (JsonSyntaxException ignored) {
            try {
                reader.skipValue();
            } catch (IOException e) {
            }
        }
        return (time == null) ? DEFAULT_SEARCH_CACHE_TIME : time;
    }

    /**
     * Unlike parseSearchCacheTime, there is no fallback here, so Gson's runtime exceptions
     * propagate to the caller.
     */
    private SearchParamsAttributesData parseParamsAttributes(JsonReader reader) {
        return gson.fromJson(reader, SearchParamsAttributesData.class);
    }

}
