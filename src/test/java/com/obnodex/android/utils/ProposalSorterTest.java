/*
 * Builds round-trip Proposals from JSON with Gson and checks the order ProposalSorter.sort gives
 * for each sort type, with the result read as a string of signs. proposal() writes the price,
 * total minutes and two legs, and leg() places a single flight on the OUT or BACK day, with hours
 * turned into seconds. The cases are chosen so each key gives a different order, and so ties in
 * price fall back first to flight minutes and then to departure.
 */
package com.obnodex.android.utils;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.obnodex.android.progressivesearch.model.pojo.Proposal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The orders the results can be sorted in (SortDialogFragment's choices). */
public class ProposalSorterTest {

    /**
     * OUT is a day in epoch seconds, and BACK is 7 × 86400 s, a week later.
     */
    private static final long OUT = 1728000000L;
    private static final long BACK = OUT + 7 * 86400L;

    /** A round trip: price, total minutes, then departure and arrival hour and flight minutes per leg. */
    private static Proposal proposal(String sign, long price, int totalMinutes, int outDeparture, int outArrival, int outMinutes,
                                     int backDeparture, int backArrival, int backMinutes) {
        String json = "{'sign':'" + sign + "','total_duration':" + totalMinutes + ",'terms':{'g':{'unified_price':" + price + "}},"
                + "'segment':[" + leg(OUT, outDeparture, outArrival, outMinutes) + "," + leg(BACK, backDeparture, backArrival, backMinutes) + "]}";
        // The JSON is written with single quotes for readability and turned into double quotes
        // before Gson parses it.
        Proposal proposal = new Gson().fromJson(json.replace('\'', '"'), Proposal.class);
        proposal.calculateBestPrice();
        proposal.resetToActualBestPrice();
        return proposal;
    }

    private static String leg(long day, int departureHour, int arrivalHour, int minutes) {
        // Timestamps are the day plus the hour times 3600, so hour 5 on OUT is OUT + 18000.
        return "{'flight':[{'local_departure_timestamp':" + (day + departureHour * 3600L) + ",'local_arrival_timestamp':"
                + (day + arrivalHour * 3600L) + ",'duration':" + minutes + "}]}";
    }

    private static String sorted(List<Proposal> proposals, int type, boolean multiCity) {
        // Sorting a copy leaves the shared Arrays.asList in its given order for the next call.
        List<Proposal> list = new ArrayList<>(proposals);
        ProposalSorter.sort(list, type, multiCity);
        StringBuilder signs = new StringBuilder();
        for (Proposal proposal : list) {
            signs.append(proposal.getSign());
        }
        return signs.toString();
    }

    @Test
    public void eachSortTypeOrdersByItsOwnKey() {
        List<Proposal> proposals = Arrays.asList(
                proposal("A", 300, 200, 5, 12, 120, 6, 22, 120),
                proposal("B", 100, 100, 6, 14, 480, 20, 21, 180),
                proposal("C", 200, 300, 8, 9, 60, 7, 8, 60));
        // Type 0 orders by price: B 100, C 200, A 300.
        assertEquals("BCA", sorted(proposals, 0, false));
        // The outbound departure hours are 5, 6, 8 (ABC), the outbound arrivals 9, 12, 14 (CAB),
        // the return departures 6, 7, 20 (ACB), the return arrivals 8, 21, 22 (CBA), and
        // total_duration 100, 200, 300 (BAC).
        assertEquals("ABC", sorted(proposals, 1, false));
        assertEquals("CAB", sorted(proposals, 2, false));
        assertEquals("ACB", sorted(proposals, 3, false));
        assertEquals("CBA", sorted(proposals, 4, false));
        assertEquals("BAC", sorted(proposals, 5, false));
        // Ticket minutes times price, both against the cheapest ticket (B).
        assertEquals("CBA", sorted(proposals, 6, false));
        // A multi-city search has no way back: the return orders fall back to price.
        assertEquals("BCA", sorted(proposals, 3, true));
        assertEquals("BCA", sorted(proposals, 4, true));
    }

    @Test
    public void equalPricesGoShorterTicketFirstThenEarlierDeparture() {
        List<Proposal> proposals = Arrays.asList(
                proposal("A", 100, 0, 6, 9, 200, 18, 20, 100),
                proposal("B", 100, 0, 10, 12, 150, 18, 20, 100),
                proposal("C", 100, 0, 8, 10, 150, 18, 20, 100),
                proposal("D", 90, 0, 12, 20, 500, 18, 20, 100));
        // D is cheapest at 90. Among the ties at 100, A has 300 flight minutes while B and C have
        // 250 each, and C departs at 8 before B at 10.
        assertEquals("DCBA", sorted(proposals, 0, false));
    }
}
