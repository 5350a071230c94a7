// Stand-in for the hotel partner's services, which can't be had here: the location autocomplete
// (GET /AutoUniversal.ashx?search=&languageCode=&limit=) and the hotel search page
// (GET <hotel_partner_base_url>Hotels/Search?destination=&checkin=&checkout=&Rooms=&adults_N=...),
// over the cities of StubData and a few hotels made up for each; the page prices the stay from
// the nights, rooms and guests and links each hotel to a booking page on another host name
// (localhost), which the app opens outside its web view as the checkout.
package com.obnodex.stubserver;

import com.obnodex.stubserver.StubData.Airport;
import com.obnodex.stubserver.StubData.City;
import com.obnodex.stubserver.StubServer.Reply;
import com.obnodex.stubserver.StubServer.Request;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.obnodex.stubserver.StubServer.escapeHtml;
import static com.obnodex.stubserver.StubServer.map;

final class HotelService {

    private HotelService() {
    }

    static final class Hotel {
        final int id;
        final String name;
        final int stars;
        final City city;
        final double lat, lon;

        Hotel(int id, String name, int stars, City city, double lat, double lon) {
            this.id = id;
            this.name = name;
            this.stars = stars;
            this.city = city;
            this.lat = lat;
            this.lon = lon;
        }

        /** Roubles per room and night, before guests and weekends. */
        double nightlyRub() {
            return 2200 * Math.pow(stars, 1.3) * city.country.costIndex * (0.9 + StubData.hash(id) % 25 / 100.0);
        }
    }

    /** The hotels of a city: four made up from its name, a hostel more in big cities. */
    static List<Hotel> hotelsOf(City city) {
        List<Hotel> hotels = new ArrayList<>();
        String[][] templates = {{"Grand %s Hotel", "5"}, {"%s Riverside Suites", "4"}, {"%s Central Inn", "3"},
                {"Hotel %s Airport", "3"}, {"%s Budget Hostel", "2"}};
        for (int i = 0; i < templates.length; i++) {
            if (i == 4 && city.population < 3000) {
                continue;
            }
            String place = i == 3 ? city.airports.get(0).name : city.name;
            int h = StubData.hash(city.code, i);
            double lat = i == 3 ? city.airports.get(0).lat : city.lat + (h % 200 - 100) / 4000.0;
            double lon = i == 3 ? city.airports.get(0).lon : city.lon + (h / 200 % 200 - 100) / 4000.0;
            hotels.add(new Hotel(1000 + h % 900000, String.format(templates[i][0], place), Integer.parseInt(templates[i][1]), city, lat, lon));
        }
        return hotels;
    }

    static void register() {
        StubServer.route("GET", "/AutoUniversal.ashx", (request, path) -> autocomplete(request));
        StubServer.route("GET", "(?:/.*)?/Hotels/Search", (request, path) -> searchPage(request));
        StubServer.route("GET", "/partner/hotel", (request, path) -> bookingPage(request));
    }

    private static Reply autocomplete(Request request) {
        String term = request.param("search", "").trim();
        int limit = request.intParam("limit", 10);
        List<Object> cities = new ArrayList<>();
        List<Object> airports = new ArrayList<>();
        List<Object> hotels = new ArrayList<>();
        List<City> byPopulation = new ArrayList<>(StubData.CITIES.values());
        byPopulation.sort(Comparator.comparingInt((City c) -> -c.population));
        for (City city : byPopulation) {
            List<String> path = Arrays.asList(city.name, city.country.name);
            int count = hotelsOf(city).size();
            if (StubData.matches(city.name, term) || StubData.matches(city.country.name, term)) {
                cities.add(location(city.name, "Place:" + city.name.replace(' ', '_'), "City", "Cities", path, city,
                        count + " hotels", count, city.lat, city.lon, byPopulation.indexOf(city) + 1));
            }
            for (Airport airport : city.airports) {
                if (StubData.matches(airport.name, term) || airport.code.equalsIgnoreCase(term)) {
                    airports.add(location(airport.name + " (" + airport.code + ")", "Place:" + airport.code, "Airport",
                            "Airports", path, city, count + " hotels nearby", count, airport.lat, airport.lon, 0));
                }
            }
            for (Hotel hotel : hotelsOf(city)) {
                if (term.length() >= 3 && StubData.matches(hotel.name, term)) {
                    hotels.add(location(hotel.name, "Hotel:" + hotel.id, "Hotel", "Hotels", path, city,
                            hotel.stars + " stars", 1, hotel.lat, hotel.lon, 0));
                }
            }
        }
        List<Object> all = new ArrayList<>(cities);
        all.addAll(airports);
        all.addAll(hotels);
        return Reply.json(200, all.subList(0, Math.min(limit, all.size())));
    }

    private static Map<String, Object> location(String name, String key, String type, String typeName, List<String> path,
                                                City city, String countText, int count, double lat, double lng, int rank) {
        return map("n", name, "k", key, "t", type, "tn", typeName, "p", path, "cc", city.country.code,
                "h", city.code, "hc", countText, "s", count, "ri", rank, "si", StubData.hash(key) % 10000,
                "lat", lat, "lng", lng);
    }

