// Stand-in for the Nomad backends (multi-stop trip search and its places service) and the airport
// info service, which can't be had here: GET nomad/locations/query, nomad/locations/top_destinations,
// nomad/locations/grouped_top_destinations, POST nomad/search (bearer token) and GET
// airports/by_iatas. Places come from StubData; a Nomad search tries the orders of the stops, the
// departure days and the nights asked for, flies each leg on the cheapest flight that day
// (FlightSearchService) and answers the best trips by the asked sort.
package com.obnodex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.obnodex.stubserver.FlightSearchService.Leg;
import com.obnodex.stubserver.FlightSearchService.Option;
import com.obnodex.stubserver.StubData.Airport;
import com.obnodex.stubserver.StubData.City;
import com.obnodex.stubserver.StubServer.BadRequest;
import com.obnodex.stubserver.StubServer.Reply;
import com.obnodex.stubserver.StubServer.Request;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.obnodex.stubserver.StubServer.map;

final class NomadService {

    private NomadService() {
    }

    private static final DateTimeFormatter REQUEST_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter KIWI_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private static final int MAX_RESULTS = 10;

    static void register() {
        StubServer.route("GET", "(?:/.*)?/nomad/locations/query", (request, path) -> places(request));
        StubServer.route("GET", "(?:/.*)?/nomad/locations/top_destinations", (request, path) -> topDestinations(request));
        StubServer.route("GET", "(?:/.*)?/nomad/locations/grouped_top_destinations", (request, path) -> groupedTopDestinations(request));
        StubServer.route("POST", "(?:/.*)?/nomad/search", (request, path) -> search(request));
        StubServer.route("GET", "(?:/.*)?/airports/by_iatas", (request, path) -> airportsByIatas(request));
    }

    // -------------------------------------------------------------------------------------------
    // Places

    private static List<City> citiesByRank() {
        List<City> cities = new ArrayList<>(StubData.CITIES.values());
        cities.sort(Comparator.comparingInt((City c) -> -c.population));
        return cities;
    }

    private static int rank(City city) {
        return citiesByRank().indexOf(city) + 1;
    }

    static Map<String, Object> cityLocation(City city) {
        return map("id", StubData.slug(city.name) + "_" + city.country.code.toLowerCase(Locale.ROOT),
                "int_id", StubData.hash(city.code) % 100000,
                "active", true, "code", city.code, "name", city.name, "slug", StubData.slug(city.name),
                "type", "city", "timezone", city.zone.getId(),
                "location", map("lat", city.lat, "lon", city.lon),
                "rank", rank(city), "global_rank_dst", rank(city), "dst_popularity_score", city.population / 10,
                "population", city.population * 1000, "airports", city.airports.size(), "stations", 0,
                "bus_stations", 0, "hotels", HotelService.hotelsOf(city).size(),
                "country", countryJson(city), "continent", continentJson(city), "region", continentJson(city),
                "tags", tags(city));
    }

    private static Map<String, Object> airportLocation(Airport airport) {
        City city = airport.city;
        return map("id", airport.code, "int_id", StubData.hash(airport.code) % 100000,
                "active", true, "code", airport.code, "name", airport.name, "slug", StubData.slug(airport.name + " " + city.name),
                "type", "airport", "timezone", city.zone.getId(),
                "location", map("lat", airport.lat, "lon", airport.lon),
                "rank", rank(city), "global_rank_dst", rank(city), "dst_popularity_score", city.population / 20,
                "airports", 1, "stations", 0, "bus_stations", 0,
                "city", map("id", StubData.slug(city.name) + "_" + city.country.code.toLowerCase(Locale.ROOT),
                        "name", city.name, "country", countryJson(city)),
                "country", countryJson(city), "continent", continentJson(city), "region", continentJson(city),
                "tags", new ArrayList<>());
    }

    private static Map<String, Object> countryJson(City city) {
        return map("id", city.country.code, "name", city.country.name);
    }

    private static Map<String, Object> continentJson(City city) {
        String name = StubData.CONTINENTS.get(city.country.continent);
        return map("id", StubData.slug(name), "name", name, "slug", StubData.slug(name));
    }

    /** Beach months for warm coastal cities, city break all year for big ones. */
    private static List<Object> tags(City city) {
        List<Object> tags = new ArrayList<>();
        if (Math.abs(city.lat) < 44 && city.population < 9000) {
            boolean south = city.lat < 0;
            tags.add(map("tag", "beach", "month_from", south ? 11 : 5, "month_to", south ? 3 : 9));
        }
        if (city.population > 2000) {
            tags.add(map("tag", "city_break", "month_from", 1, "month_to", 12));
        }
        return tags;
    }

