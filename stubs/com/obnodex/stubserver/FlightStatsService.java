// Stand-in for the FlightStats Flex APIs the flight tracker calls, which can't be had here:
// flight status by carrier, flight number and departure date (and by flight id) and the list of
// active airlines. A flight number leads to the route the stub's flight search sells under that
// number (or, failing that, one out of the airline's hub); times, delays and the status are
// worked out from the date and the present time.
package com.obnodex.stubserver;

import com.obnodex.stubserver.FlightSearchService.Leg;
import com.obnodex.stubserver.StubData.Airline;
import com.obnodex.stubserver.StubData.Airport;
import com.obnodex.stubserver.StubServer.BadRequest;
import com.obnodex.stubserver.StubServer.Reply;
import com.obnodex.stubserver.StubServer.Request;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.obnodex.stubserver.StubServer.map;

/**
 * Answers three GET routes, each of which first requires the appId and appKey request parameters.
 * The by-date route upper-cases the carrier, strips leading zeros from the number, and passes them
 * to status(). The carrier is matched by code, or else by ICAO code. status() returns an empty
 * flightStatuses list unless the flight number has one to four digits, the date lies within seven
 * days of today in UTC, and a hash of the airline, number and date is not a multiple of seven.
 * Otherwise it fills in one flight: the route, schedule, a hash-chosen cancellation or delay, a
 * status from comparing the present time with departure and arrival, and an aircraft type chosen
 * by route length. Each flight id handed out is recorded in the shared FLIGHT_IDS map, so the
 * by-id route finds a flight only after a by-date request in the same process has produced that
 * id; any other id gives a 404.
 */
final class FlightStatsService {

    private FlightStatsService() {
    }

    private static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /** Flight ids given out, each to carrier|number|date. */
    private static final Map<Integer, String> FLIGHT_IDS = new ConcurrentHashMap<>();

    static void register() {
        StubServer.route("GET", "/flex/flightstatus/rest/v2/json/flight/status/([^/]+)/([^/]+)/dep/(\\d+)/(\\d+)/(\\d+)",
                (request, path) -> statusByDate(request, path.group(1), path.group(2),
                        Integer.parseInt(path.group(3)), Integer.parseInt(path.group(4)), Integer.parseInt(path.group(5))));
        StubServer.route("GET", "/flex/flightstatus/rest/v2/json/flight/status/(\\d+)", (request, path) -> statusById(request, path.group(1)));
        StubServer.route("GET", "/flex/airlines/rest/v1/json/active", (request, path) -> activeAirlines(request));
    }

    private static void checkCredentials(Request request) {
        request.required("appId");
        request.required("appKey");
    }

    private static Reply activeAirlines(Request request) {
        checkCredentials(request);
        List<Object> airlines = new ArrayList<>();
        for (Airline airline : StubData.AIRLINES.values()) {
            airlines.add(airlineJson(airline));
        }
        return Reply.json(200, map("airlines", airlines));
    }

    private static Map<String, Object> airlineJson(Airline airline) {
        return map("fs", airline.code, "iata", airline.code, "icao", airline.icao, "name", airline.name, "active", true);
    }

    private static Reply statusById(Request request, String id) {
        checkCredentials(request);
        String key;
        try {
            key = FLIGHT_IDS.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            key = null;
        }
        if (key == null) {
            throw new BadRequest(404, "No flight " + id);
        }
        String[] parts = key.split("\\|");
        LocalDate date = LocalDate.parse(parts[2]);
        Map<String, Object> answer = status(parts[0], parts[1], date);
        List<?> statuses = (List<?>) answer.remove("flightStatuses");
        answer.put("flightStatus", statuses.isEmpty() ? null : statuses.get(0));
        return Reply.json(200, answer);
    }

    private static Reply statusByDate(Request request, String carrier, String number, int year, int month, int day) {
        checkCredentials(request);
        LocalDate date;
        try {
            date = LocalDate.of(year, month, day);
        } catch (DateTimeException e) {
            throw new BadRequest(400, "Bad date " + year + "/" + month + "/" + day);
        }
        return Reply.json(200, status(carrier.toUpperCase(Locale.ROOT), number.replaceAll("^0+", ""), date));
    }

    /** The flight's route: the one the flight search sells under this number, else one from a hub. */
    private static Airport[] route(Airline airline, String number) {
        for (Airport from : StubData.AIRPORTS.values()) {
            for (Airport to : StubData.AIRPORTS.values()) {
                if (from != to && String.valueOf(100 + StubData.hash(airline.code, from.code, to.code) % 2800).equals(number)
                        && FlightSearchService.canFly(airline, from, to)) {
                    return new Airport[]{from, to};
                }
            }
        }
        Airport hub = StubData.AIRPORTS.get(airline.hubs.get(StubData.hash(number) % airline.hubs.size()));
        List<Airport> destinations = new ArrayList<>();
        for (Airport airport : StubData.AIRPORTS.values()) {
            if (FlightSearchService.canFly(airline, hub, airport)) {
                destinations.add(airport);
            }
        }
        if (destinations.isEmpty()) {
            return null;
        }
        Airport other = destinations.get(StubData.hash(airline.code, number) % destinations.size());
        // odd numbers leave the hub, even ones return to it
        return Integer.parseInt(number) % 2 == 1 ? new Airport[]{hub, other} : new Airport[]{other, hub};
    }

