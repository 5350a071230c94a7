// Stand-in for the flight meta-search backends, which can't be had here: the progressive search
// API (POST adaptors/chains/..., GET searches_results_united, GET searches/<id>/order_urls/<url>.json),
// the legacy search SDK's API (POST searches?uuid=, GET searches_results?uuid=, buy at
// /searches/<id>/order_urls/<url>.json), the places autocomplete (/places2), the searching
// providers list, the price calendar and the agencies' booking pages. Flights are built for the asked route, dates, cabin and passengers from
// StubData (airlines fly from their hubs and home countries), priced from distance, date and
// cabin, and sold by agencies that answer over two polls. Search requests must carry the
// signature the app computes (MD5 of the api_token setting and the sorted request values).
package com.obnodex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import com.obnodex.stubserver.StubData.Airline;
import com.obnodex.stubserver.StubData.Airport;
import com.obnodex.stubserver.StubData.City;
import com.obnodex.stubserver.StubData.Gate;
import com.obnodex.stubserver.StubServer.BadRequest;
import com.obnodex.stubserver.StubServer.Reply;
import com.obnodex.stubserver.StubServer.Request;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Month;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import static com.obnodex.stubserver.StubServer.map;

final class FlightSearchService {

    private FlightSearchService() {
    }

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static final Pattern MARKER = Pattern.compile(".*mobile_app_[0-9a-f]{32}.*");
    private static final int MAX_OPTIONS = 8;
    private static final int MAX_PROPOSALS = 16;
    private static final AtomicLong URL_IDS = new AtomicLong(100_000);