    private static Reply places(Request request) {
        String term = request.param("term", "");
        List<String> types = request.params("location_types");
        int limit = request.intParam("limit", 10);
        String sort = request.param("sort", "rank");
        List<Map<String, Object>> found = new ArrayList<>();
        for (City city : citiesByRank()) {
            boolean cityMatches = StubData.matches(city.name, term) || city.code.equalsIgnoreCase(term)
                    || StubData.matches(city.country.name, term);
            if (cityMatches && (types.isEmpty() || types.contains("city"))) {
                found.add(cityLocation(city));
            }
            for (Airport airport : city.airports) {
                if ((cityMatches || StubData.matches(airport.name, term) || airport.code.equalsIgnoreCase(term))
                        && (types.isEmpty() || types.contains("airport"))) {
                    found.add(airportLocation(airport));
                }
            }
        }
        if ("name".equals(sort)) {
            // exact codes first, then by name
            String upper = term.trim().toUpperCase(Locale.ROOT);
            found.sort(Comparator.comparing((Map<String, Object> l) -> !upper.equals(l.get("code")))
                    .thenComparing(l -> (String) l.get("name")));
        }
        return Reply.json(200, map("locations", found.subList(0, Math.min(limit, found.size())),
                "meta", map("locale", map("code", request.param("locale", "en"))),
                "last_refresh", (int) (System.currentTimeMillis() / 1000)));
    }

    /** Destinations for a continent id, a country code or (nearest first) a city code. */
    private static Reply topDestinations(Request request) {
        String term = request.param("term", "").trim();
        int limit = request.intParam("limit", 10);
        List<Object> locations = new ArrayList<>();
        City from = StubData.cityOf(term);
        List<City> cities = citiesByRank();
        if (from != null) {
            cities.remove(from);
            cities.sort(Comparator.comparingDouble(c -> StubData.distanceKm(from.lat, from.lon, c.lat, c.lon)));
        }
        for (City city : cities) {
            String continent = StubData.slug(StubData.CONTINENTS.get(city.country.continent));
            if (from != null || continent.equalsIgnoreCase(term) || city.country.code.equalsIgnoreCase(term)) {
                locations.add(cityLocation(city));
            }
        }
        return Reply.json(200, map("locations", locations.subList(0, Math.min(limit, locations.size())),
                "meta", map("locale", map("code", request.param("locale", "en"))),
                "last_refresh", (int) (System.currentTimeMillis() / 1000)));
    }

    private static Reply groupedTopDestinations(Request request) {
        request.required("locale");
        List<Object> groups = new ArrayList<>();
        for (Map.Entry<String, String> continent : StubData.CONTINENTS.entrySet()) {
            List<Object> locations = new ArrayList<>();
            for (City city : citiesByRank()) {
                if (city.country.continent.equals(continent.getKey()) && locations.size() < 6) {
                    locations.add(cityLocation(city));
                }
            }
            if (!locations.isEmpty()) {
                groups.add(map("id", StubData.slug(continent.getValue()), "name", continent.getValue(),
                        "description", "Top " + locations.size() + " destinations in " + continent.getValue(),
                        "locations", locations));
            }
        }
        return Reply.json(200, groups);
    }

