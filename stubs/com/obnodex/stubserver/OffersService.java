// Stand-in for the offers (deals) backend, which can't be had here: GET api/v1/offers and
// api/v1/offers/<id>. Answers the offers of StubData that run in the asked country, with their
// categories, promo codes for that country, expiry at the end of a day in the asked time zone and
// images of the asked widths.
package com.obnodex.stubserver;

import com.obnodex.stubserver.StubData.Offer;
import com.obnodex.stubserver.StubServer.BadRequest;
import com.obnodex.stubserver.StubServer.Reply;
import com.obnodex.stubserver.StubServer.Request;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.obnodex.stubserver.StubServer.map;

final class OffersService {

    private OffersService() {
    }

    private static final DateTimeFormatter EXPIRES = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    static void register() {
        StubServer.route("GET", "(?:/.*)?/api/v1/offers", (request, path) -> offers(request));
        StubServer.route("GET", "(?:/.*)?/api/v1/offers/([^/]+)", (request, path) -> offer(request, path.group(1)));
        StubServer.route("GET", "/partner/deal", (request, path) -> dealPage(request));
    }

    private static Reply offers(Request request) {
        String country = request.required("country_code").toUpperCase(Locale.ROOT);
        List<Object> offers = new ArrayList<>();
        Set<Integer> categories = new LinkedHashSet<>();
        for (Offer offer : StubData.OFFERS.values()) {
            if (offer.countries.contains(country)) {
                offers.add(offerJson(offer, country, request));
                categories.addAll(offer.categories);
            }
        }
        List<Object> categoryList = new ArrayList<>();
        for (Integer id : categories) {
            categoryList.add(map("id", id, "name", StubData.OFFER_CATEGORIES.get(id)));
        }
        return Reply.json(200, map("offer_categories", categoryList, "offers", offers));
    }

    private static Reply offer(Request request, String id) {
        String country = request.required("country_code").toUpperCase(Locale.ROOT);
        Offer offer;
        try {
            offer = StubData.OFFERS.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            offer = null;
        }
        if (offer == null || !offer.countries.contains(country)) {
            throw new BadRequest(404, "No offer " + id + " in " + country);
        }
        return Reply.json(200, offerJson(offer, country, request));
    }

    private static Map<String, Object> offerJson(Offer offer, String country, Request request) {
        ZoneId zone;
        try {
            zone = ZoneId.of(request.param("time_zone", "UTC"));
        } catch (DateTimeException e) {
            zone = ZoneOffset.UTC;
        }
        // Valid to the end of the last day where the user is, given in UTC.
        String expires = LocalDate.now(zone).plusDays(offer.validDays).atStartOfDay(zone)
                .withZoneSameInstant(ZoneOffset.UTC).minusNanos(1_000_000).format(EXPIRES);
        String bannerWidth = request.param("banner_v_width", "720");
        String iconWidth = request.param("icon_v_width", "96");
        String title = String.format(Locale.ROOT, offer.title, offer.discount);
        List<String> categoryNames = new ArrayList<>();
        for (Integer id : offer.categories) {
            categoryNames.add(StubData.OFFER_CATEGORIES.get(id).toLowerCase(Locale.ROOT));
        }
        String description = offer.brand + " gives " + offer.discount + "% off " + String.join(" and ", categoryNames)
                + " booked from " + country + " with the promo code below, for " + offer.validDays + " days.";
        String promo = offer.promoPrefix + offer.discount + country;
        return map("id", offer.id, "title", title, "description", description,
                "banner_image_url", StubServer.baseUrl() + "/images/offers/banner/" + bannerWidth + "/" + offer.id + ".png",
                "brand_icon_url", StubServer.baseUrl() + "/images/offers/icon/" + iconWidth + "/" + offer.id + ".png",
                "brand_name", offer.brand, "promocodes", java.util.Collections.singletonList(promo),
                "expires_at", expires,
                "deal_url", StubServer.baseUrl() + "/partner/deal?offer=" + offer.id + "&country=" + country,
                "offer_categories", offer.categories);
    }

    private static Reply dealPage(Request request) {
        Offer offer = StubData.OFFERS.get(request.intParam("offer", -1));
        if (offer == null) {
            return Reply.html(404, "<html><body><h1>This deal is over</h1></body></html>");
        }
        return Reply.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + StubServer.escapeHtml(offer.brand)
                + "</title></head><body><h1>" + StubServer.escapeHtml(offer.brand) + "</h1><p>"
                + StubServer.escapeHtml(String.format(Locale.ROOT, offer.title, offer.discount))
                + "</p><p>Enter your promo code at checkout.</p></body></html>");
    }
}