    private static Map<String, Object> status(String carrier, String number, LocalDate date) {
        Map<String, Object> answer = map("request", map("date", map("year", String.valueOf(date.getYear()),
                "month", String.valueOf(date.getMonthValue()), "day", String.valueOf(date.getDayOfMonth()),
                "interpreted", date.toString())));
        List<Object> statuses = new ArrayList<>();
        List<Object> airlines = new ArrayList<>();
        List<Object> airports = new ArrayList<>();
        List<Object> equipments = new ArrayList<>();
        answer.put("flightStatuses", statuses);
        answer.put("appendix", map("airlines", airlines, "airports", airports, "equipments", equipments));
        Airline airline = StubData.AIRLINES.get(carrier);
        if (airline == null) {
            for (Airline candidate : StubData.AIRLINES.values()) {
                if (candidate.icao.equals(carrier)) {
                    airline = candidate;
                }
            }
        }
        long days = ChronoUnit.DAYS.between(LocalDate.now(ZoneOffset.UTC), date);
        // Flights are known from a week back to a week ahead, and don't fly every day.
        if (airline == null || !number.matches("\\d{1,4}") || days < -7 || days > 7
                || StubData.hash(airline.code, number, date) % 7 == 0) {
            return answer;
        }
        Airport[] route = route(airline, number);
        if (route == null) {
            return answer;
        }
        Leg leg = FlightSearchService.scheduledLeg(airline, route[0], route[1], date, number);
        int h = StubData.hash(airline.code, number, date, "ops");
        boolean cancelled = h % 25 == 0;
        int delay = h % 5 == 0 ? 15 + h % 76 : 0;
        ZonedDateTime departure = leg.departure.plusMinutes(delay);
        ZonedDateTime arrival = leg.arrival.plusMinutes(delay);
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        String status = cancelled ? "C" : now.isBefore(departure) ? "S" : now.isBefore(arrival) ? "A" : "L";
        int flightId = Math.abs(StubData.hash(airline.code, number, date)) % 1_000_000_000;
        FLIGHT_IDS.put(flightId, airline.code + "|" + number + "|" + date);

        Map<String, Object> times = map("publishedDeparture", time(leg.departure), "publishedArrival", time(leg.arrival),
                "scheduledGateDeparture", time(leg.departure), "scheduledGateArrival", time(leg.arrival));
        if (!cancelled) {
            times.put("estimatedGateDeparture", time(departure));
            times.put("estimatedGateArrival", time(arrival));
            if (!now.isBefore(departure)) {
                times.put("actualGateDeparture", time(departure));
                times.put("actualRunwayDeparture", time(departure.plusMinutes(12)));
            }
            if (!now.isBefore(arrival)) {
                times.put("actualRunwayArrival", time(arrival.minusMinutes(8)));
            }
        }
        String[] equipment = StubData.distanceKm(route[0], route[1]) < 2500 ? new String[]{"320", "Airbus A320", "false"}
                : StubData.distanceKm(route[0], route[1]) < 6000 ? new String[]{"789", "Boeing 787-9", "true"}
                : new String[]{"77W", "Boeing 777-300ER", "true"};
        statuses.add(map("flightId", flightId, "carrierFsCode", airline.code, "flightNumber", number,
                "departureAirportFsCode", route[0].code, "arrivalAirportFsCode", route[1].code,
                "departureDate", time(leg.departure), "arrivalDate", time(leg.arrival), "status", status,
                "schedule", map("flightType", "J", "serviceClasses", "RJY", "restrictions", ""),
                "operationalTimes", times,
                "flightDurations", map("scheduledBlockMinutes", leg.duration),
                "flightEquipment", map("scheduledEquipmentIataCode", equipment[0]),
                "airportResources", map("departureTerminal", String.valueOf(1 + h % 3), "departureGate", "" + (char) ('A' + h % 6) + (1 + h % 40),
                        "arrivalTerminal", String.valueOf(1 + (h / 7) % 3), "arrivalGate", "" + (char) ('A' + (h / 11) % 6) + (1 + (h / 13) % 40),
                        "baggage", String.valueOf(1 + h % 12))));
        airlines.add(airlineJson(airline));
        airports.add(airportJson(route[0]));
        airports.add(airportJson(route[1]));
        equipments.add(map("iata", equipment[0], "name", equipment[1], "turboProp", false, "jet", true,
                "widebody", Boolean.parseBoolean(equipment[2]), "regional", false));
        return answer;
    }

    private static Map<String, Object> time(ZonedDateTime time) {
        return map("dateLocal", time.toLocalDateTime().format(LOCAL), "dateUtc", time.withZoneSameInstant(ZoneOffset.UTC).format(UTC));
    }

    private static Map<String, Object> airportJson(Airport airport) {
        ZonedDateTime now = ZonedDateTime.now(airport.city.zone);
        return map("fs", airport.code, "iata", airport.code, "name", airport.name, "city", airport.city.name,
                "cityCode", airport.city.code, "countryCode", airport.city.country.code, "countryName", airport.city.country.name,
                "regionName", StubData.CONTINENTS.get(airport.city.country.continent), "timeZoneRegionName", airport.city.zone.getId(),
                "localTime", now.toLocalDateTime().format(LOCAL), "utcOffsetHours", now.getOffset().getTotalSeconds() / 3600.0,
                "latitude", airport.lat, "longitude", airport.lon, "elevationFeet", StubData.hash(airport.code) % 400,
                "classification", 1, "active", true,
                "delayIndexUrl", StubServer.baseUrl() + "/flex/delayindex/rest/v1/json/airports/" + airport.code,
                "weatherUrl", StubServer.baseUrl() + "/flex/weather/rest/v1/json/all/" + airport.code);
    }
}