    private static Reply airportsByIatas(Request request) {
        List<String> iatas = new ArrayList<>(request.params("iatas[]"));
        if (iatas.isEmpty()) {
            throw new BadRequest(400, "iatas[] is required");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        for (String iata : iatas) {
            String code = iata.trim().toUpperCase(Locale.ROOT);
            Airport airport = StubData.AIRPORTS.get(code);
            City city = airport != null ? airport.city : StubData.CITIES.get(code);
            if (city == null) {
                continue;
            }
            answer.put(code, map("active", true, "city", city.name, "country_code", city.country.code,
                    "country_name", city.country.name, "fs", code, "name", airport != null ? airport.name : city.name,
                    "time_zone_region_name", city.zone.getId()));
        }
        return Reply.json(200, answer);
    }

    // -------------------------------------------------------------------------------------------
    // Search

    private static final class Stop {
        final List<City> cities = new ArrayList<>();
        int nightsFrom = 1, nightsTo = 1;
        LocalDate from, to;
    }

    private static final class Trip {
        final List<City> order = new ArrayList<>();
        final List<Option> legs = new ArrayList<>();
        double rub;
        long seconds;
        double quality;
    }

    /** Reads a field the app sends as snake_case (its Gson policy) or under its Kotlin name. */
    private static String field(JsonObject body, String snake, String camel) {
        String value = FlightSearchService.string(body, snake);
        return value.isEmpty() ? FlightSearchService.string(body, camel) : value;
    }

    private static LocalDate date(String text, String name) {
        try {
            return LocalDate.parse(text, REQUEST_DATE);
        } catch (DateTimeParseException e) {
            throw new BadRequest(400, name + " is not dd/MM/yyyy: " + text);
        }
    }

    private static Reply search(Request request) {
        request.user();
        JsonObject body = request.jsonBody();
        City home = StubData.cityOf(field(body, "fly_from", "flyFrom"));
        if (home == null) {
            throw new BadRequest(400, "Unknown fly_from: " + field(body, "fly_from", "flyFrom"));
        }
        String flyTo = field(body, "fly_to", "flyTo");
        City end = flyTo.isEmpty() ? home : StubData.cityOf(flyTo);
        if (end == null) {
            throw new BadRequest(400, "Unknown fly_to: " + flyTo);
        }
        String dateFrom = field(body, "date_from", "dateFrom");
        if (dateFrom.isEmpty()) {
            throw new BadRequest(400, "date_from is required");
        }
        LocalDate firstDay = date(dateFrom, "date_from");
        String dateTo = field(body, "date_to", "dateTo");
        LocalDate lastDay = dateTo.isEmpty() ? firstDay : date(dateTo, "date_to");
        String returnFrom = field(body, "return_from", "returnFrom");
        String returnTo = field(body, "return_to", "returnTo");
        LocalDate returnFirst = returnFrom.isEmpty() ? null : date(returnFrom, "return_from");
        LocalDate returnLast = returnTo.isEmpty() ? returnFirst : date(returnTo, "return_to");
        int adults = FlightSearchService.integer(body, "adults");
        int children = FlightSearchService.integer(body, "children");
        int infants = FlightSearchService.integer(body, "infants");
        if (adults < 1 || infants > adults || adults + children + infants > 9) {
            throw new BadRequest(400, "Bad passengers");
        }
        String maxStopovers = field(body, "max_stopovers", "maxStopovers");
        int maxStops = maxStopovers.matches("\\d+") ? Integer.parseInt(maxStopovers) : Integer.MAX_VALUE;
        String currency = field(body, "curr", "curr");
        if (!StubData.knownCurrency(currency)) {
            currency = "eur";
        }
        currency = currency.toLowerCase(Locale.ROOT);
        String sort = field(body, "sort", "sort");
        List<Stop> stops = stops(body);

        Map<String, List<Option>> flights = new HashMap<>();
        List<Trip> trips = new ArrayList<>();
        List<List<Stop>> orders = stops.size() <= 4 ? permutations(stops) : Collections.singletonList(stops);
        // Departure days stop five days after date_from even when date_to is later, so a wider
        // range gives no more trips here, unlike a real search over the whole range asked for.
        for (LocalDate day = firstDay; !day.isAfter(lastDay) && day.isBefore(firstDay.plusDays(5)); day = day.plusDays(1)) {
            for (List<Stop> order : orders) {
                for (int mask = 0; mask < (1 << order.size()); mask++) {
                    Trip trip = trip(home, end, day, order, mask, maxStops, flights);
                    if (trip != null && (returnFirst == null
                            || !lastDay(trip).isBefore(returnFirst) && !lastDay(trip).isAfter(returnLast))) {
                        trips.add(trip);
                    }
                }
            }
        }
        double passengers = adults + 0.75 * children + 0.1 * infants;
        Comparator<Trip> order = "price".equals(sort) ? Comparator.comparingDouble(t -> t.rub)
                : "duration".equals(sort) ? Comparator.comparingLong(t -> t.seconds) : Comparator.comparingDouble(t -> t.quality);
        trips.sort(order);
        List<Object> data = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (Trip trip : trips) {
            String id = tripId(trip);
            if (seen.contains(id)) {
                continue;
            }
            seen.add(id);
            data.add(itemJson(trip, id, (int) Math.round(trip.rub * passengers / StubData.rate(currency)), currency));
            if (data.size() == MAX_RESULTS) {
                break;
            }
        }
        String searchId = java.util.UUID.randomUUID().toString();
        return Reply.json(200, map("search_id", searchId, "currency", currency.toUpperCase(Locale.ROOT),
                "currency_rate", StubData.rate("eur") / StubData.rate(currency), "data", data, "_results", data.size(),
                "all_airlines", allAirlines(trips), "all_stopover_airports", new ArrayList<>(),
                "connections", new ArrayList<>(), "del", 0, "ref_tasks", new ArrayList<>(),
                "refresh", new ArrayList<>(),
                "search_params", map("seats", map("adults", adults, "children", children, "infants", infants,
                        "passengers", adults + children + infants)),
                "time", 1));
    }

    private static List<Stop> stops(JsonObject body) {
        JsonElement via = body.get("via");
        if (via == null || !via.isJsonArray() || via.getAsJsonArray().size() == 0) {
            throw new BadRequest(400, "via is required");
        }
        List<Stop> stops = new ArrayList<>();
        for (JsonElement element : via.getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject();
            Stop stop = new Stop();
            JsonArray locations = item.has("locations") && item.get("locations").isJsonArray()
                    ? item.getAsJsonArray("locations") : new JsonArray();
            for (JsonElement location : locations) {
                City city = StubData.cityOf(location.getAsString());
                if (city != null && !stop.cities.contains(city)) {
                    stop.cities.add(city);
                }
            }
            if (stop.cities.isEmpty()) {
                throw new BadRequest(400, "Unknown via locations: " + locations);
            }
            JsonArray nights = item.has("nights_range") && item.get("nights_range").isJsonArray()
                    ? item.getAsJsonArray("nights_range") : null;
            if (nights != null && nights.size() == 2) {
                stop.nightsFrom = Math.max(1, nights.get(0).getAsInt());
                stop.nightsTo = Math.max(stop.nightsFrom, nights.get(1).getAsInt());
            }
            JsonArray dates = item.has("date_range") && item.get("date_range").isJsonArray()
                    ? item.getAsJsonArray("date_range") : null;
            if (dates != null && dates.size() == 2) {
                stop.from = date(dates.get(0).getAsString(), "date_range");
                stop.to = date(dates.get(1).getAsString(), "date_range");
            }
            stops.add(stop);
        }
        return stops;
    }

    private static List<List<Stop>> permutations(List<Stop> stops) {
        if (stops.size() <= 1) {
            return Collections.singletonList(new ArrayList<>(stops));
        }
        List<List<Stop>> result = new ArrayList<>();
        for (Stop first : stops) {
            List<Stop> rest = new ArrayList<>(stops);
            rest.remove(first);
            for (List<Stop> tail : permutations(rest)) {
                tail.add(0, first);
                result.add(tail);
            }
        }
        return result;
    }

    /** A trip leaving on day, stopping in order, each stop's nights its least or most (by mask). */
    private static Trip trip(City home, City end, LocalDate day, List<Stop> order, int mask, int maxStops,
                             Map<String, List<Option>> flights) {
        Trip trip = new Trip();
        City at = home;
        LocalDate date = day;
        for (int i = 0; i < order.size(); i++) {
            Stop stop = order.get(i);
            City next = stop.cities.get(StubData.hash(day, mask, i) % stop.cities.size());
            Option leg = cheapest(at, next, date, maxStops, flights);
            if (leg == null) {
                return null;
            }
            LocalDate arrival = leg.legs.get(leg.legs.size() - 1).arrival.toLocalDate();
            if (stop.from != null && (arrival.isBefore(stop.from) || arrival.isAfter(stop.to))) {
                return null;
            }
            trip.order.add(next);
            trip.legs.add(leg);
            date = arrival.plusDays((mask & (1 << i)) != 0 ? stop.nightsTo : stop.nightsFrom);
            at = next;
        }
        if (at != end) {
            Option leg = cheapest(at, end, date, maxStops, flights);
            if (leg == null) {
                return null;
            }
            trip.legs.add(leg);
        }
        for (Option leg : trip.legs) {
            trip.rub += leg.rubPerAdult;
            trip.seconds += 60L * leg.minutes();
        }
        // lower is better: price per 100 euro, plus an hour in the air costing 10 euro
        trip.quality = Math.round((trip.rub / StubData.rate("eur") + trip.seconds / 360.0) * 10) / 10.0;
        return trip;
    }

    private static Option cheapest(City from, City to, LocalDate date, int maxStops, Map<String, List<Option>> flights) {
        List<Option> options = flights.computeIfAbsent(from.code + to.code + date,
                key -> FlightSearchService.options(from.code, to.code, date));
        for (Option option : options) {
            if (option.stops() <= maxStops) {
                return option;
            }
        }
        return null;
    }

    private static LocalDate lastDay(Trip trip) {
        Option last = trip.legs.get(trip.legs.size() - 1);
        return last.legs.get(0).departure.toLocalDate();
    }

    private static String tripId(Trip trip) {
        StringBuilder key = new StringBuilder();
        for (Option option : trip.legs) {
            for (Leg leg : option.legs) {
                key.append(leg.airline.code).append(leg.number).append(leg.departure.toLocalDateTime());
            }
        }
        return StubData.md5Hex(key.toString());
    }

    private static List<Object> allAirlines(List<Trip> trips) {
        Map<String, Object> airlines = new LinkedHashMap<>();
        for (Trip trip : trips) {
            for (Option option : trip.legs) {
                airlines.put(option.carrier.code, map("code", option.carrier.code, "name", option.carrier.name));
            }
        }
        return new ArrayList<>(airlines.values());
    }

    private static Map<String, Object> itemJson(Trip trip, String id, int price, String currency) {
        List<Object> routes = new ArrayList<>();
        for (Option option : trip.legs) {
            Leg first = option.legs.get(0);
            Leg last = option.legs.get(option.legs.size() - 1);
            List<Object> flights = new ArrayList<>();
            List<String> airlines = new ArrayList<>();
            for (Leg leg : option.legs) {
                if (!airlines.contains(leg.airline.code)) {
                    airlines.add(leg.airline.code);
                }
                flights.add(map("id", StubData.md5Hex(id + leg.number + leg.from.code).substring(0, 24),
                        "combination_id", id.substring(0, 24), "airline", leg.airline.code,
                        "operating_carrier", leg.airline.code, "flight_no", Integer.parseInt(leg.number),
                        "flyFrom", leg.from.code, "flyTo", leg.to.code, "cityFrom", leg.from.city.name, "cityTo", leg.to.city.name,
                        "local_departure", leg.departure.toLocalDateTime().format(KIWI_TIME),
                        "local_arrival", leg.arrival.toLocalDateTime().format(KIWI_TIME),
                        "utc_departure", leg.departure.withZoneSameInstant(ZoneOffset.UTC).format(KIWI_TIME),
                        "utc_arrival", leg.arrival.withZoneSameInstant(ZoneOffset.UTC).format(KIWI_TIME),
                        "fare_basis", "Y" + leg.airline.code + "OW", "fare_classes", "Y", "fare_family", "",
                        "guarantee", false, "bags_recheck_required", false, "return", 0, "vehicle_type", "aircraft",
                        "last_seen", ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS).format(KIWI_TIME),
                        "refresh_timestamp", ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS).format(KIWI_TIME)));
            }
            routes.add(map("id", StubData.md5Hex(id + first.from.code).substring(0, 24),
                    "flyFrom", first.from.code, "flyTo", last.to.code,
                    "cityFrom", first.from.city.name, "cityTo", last.to.city.name,
                    "countryFrom", map("code", first.from.city.country.code, "name", first.from.city.country.name,
                            "id", first.from.city.country.code),
                    "countryTo", map("code", last.to.city.country.code, "name", last.to.city.country.name,
                            "id", last.to.city.country.code),
                    "distance", Math.round(StubData.distanceKm(first.from, last.to) * 100) / 100.0,
                    "airlines", airlines, "route", flights, "transfers", new ArrayList<>(),
                    "type_flights", Collections.singletonList(option.carrier.lowcost() ? "lcc-" + option.carrier.code : "deprecated"),
                    "has_airport_change", false, "pnr_count", 1, "quality", Math.round(option.rubPerAdult / StubData.rate("eur")),
                    "local_departure", first.departure.toLocalDateTime().format(KIWI_TIME),
                    "local_arrival", last.arrival.toLocalDateTime().format(KIWI_TIME),
                    "utc_departure", first.departure.withZoneSameInstant(ZoneOffset.UTC).format(KIWI_TIME),
                    "utc_arrival", last.arrival.withZoneSameInstant(ZoneOffset.UTC).format(KIWI_TIME)));
        }
        int bagPrice = (int) Math.round(25 * StubData.rate("eur") / StubData.rate(currency));
        return map("id", id, "price", price, "currency", currency.toUpperCase(Locale.ROOT), "quality", trip.quality,
                "duration", trip.seconds, "booking_token", StubData.md5Hex("token" + id),
                "deep_link", StubServer.baseUrl() + "/partner/nomad?trip=" + id + "&price=" + price + "&currency=" + currency,
                "facilitated_booking_available", true,
                "baglimit", map("hand_height", 40, "hand_length", 55, "hand_weight", 8, "hand_width", 20,
                        "hold_dimensions_sum", 158, "hold_height", 52, "hold_length", 78, "hold_weight", 23, "hold_width", 28),
                "bags_price", map("priceMap", map("1", (double) bagPrice, "2", (double) bagPrice * 2)),
                "route", routes);
    }
}