    /** The searches started, newest last; the oldest are dropped beyond 200. */
    private static final Map<String, Search> SEARCHES = Collections.synchronizedMap(new LinkedHashMap<String, Search>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Search> eldest) {
            return size() > 200;
        }
    });

    static void clear() {
        SEARCHES.clear();
    }

    static void register() {
        StubServer.route("POST", "(?:/.*)?/adaptors/chains/(?:jetradar_mobile_rt_search_native_format|mobile_rt_search_native_format)",
                (request, path) -> startProgressive(request));
        StubServer.route("GET", "(?:/.*)?/searches_results_united", (request, path) -> poll(request.required("uuid"), false));
        StubServer.route("POST", "(?:/.*)?/searches", (request, path) -> startLegacy(request));
        StubServer.route("GET", "(?:/.*)?/searches_results", (request, path) -> poll(request.required("uuid"), true));
        StubServer.route("GET", "(?:/.*)?/searches/([^/]+)/order_urls/([^/]+)\\.json",
                (request, path) -> buy(request, path.group(1), path.group(2)));
        StubServer.route("GET", "/partner/book", (request, path) -> bookingPage(request));
        StubServer.route("GET", "(?:/.*)?/gate_info_for_progressive_searches", (request, path) -> searchingProviders(request));
        StubServer.route("GET", "(?:/.*)?/calendar", (request, path) -> priceCalendar(request));
        StubServer.route("GET", "/places2", (request, path) -> places(request));
    }

    // -------------------------------------------------------------------------------------------
    // Places autocomplete

    /**
     * Cities and airports whose name, code or country starts with the term: an exact code first,
     * then the biggest cities, each followed by its airports; at most "max" of the asked types.
     */
    private static Reply places(Request request) {
        if (request.param("term") == null) {
            throw new BadRequest(400, "Missing parameter term");
        }
        String term = request.param("term").trim();
        int max = request.intParam("max", 7);
        List<String> types = java.util.Arrays.asList(request.param("types", "city,airport").split(","));
        List<City> cities = new ArrayList<>(StubData.CITIES.values());
        cities.sort(Comparator.comparingInt((City c) -> -c.population));
        List<Map<String, Object>> exact = new ArrayList<>();
        List<Map<String, Object>> found = new ArrayList<>();
        if (!term.isEmpty()) {
            for (City city : cities) {
                boolean cityMatches = StubData.matches(city.name, term) || StubData.matches(city.country.name, term)
                        || city.code.equalsIgnoreCase(term);
                if (cityMatches && types.contains("city")) {
                    (city.code.equalsIgnoreCase(term) ? exact : found).add(placeJson("city", city.code, city.name, city,
                            city.lat, city.lon, city.airports.get(0).name));
                }
                for (Airport airport : city.airports) {
                    boolean airportMatches = airport.code.equalsIgnoreCase(term) || StubData.matches(airport.name, term);
                    if ((airportMatches || cityMatches && city.airports.size() > 1) && types.contains("airport")) {
                        (airport.code.equalsIgnoreCase(term) ? exact : found).add(placeJson("airport", airport.code,
                                airport.name, city, airport.lat, airport.lon, airport.name));
                    }
                }
            }
        }
        exact.addAll(found);
        return Reply.json(200, exact.subList(0, Math.min(Math.max(0, max), exact.size())));
    }

    private static Map<String, Object> placeJson(String type, String code, String name, City city, double lat, double lon,
                                                 String mainAirportName) {
        return map("type", type, "code", code, "name", name, "city_code", city.code, "city_name", city.name,
                "country_code", city.country.code, "country_name", city.country.name,
                "coordinates", map("lat", lat, "lon", lon), "main_airport_name", mainAirportName);
    }

    // -------------------------------------------------------------------------------------------
    // Flights

    static final class Leg {
        Airline airline;
        Airport from, to;
        String number;
        ZonedDateTime departure, arrival;
        int duration, delay;
    }

    /** One way from a search segment's origin to its destination: one flight or two. */
    static final class Option {
        Airline carrier;
        final List<Leg> legs = new ArrayList<>();
        double rubPerAdult;

        int stops() {
            return legs.size() - 1;
        }

        int minutes() {
            return (int) ChronoUnit.MINUTES.between(legs.get(0).departure, legs.get(legs.size() - 1).arrival);
        }
    }

    /** A whole itinerary (one option per search segment) and its price for all passengers. */
    static final class Itinerary {
        final List<Option> options = new ArrayList<>();
        String sign;
        Airline carrier;
        double rub;
    }

    /** The flights between two codes on a day, cheapest first; none for unknown codes or past days. */
    static List<Option> options(String originCode, String destinationCode, LocalDate date) {
        List<Airport> origins = StubData.airportsOf(originCode);
        List<Airport> destinations = StubData.airportsOf(destinationCode);
        LocalDate today = LocalDate.now();
        if (origins.isEmpty() || destinations.isEmpty() || origins.get(0).city == destinations.get(0).city
                || date.isBefore(today) || date.isAfter(today.plusDays(365))) {
            return Collections.emptyList();
        }
        List<Option> options = new ArrayList<>();
        for (Airline airline : StubData.AIRLINES.values()) {
            Airport from = pick(origins, airline);
            Airport to = pick(destinations, airline);
            if (canFly(airline, from, to)) {
                int departures = StubData.distanceKm(from, to) < 3000 ? 1 + StubData.hash(airline.code, from.code, to.code) % 2 : 1;
                for (int k = 0; k < departures; k++) {
                    Option option = new Option();
                    option.carrier = airline;
                    option.legs.add(leg(airline, from, to, firstDeparture(airline, from, to, date, k), 0));
                    options.add(option);
                }
            }
            if (airline.lowcost()) {
                continue;
            }
            for (String hubCode : airline.hubs) {
                Airport hub = StubData.AIRPORTS.get(hubCode);
                if (hub == null || hub.city == from.city || hub.city == to.city) {
                    continue;
                }
                double direct = StubData.distanceKm(from, to);
                double via = StubData.distanceKm(from, hub) + StubData.distanceKm(hub, to);
                if (via > direct * (direct < 1500 ? 1.8 : 1.45) || !canFly(airline, from, hub) || !canFly(airline, hub, to)) {
                    continue;
                }
                Option option = new Option();
                option.carrier = airline;
                Leg first = leg(airline, from, hub, firstDeparture(airline, from, to, date, 7), 0);
                int layover = 55 + StubData.hash(airline.code, hubCode, to.code, date) % 240;
                Leg second = leg(airline, hub, to, first.arrival.plusMinutes(layover).withZoneSameInstant(hub.city.zone), layover);
                option.legs.add(first);
                option.legs.add(second);
                options.add(option);
            }
        }
        for (Option option : options) {
            option.rubPerAdult = price(option, date);
        }
        options.sort(Comparator.comparingDouble(o -> o.rubPerAdult));
        return options.size() > MAX_OPTIONS ? new ArrayList<>(options.subList(0, MAX_OPTIONS)) : options;
    }

    /** The airport of a city an airline uses: its hub there, else one of the city's airports. */
    private static Airport pick(List<Airport> airports, Airline airline) {
        for (Airport airport : airports) {
            if (airline.hubs.contains(airport.code)) {
                return airport;
            }
        }
        return airports.get(StubData.hash(airline.code, airports.get(0).city.code) % airports.size());
    }

    /**
     * Airlines fly out of their hubs (long haul to most big cities) and, short and medium haul, out
     * of their home country; low-cost airlines only to and from their home country, up to 3500 km.
     */
    static boolean canFly(Airline airline, Airport from, Airport to) {
        double km = StubData.distanceKm(from, to);
        if (km < 150) {
            return false;
        }
        boolean home = from.city.country == airline.country || to.city.country == airline.country;
        if (airline.lowcost()) {
            return home && km <= 3500;
        }
        if (airline.hubs.contains(from.code) || airline.hubs.contains(to.code)) {
            City other = airline.hubs.contains(from.code) ? to.city : from.city;
            // long haul only to big cities, and not to all of them
            boolean served = km <= 3000 || other.country == airline.country
                    || other.population >= 2500 && StubData.hash(airline.code, other.code) % 4 != 0;
            return served && km <= (airline.kind == 'P' ? 16000 : 13500);
        }
        return home && km <= 3000;
    }

    /** The day's first flight of an airline between two airports, under the given number. */
    static Leg scheduledLeg(Airline airline, Airport from, Airport to, LocalDate date, String number) {
        Leg leg = leg(airline, from, to, firstDeparture(airline, from, to, date, 0), 0);
        leg.number = number;
        return leg;
    }

    private static ZonedDateTime firstDeparture(Airline airline, Airport from, Airport to, LocalDate date, int k) {
        int h = StubData.hash(airline.code, from.code, to.code, date, k);
        int hour = 6 + h % 17;
        int minute = 5 * ((h / 17) % 12);
        return ZonedDateTime.of(date.atTime(hour, minute), from.city.zone);
    }

    private static Leg leg(Airline airline, Airport from, Airport to, ZonedDateTime departure, int delay) {
        Leg leg = new Leg();
        leg.airline = airline;
        leg.from = from;
        leg.to = to;
        leg.number = String.valueOf(100 + StubData.hash(airline.code, from.code, to.code) % 2800);
        leg.duration = (int) Math.round(StubData.distanceKm(from, to) / 800.0 * 60 + 30);
        leg.departure = departure;
        leg.arrival = departure.plusMinutes(leg.duration).withZoneSameInstant(to.city.zone);
        leg.delay = delay;
        return leg;
    }

    /** Roubles for one adult in economy: distance, airline, connection, how soon, which day. */
    private static double price(Option option, LocalDate date) {
        double rub = 0;
        for (Leg leg : option.legs) {
            rub += 1500 + 3.4 * StubData.distanceKm(leg.from, leg.to);
        }
        if (option.legs.size() > 1) {
            rub *= 0.82;
        }
        rub *= option.carrier.kind == 'L' ? 0.68 : option.carrier.kind == 'P' ? 1.2 : 1.0;
        long days = ChronoUnit.DAYS.between(LocalDate.now(), date);
        rub *= days < 3 ? 1.55 : days < 7 ? 1.3 : days < 14 ? 1.12 : days < 30 ? 1.0 : days < 60 ? 0.93 : 0.97;
        DayOfWeek day = date.getDayOfWeek();
        rub *= day == DayOfWeek.FRIDAY || day == DayOfWeek.SUNDAY ? 1.08
                : day == DayOfWeek.TUESDAY || day == DayOfWeek.WEDNESDAY ? 0.94 : 1.0;
        Month month = date.getMonth();
        rub *= month == Month.JUNE || month == Month.JULY || month == Month.AUGUST || month == Month.DECEMBER ? 1.12
                : month == Month.JANUARY || month == Month.FEBRUARY || month == Month.NOVEMBER ? 0.91 : 1.0;
        int hour = option.legs.get(0).departure.getHour();
        rub *= hour < 8 ? 0.94 : hour >= 20 ? 0.97 : hour >= 17 ? 1.06 : 1.0;
        Leg first = option.legs.get(0);
        rub *= 0.95 + (StubData.hash(option.carrier.code, first.from.code, first.to.code, date, first.departure.getHour()) % 11) / 100.0;
        return rub;
    }

    static final class Query {
        final List<String[]> segments = new ArrayList<>(); // origin, destination, date
        int adults, children, infants;
        String tripClass = "Y";
    }

    /** The itineraries of a search, cheapest first. */
    static List<Itinerary> itineraries(Query query) {
        List<List<Option>> perSegment = new ArrayList<>();
        for (String[] segment : query.segments) {
            List<Option> options = options(segment[0], segment[1], LocalDate.parse(segment[2], DATE));
            if (options.isEmpty()) {
                return Collections.emptyList();
            }
            perSegment.add(options);
        }
        double cabin = "C".equals(query.tripClass) ? 3.2 : "F".equals(query.tripClass) ? 5.5 : "W".equals(query.tripClass) ? 1.7 : 1.0;
        double passengers = query.adults + 0.75 * query.children + 0.1 * query.infants;
        Map<String, Itinerary> bySign = new LinkedHashMap<>();
        for (Option first : perSegment.get(0)) {
            for (int variant = 0; variant < 2; variant++) {
                Itinerary itinerary = new Itinerary();
                itinerary.carrier = first.carrier;
                itinerary.options.add(first);
                for (int s = 1; s < perSegment.size(); s++) {
                    List<Option> same = new ArrayList<>();
                    for (Option option : perSegment.get(s)) {
                        if (option.carrier == first.carrier) {
                            same.add(option);
                        }
                    }
                    List<Option> choice = same.isEmpty() ? perSegment.get(s) : same;
                    itinerary.options.add(choice.get(Math.min(variant, choice.size() - 1)));
                }
                double perAdult = 0;
                boolean oneCarrier = true;
                StringBuilder key = new StringBuilder();
                for (Option option : itinerary.options) {
                    perAdult += option.rubPerAdult;
                    oneCarrier &= option.carrier == first.carrier;
                    for (Leg leg : option.legs) {
                        key.append(leg.airline.code).append(leg.number).append(leg.departure.toLocalDateTime()).append(';');
                    }
                }
                if (oneCarrier && itinerary.options.size() > 1) {
                    perAdult *= 0.95;
                }
                itinerary.rub = perAdult * cabin * passengers;
                itinerary.sign = StubData.md5Hex(key.toString() + query.tripClass);
                bySign.putIfAbsent(itinerary.sign, itinerary);
                if (perSegment.size() == 1) {
                    break;
                }
            }
        }
        List<Itinerary> result = new ArrayList<>(bySign.values());
        result.sort(Comparator.comparingDouble(i -> i.rub));
        return result.size() > MAX_PROPOSALS ? new ArrayList<>(result.subList(0, MAX_PROPOSALS)) : result;
    }

    // -------------------------------------------------------------------------------------------
    // Searches

    /** What a buy link leads to. */
    static final class Sale {
        Gate gate;
        Itinerary itinerary;
        long unifiedPrice;
        double price;
    }

    static final class Search {
        String id;
        boolean legacy;
        Query query;
        String marker;
        final List<List<Object>> batches = new ArrayList<>();
        int polls;
        final Map<Long, Sale> sales = new LinkedHashMap<>();
    }

    private static Reply startProgressive(Request request) {
        JsonObject body = request.jsonBody();
        String signature = string(body, "signature");
        if (signature.isEmpty() || !signature.equals(expectedSignature(body, "signature"))) {
            // The app takes an answer without search_id for a wrong signature.
            return Reply.json(200, map("error", "Wrong signature"));
        }
        Search search = newSearch(UUID.randomUUID().toString().replace("-", ""), false, body);
        return Reply.json(200, map("search_id", search.id, "currency_rates", StubData.CURRENCY_RATES,
                "marker", search.marker, "segments", body.get("segments"), "open_jaw", isOpenJaw(search.query)));
    }

    private static Reply startLegacy(Request request) {
        String uuid = request.required("uuid");
        JsonObject body = request.jsonBody();
        String signature = string(body, "signature");
        if (signature.isEmpty() || !signature.equals(expectedSignature(body, "signature", "marker"))) {
            return Reply.error(403, "Wrong signature");
        }
        Search search = newSearch(uuid, true, body);
        return Reply.json(200, map("search_id", search.id, "currency_rates", StubData.CURRENCY_RATES));
    }

    /**
     * The signature the app computes: MD5 (lowercase hex) of the api_token setting followed by
     * ":" and each value of the request, taken with keys sorted at every level (array items in
     * their order), numbers and booleans as text, empty strings and the left-out keys skipped.
     */
    static String expectedSignature(JsonObject body, String... leftOut) {
        JsonObject copy = body.deepCopy();
        for (String key : leftOut) {
            copy.remove(key);
        }
        StringBuilder text = new StringBuilder(StubServer.config("api_token"));
        for (String value : values(copy)) {
            text.append(':').append(value);
        }
        return StubData.md5Hex(text.toString());
    }

    private static List<String> values(JsonElement element) {
        List<String> values = new ArrayList<>();
        if (element == null || element.isJsonNull()) {
            return values;
        }
        if (element.isJsonObject()) {
            for (String key : new java.util.TreeSet<>(element.getAsJsonObject().keySet())) {
                values.addAll(values(element.getAsJsonObject().get(key)));
            }
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                values.addAll(values(item));
            }
        } else {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            String value = primitive.getAsString();
            if (!(primitive.isString() && value.isEmpty())) {
                values.add(value);
            }
        }
        return values;
    }

    private static Search newSearch(String id, boolean legacy, JsonObject body) {
        Search search = new Search();
        search.id = id;
        search.legacy = legacy;
        search.query = query(body);
        search.marker = string(body, "marker");
        List<Itinerary> itineraries = itineraries(search.query);
        Set<String> countries = new LinkedHashSet<>();
        for (String[] segment : search.query.segments) {
            for (String code : new String[]{segment[0], segment[1]}) {
                City city = StubData.cityOf(code);
                if (city != null) {
                    countries.add(city.country.code);
                }
            }
        }
        // Each agency answers with the itineraries it sells, at its own price and currency.
        List<Gate> eligible = new ArrayList<>();
        for (Gate gate : StubData.GATES.values()) {
            if (gate.countries.isEmpty() || !Collections.disjoint(gate.countries, countries)) {
                eligible.add(gate);
            }
        }
        Map<Itinerary, Set<Gate>> sellers = new LinkedHashMap<>();
        for (Itinerary itinerary : itineraries) {
            sellers.put(itinerary, sellers(itinerary, eligible));
        }
        List<Object> fast = new ArrayList<>();
        List<Object> slow = new ArrayList<>();
        for (Gate gate : eligible) {
            List<Object> proposals = new ArrayList<>();
            Map<String, Object> airlines = new LinkedHashMap<>();
            Map<String, Object> airports = new LinkedHashMap<>();
            for (Itinerary itinerary : itineraries) {
                if (!sellers.get(itinerary).contains(gate)) {
                    continue;
                }
                Sale sale = new Sale();
                sale.gate = gate;
                sale.itinerary = itinerary;
                sale.unifiedPrice = Math.round(itinerary.rub * (0.96 + StubData.hash(gate.id, itinerary.sign, "markup") % 14 / 100.0));
                sale.price = Math.round(sale.unifiedPrice / StubData.rate(gate.currency) * 100) / 100.0;
                long url = URL_IDS.incrementAndGet();
                search.sales.put(url, sale);
                proposals.add(proposalJson(itinerary, gate, sale, url));
                for (Option option : itinerary.options) {
                    for (Leg leg : option.legs) {
                        airlines.put(leg.airline.code, airlineJson(leg.airline));
                        airports.put(leg.from.code, airportJson(leg.from.name, leg.from.city));
                        airports.put(leg.to.code, airportJson(leg.to.name, leg.to.city));
                    }
                }
            }
            if (proposals.isEmpty()) {
                continue;
            }
            for (String[] segment : search.query.segments) {
                for (String code : new String[]{segment[0], segment[1]}) {
                    City city = StubData.cityOf(code);
                    airports.putIfAbsent(code, airportJson(city.name, city));
                }
            }
            Map<String, Object> part = map("search_id", search.id,
                    "gates_info", map(gate.id, gateJson(gate)),
                    "proposals", proposals, "airlines", airlines, "airports", airports,
                    "segments", segmentsJson(search.query));
            (gate.speed == 1 ? fast : slow).add(part);
        }
        if (!fast.isEmpty()) {
            search.batches.add(fast);
        }
        if (legacy) {
            slow.add(map("search_id", search.id, "status", "ready_to_display"));
        }
        slow.add(map("search_id", search.id));
        search.batches.add(slow);
        SEARCHES.put(search.id, search);
        return search;
    }

    /** The agencies that sell an itinerary: by their coverage, at least the one it hashes lowest with. */
    private static Set<Gate> sellers(Itinerary itinerary, List<Gate> eligible) {
        Set<Gate> sellers = new LinkedHashSet<>();
        Gate lowest = null;
        for (Gate gate : eligible) {
            int h = StubData.hash(gate.id, itinerary.sign) % 100;
            if (h < gate.coverage) {
                sellers.add(gate);
            }
            if (lowest == null || h < StubData.hash(lowest.id, itinerary.sign) % 100) {
                lowest = gate;
            }
        }
        if (sellers.isEmpty() && lowest != null) {
            sellers.add(lowest);
        }
        return sellers;
    }

    private static Reply poll(String id, boolean legacy) {
        Search search = SEARCHES.get(id);
        if (search == null || search.legacy != legacy) {
            throw new BadRequest(404, "No search " + id);
        }
        synchronized (search) {
            int index = search.polls++;
            if (index < search.batches.size()) {
                return Reply.json(200, search.batches.get(index));
            }
            // After the end every poll gets the end mark again.
            return Reply.json(200, Collections.singletonList(map("search_id", search.id)));
        }
    }

    private static Query query(JsonObject body) {
        Query query = new Query();
        JsonElement segments = body.get("segments");
        if (segments == null || !segments.isJsonArray() || segments.getAsJsonArray().size() == 0) {
            throw new BadRequest(400, "segments are required");
        }
        for (JsonElement element : segments.getAsJsonArray()) {
            JsonObject segment = element.getAsJsonObject();
            String origin = string(segment, "origin").toUpperCase(Locale.ROOT);
            String destination = string(segment, "destination").toUpperCase(Locale.ROOT);
            String date = string(segment, "date");
            if (origin.isEmpty() || destination.isEmpty()) {
                throw new BadRequest(400, "Every segment needs an origin and a destination");
            }
            try {
                LocalDate.parse(date, DATE);
            } catch (DateTimeParseException e) {
                throw new BadRequest(400, "Bad segment date: " + date);
            }
            query.segments.add(new String[]{origin, destination, date});
        }
        JsonObject passengers = body.has("passengers") && body.get("passengers").isJsonObject()
                ? body.getAsJsonObject("passengers") : new JsonObject();
        query.adults = integer(passengers, "adults");
        query.children = integer(passengers, "children");
        query.infants = integer(passengers, "infants");
        if (query.adults < 1 || query.children < 0 || query.infants < 0 || query.infants > query.adults
                || query.adults + query.children + query.infants > 9) {
            throw new BadRequest(400, "Bad passengers: " + passengers);
        }
        String tripClass = string(body, "trip_class").toUpperCase(Locale.ROOT);
        query.tripClass = tripClass.isEmpty() ? "Y" : tripClass;
        return query;
    }

    private static boolean isOpenJaw(Query query) {
        return query.segments.size() == 2 && !(query.segments.get(0)[0].equals(query.segments.get(1)[1])
                && query.segments.get(0)[1].equals(query.segments.get(1)[0]));
    }

    static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() || !element.isJsonPrimitive() ? "" : element.getAsString().trim();
    }

    static int integer(JsonObject object, String key) {
        String value = string(object, key);
        try {
            return value.isEmpty() ? 0 : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new BadRequest(400, key + " is not a number");
        }
    }

    // -------------------------------------------------------------------------------------------
    // JSON shapes (progressivesearch/model/pojo and ru/cyvatix/core/search/object read the same keys)

    private static Map<String, Object> proposalJson(Itinerary itinerary, Gate gate, Sale sale, long url) {
        List<Object> segments = new ArrayList<>();
        List<Integer> durations = new ArrayList<>();
        List<Object> times = new ArrayList<>();
        List<Object> segmentAirports = new ArrayList<>();
        List<String> stops = new ArrayList<>();
        int maxStops = 0;
        int minStop = Integer.MAX_VALUE;
        int maxStop = 0;
        for (Option option : itinerary.options) {
            List<Object> flights = new ArrayList<>();
            for (Leg leg : option.legs) {
                flights.add(flightJson(leg));
                if (leg.delay > 0) {
                    stops.add(leg.from.code);
                    minStop = Math.min(minStop, leg.delay);
                    maxStop = Math.max(maxStop, leg.delay);
                }
            }
            segments.add(map("flight", flights));
            durations.add(option.minutes());
            Leg first = option.legs.get(0);
            Leg last = option.legs.get(option.legs.size() - 1);
            times.add(List.of(String.valueOf(first.departure.toEpochSecond()), String.valueOf(last.arrival.toEpochSecond())));
            segmentAirports.add(List.of(first.from.code, last.to.code));
            maxStops = Math.max(maxStops, option.stops());
        }
        int total = 0;
        for (int duration : durations) {
            total += duration;
        }
        return map("sign", itinerary.sign,
                "validating_carrier", itinerary.carrier.code,
                "terms", map(gate.id, map("price", sale.price, "currency", gate.currency,
                        "unified_price", sale.unifiedPrice, "url", url)),
                "segment", segments,
                "segment_durations", durations,
                "total_duration", total,
                "segments_time", times,
                "segments_airports", segmentAirports,
                "stops_airports", stops,
                "is_direct", maxStops == 0,
                "max_stops", maxStops,
                "min_stop_duration", minStop == Integer.MAX_VALUE ? 0 : minStop,
                "max_stop_duration", maxStop);
    }

    private static Map<String, Object> flightJson(Leg leg) {
        LocalDateTime departure = leg.departure.toLocalDateTime();
        LocalDateTime arrival = leg.arrival.toLocalDateTime();
        return map("departure", leg.from.code,
                "arrival", leg.to.code,
                "departure_date", departure.format(DATE),
                "departure_time", departure.format(TIME),
                "arrival_date", arrival.format(DATE),
                "arrival_time", arrival.format(TIME),
                // local timestamps: seconds whose UTC reading is the local time
                "local_departure_timestamp", departure.toEpochSecond(ZoneOffset.UTC),
                "local_arrival_timestamp", arrival.toEpochSecond(ZoneOffset.UTC),
                "departure_timestamp", leg.departure.toEpochSecond(),
                "arrival_timestamp", leg.arrival.toEpochSecond(),
                "duration", leg.duration,
                "delay", leg.delay,
                "operating_carrier", leg.airline.code,
                "number", leg.number);
    }

    static Map<String, Object> airlineJson(Airline airline) {
        return map("id", airline.code, "name", airline.name, "alliance_name", airline.alliance,
                "lowcost", airline.lowcost(), "average_rate", String.valueOf(airline.rating));
    }

    private static Map<String, Object> airportJson(String name, City city) {
        return map("name", name, "city", city.name, "country", city.country.name,
                "average_rate", String.valueOf(5 + StubData.hash(name) % 50 / 10.0), "railway_station", false);
    }

    private static Map<String, Object> gateJson(Gate gate) {
        return map("id", gate.id, "label", gate.label, "currency_code", gate.currency,
                "payment_methods", gate.paymentMethods, "mobile_version", true, "is_trusted", gate.trusted,
                "rates", gate.rating);
    }

    private static List<Object> segmentsJson(Query query) {
        List<Object> segments = new ArrayList<>();
        for (String[] segment : query.segments) {
            City origin = StubData.cityOf(segment[0]);
            City destination = StubData.cityOf(segment[1]);
            segments.add(map("origin", segment[0], "destination", segment[1], "date", segment[2],
                    "original_origin", segment[0], "original_destination", segment[1],
                    "origin_country", origin == null ? null : origin.country.code,
                    "destination_country", destination == null ? null : destination.country.code));
        }
        return segments;
    }

    // -------------------------------------------------------------------------------------------
    // Buying

    private static Reply buy(Request request, String searchId, String url) {
        Search search = SEARCHES.get(searchId);
        Sale sale = null;
        if (search != null) {
            try {
                sale = search.sales.get(Long.parseLong(url));
            } catch (NumberFormatException e) {
                sale = null;
            }
        }
        if (sale == null) {
            throw new BadRequest(404, "No offer " + url + " in search " + searchId);
        }
        String marker = request.param("marker", "");
        if (marker.contains("%")) {
            // The legacy SDK encodes the marker itself before the query is encoded.
            marker = java.net.URLDecoder.decode(marker, StandardCharsets.UTF_8);
        }
        if (!MARKER.matcher(marker).matches()) {
            throw new BadRequest(400, "Bad marker: " + marker);
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("gate", sale.gate.id);
        params.put("search", search.id);
        params.put("sign", sale.itinerary.sign);
        params.put("price", String.valueOf(sale.price));
        params.put("currency", sale.gate.currency);
        params.put("marker", marker);
        params.put("unique", request.param("unique", "0"));
        String page = StubServer.baseUrl() + "/partner/book";
        if (search.legacy) {
            return Reply.json(200, map("url", page, "method", "get", "params", params));
        }
        return Reply.json(200, map("url", page + "?" + queryString(params), "method", "get", "params", map()));
    }

    static String queryString(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
        }
        return query.toString();
    }

    /** The agency's booking page for a sold itinerary. */
    private static Reply bookingPage(Request request) {
        Search search = SEARCHES.get(request.required("search"));
        Sale sale = null;
        if (search != null) {
            for (Sale candidate : search.sales.values()) {
                if (candidate.gate.id.equals(request.param("gate")) && candidate.itinerary.sign.equals(request.param("sign"))) {
                    sale = candidate;
                }
            }
        }
        if (sale == null) {
            return Reply.html(404, "<html><body><h1>This offer has expired</h1><p>Please search again.</p></body></html>");
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(StubServer.escapeHtml(sale.gate.label)).append(" - booking</title></head><body><h1>")
                .append(StubServer.escapeHtml(sale.gate.label)).append("</h1><ul id=\"flights\">");
        for (Option option : sale.itinerary.options) {
            for (Leg leg : option.legs) {
                html.append("<li>").append(leg.airline.code).append('-').append(leg.number).append(' ')
                        .append(leg.from.code).append(' ').append(leg.departure.toLocalDateTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")))
                        .append(" &rarr; ").append(leg.to.code).append(' ')
                        .append(leg.arrival.toLocalDateTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))).append("</li>");
            }
        }
        Query query = search.query;
        html.append("</ul><p id=\"passengers\">").append(query.adults).append(" adult(s), ").append(query.children)
                .append(" child(ren), ").append(query.infants).append(" infant(s), class ").append(query.tripClass)
                .append("</p><p id=\"price\">").append(String.format(Locale.ROOT, "%.2f", sale.price)).append(' ')
                .append(sale.gate.currency.toUpperCase(Locale.ROOT)).append("</p><button id=\"pay\">Continue to payment</button></body></html>");
        return Reply.html(200, html.toString());
    }

    // -------------------------------------------------------------------------------------------
    // Searching providers and price calendar

    private static Reply searchingProviders(Request request) {
        String country = request.param("country_code", "").toUpperCase(Locale.ROOT);
        String width = request.param("view_width", "100");
        List<Object> data = new ArrayList<>();
        for (Gate gate : StubData.GATES.values()) {
            if (gate.countries.isEmpty() || gate.countries.contains(country)) {
                data.add(map("gate_logo", StubServer.baseUrl() + "/images/gates/" + width + "/" + gate.id + ".png",
                        "name", gate.label));
            }
        }
        return Reply.json(200, map("data", data));
    }

    private static Reply priceCalendar(Request request) {
        String origin = request.required("origin").toUpperCase(Locale.ROOT);
        String destination = request.required("destination").toUpperCase(Locale.ROOT);
        request.required("token");
        String currency = request.param("currency", "usd").toLowerCase(Locale.ROOT);
        String month = request.required("depart_date");
        YearMonth yearMonth;
        try {
            yearMonth = YearMonth.parse(month.length() > 7 ? month.substring(0, 7) : month);
        } catch (DateTimeParseException e) {
            return Reply.json(400, map("success", false, "error", "Bad depart_date: " + month));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        String expires = ZonedDateTime.now(ZoneOffset.UTC).plusDays(2).truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_INSTANT);
        for (int day = 1; day <= yearMonth.lengthOfMonth(); day++) {
            LocalDate date = yearMonth.atDay(day);
            if (StubData.hash(origin, destination, date) % 9 == 0) {
                continue; // sold out that day
            }
            List<Option> options = options(origin, destination, date);
            if (options.isEmpty()) {
                continue;
            }
            Option cheapest = options.get(0);
            Leg first = cheapest.legs.get(0);
            data.put(date.format(DATE), map("origin", origin, "destination", destination,
                    "price", (int) Math.round(cheapest.rubPerAdult / StubData.rate(currency)),
                    "transfers", cheapest.stops(), "airline", cheapest.carrier.code,
                    "flight_number", Integer.parseInt(first.number),
                    "departure_at", first.departure.toOffsetDateTime().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
                    "return_at", "", "expires_at", expires));
        }
        return Reply.json(200, map("success", true, "data", data, "currency", currency));
    }
}
