// Stand-in for the reference data behind the app's backends (places, airports, airlines, agencies,
// currency rates, offers, hotels), which live on servers that can't be had here: a small fixed
// data set of the stub server (StubServer), with lookups and the arithmetic the answers are
// worked out with (distances, time zones, stable hashes).
package com.obnodex.stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class StubData {

    private StubData() {
    }

    static final class Country {
        final String code, name, continent, currency;
        /** Price level of the country, 1 = average; hotels cost this much more or less. */
        final double costIndex;

        Country(String code, String name, String continent, String currency, double costIndex) {
            this.code = code;
            this.name = name;
            this.continent = continent;
            this.currency = currency;
            this.costIndex = costIndex;
        }
    }

    static final class City {
        final String code, name;
        final Country country;
        final double lat, lon;
        final ZoneId zone;
        /** Thousands of inhabitants. */
        final int population;
        final List<Airport> airports = new ArrayList<>();

        City(String code, String name, Country country, double lat, double lon, ZoneId zone, int population) {
            this.code = code;
            this.name = name;
            this.country = country;
            this.lat = lat;
            this.lon = lon;
            this.zone = zone;
            this.population = population;
        }
    }

    static final class Airport {
        final String code, name;
        final City city;
        final double lat, lon;

        Airport(String code, String name, City city, double lat, double lon) {
            this.code = code;
            this.name = name;
            this.city = city;
            this.lat = lat;
            this.lon = lon;
        }
    }

    static final class Airline {
        final String code, icao, name, alliance;
        /** 'L' low-cost, 'F' full service, 'P' premium. */
        final char kind;
        final List<String> hubs;
        final Country country;
        final double rating;

        Airline(String code, String icao, String name, String alliance, char kind, List<String> hubs, Country country, double rating) {
            this.code = code;
            this.icao = icao;
            this.name = name;
            this.alliance = alliance;
            this.kind = kind;
            this.hubs = hubs;
            this.country = country;
            this.rating = rating;
        }

        boolean lowcost() {
            return kind == 'L';
        }
    }

    /** An agency (a "gate") that sells tickets. */
    static final class Gate {
        final String id, label, currency;
        final boolean trusted;
        final int rating;
        /** The poll of a progressive search at which this agency answers (1 or 2). */
        final int speed;
        /** Share (percent) of the itineraries it sells. */
        final int coverage;
        final List<String> paymentMethods;
        /** Countries it sells in (for routes touching them); empty: everywhere. */
        final Set<String> countries;

        Gate(String id, String label, String currency, boolean trusted, int rating, int speed, int coverage,
             List<String> paymentMethods, Set<String> countries) {
            this.id = id;
            this.label = label;
            this.currency = currency;
            this.trusted = trusted;
            this.rating = rating;
            this.speed = speed;
            this.coverage = coverage;
            this.paymentMethods = paymentMethods;
            this.countries = countries;
        }
    }

    static final class Offer {
        final int id;
        final String brand;
        final List<Integer> categories;
        final Set<String> countries;
        final String title;
        final int discount, validDays;
        final String promoPrefix;

        Offer(int id, String brand, List<Integer> categories, Set<String> countries, String title, int discount,
              int validDays, String promoPrefix) {
            this.id = id;
            this.brand = brand;
            this.categories = categories;
            this.countries = countries;
            this.title = title;
            this.discount = discount;
            this.validDays = validDays;
            this.promoPrefix = promoPrefix;
        }
    }

    static final Map<String, String> CONTINENTS = new LinkedHashMap<>();
    static final Map<String, Country> COUNTRIES = new LinkedHashMap<>();
    static final Map<String, City> CITIES = new LinkedHashMap<>();
    static final Map<String, Airport> AIRPORTS = new LinkedHashMap<>();
    static final Map<String, Airline> AIRLINES = new LinkedHashMap<>();
    static final Map<String, Gate> GATES = new LinkedHashMap<>();
    /** Roubles per unit of each currency (the unit prices are reckoned in), lowercase codes. */
    static final Map<String, Double> CURRENCY_RATES = new LinkedHashMap<>();
    static final Map<Integer, String> OFFER_CATEGORIES = new LinkedHashMap<>();
    static final Map<Integer, Offer> OFFERS = new LinkedHashMap<>();

    static {
        for (String row : new String[]{"EU|Europe", "AS|Asia", "NA|North America", "SA|South America", "AF|Africa",
                "OC|Oceania"}) {
            String[] f = row.split("\\|");
            CONTINENTS.put(f[0], f[1]);
        }
        for (String row : new String[]{
                "RU|Russia|EU|rub|0.8", "GB|United Kingdom|EU|gbp|1.3", "FR|France|EU|eur|1.2", "DE|Germany|EU|eur|1.15",
                "NL|Netherlands|EU|eur|1.2", "ES|Spain|EU|eur|1.0", "IT|Italy|EU|eur|1.1", "AT|Austria|EU|eur|1.1",
                "CZ|Czech Republic|EU|czk|0.85", "PT|Portugal|EU|eur|0.95", "GR|Greece|EU|eur|0.95",
                "TR|Turkey|AS|try|0.7", "AE|United Arab Emirates|AS|aed|1.4", "US|United States|NA|usd|1.4",
                "CA|Canada|NA|cad|1.3", "IN|India|AS|inr|0.5", "TH|Thailand|AS|thb|0.6", "SG|Singapore|AS|sgd|1.4",
                "JP|Japan|AS|jpy|1.2", "HK|Hong Kong|AS|hkd|1.4", "AU|Australia|OC|aud|1.3", "EG|Egypt|AF|egp|0.5",
                "BR|Brazil|SA|brl|0.8"}) {
            String[] f = row.split("\\|");
            COUNTRIES.put(f[0], new Country(f[0], f[1], f[2], f[3], Double.parseDouble(f[4])));
        }
        // code|name|country|lat|lon|time zone|population (thousands)|airports: code:name:lat:lon,...
        for (String row : new String[]{
                "MOW|Moscow|RU|55.7558|37.6173|Europe/Moscow|12600|SVO:Sheremetyevo:55.9726:37.4146,DME:Domodedovo:55.4088:37.9063,VKO:Vnukovo:55.5915:37.2615",
                "LED|Saint Petersburg|RU|59.9343|30.3351|Europe/Moscow|5400|LED:Pulkovo:59.8003:30.2625",
                "AER|Sochi|RU|43.5855|39.7231|Europe/Moscow|440|AER:Sochi International:43.4499:39.9566",
                "LON|London|GB|51.5074|-0.1278|Europe/London|9000|LHR:Heathrow:51.4700:-0.4543,LGW:Gatwick:51.1537:-0.1821,STN:Stansted:51.8860:0.2389",
                "MAN|Manchester|GB|53.4808|-2.2426|Europe/London|550|MAN:Manchester Airport:53.3537:-2.2750",
                "PAR|Paris|FR|48.8566|2.3522|Europe/Paris|2150|CDG:Charles de Gaulle:49.0097:2.5479,ORY:Orly:48.7262:2.3652",
                "NCE|Nice|FR|43.7102|7.2620|Europe/Paris|340|NCE:Nice Cote d'Azur:43.6584:7.2159",
                "BER|Berlin|DE|52.5200|13.4050|Europe/Berlin|3650|BER:Berlin Brandenburg:52.3667:13.5033",
                "FRA|Frankfurt|DE|50.1109|8.6821|Europe/Berlin|760|FRA:Frankfurt am Main:50.0379:8.5622",
                "MUC|Munich|DE|48.1351|11.5820|Europe/Berlin|1480|MUC:Franz Josef Strauss:48.3537:11.7750",
                "AMS|Amsterdam|NL|52.3676|4.9041|Europe/Amsterdam|870|AMS:Schiphol:52.3105:4.7683",
                "MAD|Madrid|ES|40.4168|-3.7038|Europe/Madrid|3300|MAD:Adolfo Suarez Barajas:40.4983:-3.5676",
                "BCN|Barcelona|ES|41.3851|2.1734|Europe/Madrid|1620|BCN:El Prat:41.2974:2.0833",
                "ROM|Rome|IT|41.9028|12.4964|Europe/Rome|2870|FCO:Fiumicino:41.8003:12.2389,CIA:Ciampino:41.7994:12.5949",
                "MIL|Milan|IT|45.4642|9.1900|Europe/Rome|1370|MXP:Malpensa:45.6306:8.7281,LIN:Linate:45.4451:9.2767",
                "VIE|Vienna|AT|48.2082|16.3738|Europe/Vienna|1900|VIE:Vienna International:48.1103:16.5697",
                "PRG|Prague|CZ|50.0755|14.4378|Europe/Prague|1310|PRG:Vaclav Havel:50.1008:14.2600",
                "LIS|Lisbon|PT|38.7223|-9.1393|Europe/Lisbon|545|LIS:Humberto Delgado:38.7742:-9.1342",
                "ATH|Athens|GR|37.9838|23.7275|Europe/Athens|660|ATH:Eleftherios Venizelos:37.9364:23.9445",
                "IST|Istanbul|TR|41.0082|28.9784|Europe/Istanbul|15500|IST:Istanbul Airport:41.2753:28.7519,SAW:Sabiha Gokcen:40.8986:29.3092",
                "AYT|Antalya|TR|36.8969|30.7133|Europe/Istanbul|1300|AYT:Antalya Airport:36.8987:30.8005",
                "DXB|Dubai|AE|25.2048|55.2708|Asia/Dubai|3300|DXB:Dubai International:25.2532:55.3657",
                "NYC|New York|US|40.7128|-74.0060|America/New_York|8300|JFK:John F. Kennedy:40.6413:-73.7781,EWR:Newark Liberty:40.6895:-74.1745,LGA:LaGuardia:40.7769:-73.8740",
                "LAX|Los Angeles|US|34.0522|-118.2437|America/Los_Angeles|3900|LAX:Los Angeles International:33.9416:-118.4085",
                "SFO|San Francisco|US|37.7749|-122.4194|America/Los_Angeles|870|SFO:San Francisco International:37.6213:-122.3790",
                "CHI|Chicago|US|41.8781|-87.6298|America/Chicago|2700|ORD:O'Hare:41.9742:-87.9073",
                "MIA|Miami|US|25.7617|-80.1918|America/New_York|450|MIA:Miami International:25.7959:-80.2870",
                "YTO|Toronto|CA|43.6532|-79.3832|America/Toronto|2930|YYZ:Pearson:43.6777:-79.6248",
                "DEL|Delhi|IN|28.7041|77.1025|Asia/Kolkata|16800|DEL:Indira Gandhi:28.5562:77.1000",
                "BOM|Mumbai|IN|19.0760|72.8777|Asia/Kolkata|12400|BOM:Chhatrapati Shivaji Maharaj:19.0896:72.8656",
                "BLR|Bengaluru|IN|12.9716|77.5946|Asia/Kolkata|8400|BLR:Kempegowda:13.1986:77.7066",
                "GOI|Goa|IN|15.2993|74.1240|Asia/Kolkata|150|GOI:Dabolim:15.3808:73.8314",
                "BKK|Bangkok|TH|13.7563|100.5018|Asia/Bangkok|8300|BKK:Suvarnabhumi:13.6900:100.7501,DMK:Don Mueang:13.9126:100.6068",
                "SIN|Singapore|SG|1.3521|103.8198|Asia/Singapore|5700|SIN:Changi:1.3644:103.9915",
                "TYO|Tokyo|JP|35.6762|139.6503|Asia/Tokyo|13900|NRT:Narita:35.7720:140.3929,HND:Haneda:35.5494:139.7798",
                "HKG|Hong Kong|HK|22.3193|114.1694|Asia/Hong_Kong|7500|HKG:Hong Kong International:22.3080:113.9185",
                "SYD|Sydney|AU|-33.8688|151.2093|Australia/Sydney|5300|SYD:Kingsford Smith:-33.9399:151.1753",
                "CAI|Cairo|EG|30.0444|31.2357|Africa/Cairo|9500|CAI:Cairo International:30.1219:31.4056",
                "RIO|Rio de Janeiro|BR|-22.9068|-43.1729|America/Sao_Paulo|6700|GIG:Galeao:-22.8090:-43.2506"}) {
            String[] f = row.split("\\|");
            City city = new City(f[0], f[1], COUNTRIES.get(f[2]), Double.parseDouble(f[3]), Double.parseDouble(f[4]),
                    ZoneId.of(f[5]), Integer.parseInt(f[6]));
            CITIES.put(city.code, city);
            for (String airportRow : f[7].split(",")) {
                String[] a = airportRow.split(":");
                Airport airport = new Airport(a[0], a[1], city, Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                city.airports.add(airport);
                AIRPORTS.put(airport.code, airport);
            }
        }
        // iata|icao|name|alliance|kind|hubs|country|rating
        for (String row : new String[]{
                "SU|AFL|Aeroflot|SkyTeam|F|SVO|RU|7.9", "S7|SBI|S7 Airlines||F|DME|RU|7.8", "DP|PBD|Pobeda||L|VKO|RU|6.9",
                "BA|BAW|British Airways|oneworld|F|LHR|GB|7.6", "U2|EZY|easyJet||L|LGW|GB|6.8",
                "AF|AFR|Air France|SkyTeam|F|CDG|FR|7.7", "KL|KLM|KLM|SkyTeam|F|AMS|NL|7.9",
                "LH|DLH|Lufthansa|Star Alliance|F|FRA,MUC|DE|8.0", "IB|IBE|Iberia|oneworld|F|MAD|ES|7.5",
                "VY|VLG|Vueling||L|BCN|ES|6.7", "AZ|ITY|ITA Airways|SkyTeam|F|FCO|IT|7.3",
                "OS|AUA|Austrian Airlines|Star Alliance|F|VIE|AT|7.8", "OK|CSA|Czech Airlines|SkyTeam|F|PRG|CZ|7.0",
                "TP|TAP|TAP Air Portugal|Star Alliance|F|LIS|PT|7.2", "A3|AEE|Aegean Airlines|Star Alliance|F|ATH|GR|8.1",
                "TK|THY|Turkish Airlines|Star Alliance|F|IST|TR|8.2", "PC|PGT|Pegasus Airlines||L|SAW|TR|6.9",
                "EK|UAE|Emirates||P|DXB|AE|8.7", "AA|AAL|American Airlines|oneworld|F|JFK,ORD,MIA|US|7.2",
                "DL|DAL|Delta Air Lines|SkyTeam|F|JFK,LAX|US|7.6", "UA|UAL|United Airlines|Star Alliance|F|EWR,SFO,ORD|US|7.3",
                "AC|ACA|Air Canada|Star Alliance|F|YYZ|CA|7.4", "AI|AIC|Air India|Star Alliance|F|DEL,BOM|IN|7.0",
                "6E|IGO|IndiGo||L|DEL,BLR|IN|7.1", "TG|THA|Thai Airways|Star Alliance|F|BKK|TH|7.8",
                "SQ|SIA|Singapore Airlines|Star Alliance|P|SIN|SG|9.0", "JL|JAL|Japan Airlines|oneworld|P|HND,NRT|JP|8.8",
                "CX|CPA|Cathay Pacific|oneworld|P|HKG|HK|8.6", "QF|QFA|Qantas|oneworld|P|SYD|AU|8.4",
                "MS|MSR|EgyptAir|Star Alliance|F|CAI|EG|6.9", "LA|LAN|LATAM Airlines||F|GIG|BR|7.4"}) {
            String[] f = row.split("\\|", -1);
            AIRLINES.put(f[0], new Airline(f[0], f[1], f[2], f[3].isEmpty() ? null : f[3], f[4].charAt(0),
                    Arrays.asList(f[5].split(",")), COUNTRIES.get(f[6]), Double.parseDouble(f[7])));
        }
        // id|label|currency|trusted|rating|speed|coverage|payment methods|countries (* everywhere)
        for (String row : new String[]{
                "101|SkyFare|usd|1|9|1|85|card,paypal|*", "102|TripNest|eur|1|8|2|75|card,sofort|*",
                "103|AirBazaar|rub|0|7|1|70|card,qiwi|RU,TR,AE", "104|JetDeals|usd|0|6|2|65|card|*",
                "105|FareHub|gbp|1|8|1|70|card,applepay|*", "106|Tiketo|inr|0|7|2|80|card,upi,netbanking|IN,AE,TH,SG",
                "107|Voyagio|eur|0|6|2|60|card,paypal|*", "108|Cloudfly|usd|1|9|1|55|card,googlepay|*"}) {
            String[] f = row.split("\\|");
            Set<String> countries = f[8].equals("*") ? Collections.emptySet() : new HashSet<>(Arrays.asList(f[8].split(",")));
            GATES.put(f[0], new Gate(f[0], f[1], f[2], f[3].equals("1"), Integer.parseInt(f[4]), Integer.parseInt(f[5]),
                    Integer.parseInt(f[6]), Arrays.asList(f[7].split(",")), countries));
        }
        for (String row : new String[]{"rub|1", "usd|92.5", "eur|100.4", "gbp|117.2", "inr|1.11", "aed|25.19", "try|2.86",
                "cad|67.8", "thb|2.52", "sgd|68.9", "jpy|0.61", "hkd|11.83", "aud|60.7", "egp|1.92", "brl|16.9", "czk|4.02",
                "kzt|0.19", "uah|2.23", "cny|12.8"}) {
            String[] f = row.split("\\|");
            CURRENCY_RATES.put(f[0], Double.parseDouble(f[1]));
        }
        for (String row : new String[]{"1|Flights", "2|Hotels", "3|Car rental", "4|Tours & activities", "5|Insurance"}) {
            String[] f = row.split("\\|");
            OFFER_CATEGORIES.put(Integer.parseInt(f[0]), f[1]);
        }
        // id|brand|categories|countries|title (%d: discount)|discount|valid days|promo code prefix
        for (String row : new String[]{
                "1|SkyFare|1|US,GB,IN|%d%% off international flights|12|14|SKY",
                "2|TripNest|2|US,GB|Up to %d%% off city hotels|25|30|NEST",
                "3|FareHub|1|GB|%d%% off flights to Europe|10|7|HUB",
                "4|Tiketo|1,2|IN|Flat %d%% off domestic flights and stays|15|10|TIK",
                "5|RoadRunner Cars|3|US,GB,IN|%d%% off car rentals of 3 days or more|20|21|ROAD",
                "6|Voyagio|4|US,GB|%d%% off guided city tours|18|45|VOY",
                "7|SafeTrip|5|US,GB,IN|%d%% off annual travel insurance|30|60|SAFE",
                "8|Cloudfly|1,4|US|%d%% off flight and activity bundles|22|5|CLOUD"}) {
            String[] f = row.split("\\|");
            List<Integer> categories = new ArrayList<>();
            for (String id : f[2].split(",")) {
                categories.add(Integer.parseInt(id));
            }
            OFFERS.put(Integer.parseInt(f[0]), new Offer(Integer.parseInt(f[0]), f[1], categories,
                    new HashSet<>(Arrays.asList(f[3].split(","))), f[4], Integer.parseInt(f[5]), Integer.parseInt(f[6]), f[7]));
        }
    }

    // -------------------------------------------------------------------------------------------
    // Lookups

    /** The airports a code stands for: a city code gives its airports, an airport code itself. */
    static List<Airport> airportsOf(String code) {
        if (code == null) {
            return Collections.emptyList();
        }
        String upper = code.trim().toUpperCase(Locale.ROOT);
        City city = CITIES.get(upper);
        if (city != null) {
            return city.airports;
        }
        Airport airport = AIRPORTS.get(upper);
        return airport == null ? Collections.<Airport>emptyList() : Collections.singletonList(airport);
    }

    /** The city of a city or airport code, or null. */
    static City cityOf(String code) {
        if (code == null) {
            return null;
        }
        String upper = code.trim().toUpperCase(Locale.ROOT);
        City city = CITIES.get(upper);
        if (city != null) {
            return city;
        }
        Airport airport = AIRPORTS.get(upper);
        return airport == null ? null : airport.city;
    }

    /** Roubles per unit of a currency; unknown currencies count as US dollars. */
    static double rate(String currency) {
        Double rate = currency == null ? null : CURRENCY_RATES.get(currency.toLowerCase(Locale.ROOT));
        return rate == null ? CURRENCY_RATES.get("usd") : rate;
    }

    static boolean knownCurrency(String currency) {
        return currency != null && CURRENCY_RATES.containsKey(currency.toLowerCase(Locale.ROOT));
    }

    /** Does the text (a typed term) start one of the words of the name, ignoring case and accents? */
    static boolean matches(String name, String term) {
        if (name == null || term == null) {
            return false;
        }
        String n = fold(name);
        String t = fold(term);
        if (t.isEmpty()) {
            return false;
        }
        if (n.startsWith(t)) {
            return true;
        }
        for (String word : n.split("[\\s\\-'.]+")) {
            if (word.startsWith(t)) {
                return true;
            }
        }
        return false;
    }

    static String fold(String text) {
        return java.text.Normalizer.normalize(text, java.text.Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    static String slug(String text) {
        return fold(text).replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
    }

    // -------------------------------------------------------------------------------------------
    // Arithmetic

    /** Great-circle distance in kilometres. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double distanceKm(Airport a, Airport b) {
        return distanceKm(a.lat, a.lon, b.lat, b.lon);
    }

    /** A stable non-negative hash of the parts, the same on every run. */
    static int hash(Object... parts) {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            text.append(part).append('|');
        }
        byte[] digest = md5(text.toString());
        return ((digest[0] & 0x7f) << 24) | ((digest[1] & 0xff) << 16) | ((digest[2] & 0xff) << 8) | (digest[3] & 0xff);
    }

    static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lowercase hex MD5, as the app signs its requests. */
    static String md5Hex(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : md5(text)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