    /** The city a destination parameter names: Place:<city or airport>, Hotel:<id> or latlon:<lat>,<lng>. */
    private static City destination(String destination, int[] hotelId) {
        if (destination == null) {
            return null;
        }
        if (destination.startsWith("Place:")) {
            String place = destination.substring(6).replace('_', ' ');
            for (City city : StubData.CITIES.values()) {
                if (city.name.equalsIgnoreCase(place)) {
                    return city;
                }
            }
            return StubData.cityOf(place);
        }
        if (destination.startsWith("Hotel:")) {
            for (City city : StubData.CITIES.values()) {
                for (Hotel hotel : hotelsOf(city)) {
                    if (destination.equals("Hotel:" + hotel.id)) {
                        hotelId[0] = hotel.id;
                        return city;
                    }
                }
            }
            return null;
        }
        if (destination.startsWith("latlon:")) {
            String[] parts = destination.substring(7).split(",");
            try {
                double lat = Double.parseDouble(parts[0]);
                double lon = Double.parseDouble(parts[1]);
                City nearest = null;
                for (City city : StubData.CITIES.values()) {
                    if (nearest == null || StubData.distanceKm(lat, lon, city.lat, city.lon)
                            < StubData.distanceKm(lat, lon, nearest.lat, nearest.lon)) {
                        nearest = city;
                    }
                }
                return nearest != null && StubData.distanceKm(lat, lon, nearest.lat, nearest.lon) < 300 ? nearest : null;
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escapeHtml(title) + "</title></head><body>" + body
                + "<p><a href=\"javascript:app.newSearch()\">New search</a> | <a href=\"javascript:app.goHome()\">Home</a></p>"
                + "</body></html>";
    }

    private static Reply searchPage(Request request) {
        int[] hotelId = {0};
        City city = destination(request.param("destination"), hotelId);
        LocalDate checkIn;
        LocalDate checkOut;
        try {
            checkIn = LocalDate.parse(request.param("checkin", ""));
            checkOut = LocalDate.parse(request.param("checkout", ""));
        } catch (DateTimeParseException e) {
            return Reply.html(400, page("Hotels", "<h1>Please choose your dates</h1>"));
        }
        if (!checkOut.isAfter(checkIn) || checkIn.isBefore(LocalDate.now().minusDays(1))) {
            return Reply.html(200, page("Hotels", "<h1 id=\"no-results\">No hotels for these dates</h1>"
                    + "<p><a href=\"javascript:app.noResultsChangeDates()\">Change dates</a></p>"));
        }
        if (city == null) {
            return Reply.html(200, page("Hotels", "<h1 id=\"no-results\">No hotels found here</h1>"
                    + "<p><a href=\"javascript:app.editSearch()\">Edit search</a></p>"));
        }
        int rooms = Math.max(1, request.intParam("Rooms", 1));
        double guestFactor = 0;
        for (int room = 1; room <= rooms; room++) {
            int adults = Math.max(1, request.intParam("adults_" + room, 2));
            String ages = request.param("childAges_" + room, "");
            int children = ages.isEmpty() ? 0 : ages.split(",").length;
            guestFactor += 1 + 0.2 * Math.max(0, adults - 2) + 0.1 * children;
        }
        String currency = request.param("currencyCode", "usd").toLowerCase(Locale.ROOT);
        long nights = java.time.temporal.ChronoUnit.DAYS.between(checkIn, checkOut);
        List<Hotel> hotels = hotelsOf(city);
        hotels.sort(Comparator.comparing((Hotel h) -> h.id != hotelId[0]).thenComparingDouble(Hotel::nightlyRub));
        StringBuilder body = new StringBuilder("<h1>").append(escapeHtml(city.name)).append(": ").append(nights)
                .append(" night(s), ").append(rooms).append(" room(s)</h1><ul id=\"hotels\">");
        String bookBase = "http://localhost:" + StubServer.PORT + "/partner/hotel";
        for (Hotel hotel : hotels) {
            double rub = 0;
            for (LocalDate night = checkIn; night.isBefore(checkOut); night = night.plusDays(1)) {
                boolean weekend = night.getDayOfWeek() == DayOfWeek.FRIDAY || night.getDayOfWeek() == DayOfWeek.SATURDAY;
                rub += hotel.nightlyRub() * (weekend ? 1.15 : 1.0);
            }
            long total = Math.round(rub * guestFactor / StubData.rate(currency));
            body.append("<li class=\"hotel\"><b>").append(escapeHtml(hotel.name)).append("</b> ").append(hotel.stars)
                    .append("&#9733; <span class=\"price\">").append(total).append(' ').append(currency.toUpperCase(Locale.ROOT))
                    .append("</span> <a href=\"").append(bookBase).append("?hotel=").append(hotel.id).append("&amp;checkin=")
                    .append(checkIn).append("&amp;checkout=").append(checkOut).append("&amp;rooms=").append(rooms)
                    .append("&amp;price=").append(total).append("&amp;currency=").append(currency).append("\">Book</a></li>");
        }
        body.append("</ul><p><a href=\"javascript:app.editSearch()\">Edit search</a></p>");
        return Reply.html(200, page("Hotels in " + city.name, body.toString()));
    }

    private static Reply bookingPage(Request request) {
        int id = request.intParam("hotel", -1);
        for (City city : StubData.CITIES.values()) {
            for (Hotel hotel : hotelsOf(city)) {
                if (hotel.id == id) {
                    return Reply.html(200, "<!DOCTYPE html><html><body><h1>" + escapeHtml(hotel.name) + "</h1><p>"
                            + escapeHtml(request.param("checkin", "")) + " &ndash; " + escapeHtml(request.param("checkout", ""))
                            + ", " + escapeHtml(request.param("price", "")) + " " + escapeHtml(request.param("currency", "").toUpperCase(Locale.ROOT))
                            + "</p><button>Pay now</button></body></html>");
                }
            }
        }
        return Reply.html(404, "<html><body><h1>Unknown hotel</h1></body></html>");
    }
}
