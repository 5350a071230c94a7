/*
 * Narrows a search's proposals with fourteen sub-filters: a currency filter, range filters over
 * price, duration, stop-over length, stop count and departure/arrival times, and choice filters
 * over carriers, airports, alliances, transfers and gates. filter() walks every proposal in a
 * SearchData, resets its filtered total and native prices, then keeps it only if each active
 * sub-filter accepts it; inactive sub-filters accept everything. updateRanges widens the range
 * bounds and fills the choice lists from a list of proposals. The currency and gate checks write a
 * recalculated total back into accepted proposals, so filtering changes the Proposal objects
 * themselves. filter, reset and updateRanges are synchronized on the same instance.
 */
package com.obnodex.android.filter;

import android.content.Context;

import com.obnodex.android.utils.BestPriceCalculator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import ru.cyvatix.core.http.exception.ApiException;
import ru.cyvatix.core.search.object.AirlineData;
import ru.cyvatix.core.search.object.AirportData;
import ru.cyvatix.core.search.object.Flight;
import ru.cyvatix.core.search.object.GateData;
import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.core.search.object.ResultsSegment;
import ru.cyvatix.core.search.object.SearchData;

/**
 * Serializable, so every sub-filter held in the fields below is serialized with it.
 */
public class ProposalFilter2 implements ProposalFilter, Serializable {
    private final CurrencyFilter currencyFilter;
    private final RangeFilter priceFilter;
    private final ValidatingCarrierFilter validatingCarrierFilter;
    private final AirportFilter airportFilter;
    private final AllianceFilter allianceFilter;
    private final GateFilter gateFilter;
    /**
     * Bounds are stop-over durations in minutes, from the proposal's per-segment min/max maps.
     */
    private final RangeFilter stopOverFilter;
    /**
     * Bounds are minutes since midnight of the first flight's local departure in segment 0.
     */
    private final RangeFilter departureFilter;
    private final RangeFilter returnDepartureFilter;
    private final RangeFilter arrivalFilter;
    private final RangeFilter returnArrivalFilter;
    /**
     * Bounds are stop counts per segment, taken as flights in the segment minus one.
     */
    private final RangeFilter maxStopsFilter;
    private final TransferFilter transferFilter;
    /**
     * One range serves both directions; the direct and return durations are checked against the
     * same bounds.
     */
    private final RangeFilter durationFilter;

    /**
     * Only the alliance and gate filters take the Context; the rest need none.
     */
    public ProposalFilter2(Context c) {
        currencyFilter = new CurrencyFilter();
        priceFilter = new RangeFilter();
        validatingCarrierFilter = new ValidatingCarrierFilter();
        airportFilter = new AirportFilter();
        allianceFilter = new AllianceFilter(c);
        gateFilter = new GateFilter(c);
        stopOverFilter = new RangeFilter();
        departureFilter = new RangeFilter();
        returnDepartureFilter = new RangeFilter();
        arrivalFilter = new RangeFilter();
        returnArrivalFilter = new RangeFilter();
        maxStopsFilter = new RangeFilter();
        transferFilter = new TransferFilter();
        durationFilter = new RangeFilter();
    }

    /**
     * Builds each sub-filter by passing oldFilter's matching sub-filter to its constructor, so the
     * new instance holds its own sub-filter objects; copy() uses this.
     */
    public ProposalFilter2(Context c, ProposalFilter2 oldFilter) {
        validatingCarrierFilter = new ValidatingCarrierFilter(oldFilter.getValidatingCarrierFilter());
        airportFilter = new AirportFilter(oldFilter.getAirportFilter());
        currencyFilter = new CurrencyFilter(oldFilter.getCurrencyFilter());
        priceFilter = new RangeFilter(oldFilter.getPriceFilter());
        allianceFilter = new AllianceFilter(c, oldFilter.getAllianceFilter());
        gateFilter = new GateFilter(c, oldFilter.getGateFilter());
        durationFilter = new RangeFilter(oldFilter.getDurationFilter());
        stopOverFilter = new RangeFilter(oldFilter.getStopOverFilter());
        departureFilter = new RangeFilter(oldFilter.getDepartureFilter());
        arrivalFilter = new RangeFilter(oldFilter.getArrivalFilter());
        returnArrivalFilter = new RangeFilter(oldFilter.getReturnArrivalFilter());
        returnDepartureFilter = new RangeFilter(oldFilter.getReturnDepartureFilter());
        maxStopsFilter = new RangeFilter(oldFilter.getMaxStopsFilter());
        transferFilter = new TransferFilter(oldFilter.getTransferFilter());
    }

    @Override
    public synchronized List<Proposal> filter(SearchData searchData) {
        List<Proposal> filteredProposals = new ArrayList<>();
        List<Proposal> proposals = searchData.getProposals();
        Map<String, AirlineData> airlineData = searchData.getAirlines();
        Map<String, GateData> gateData = searchData.getGatesInfo();
        List<ResultsSegment> segments = searchData.getSegments();

        // No proposals gives an empty list, and the gate filter is then neither updated nor reset.
        if (proposals == null) {
            return new ArrayList<>();
        }
        // The gate filter gets all gates of the search before the loop so matchesGates can judge
        // against them; an inactive gate filter is reset instead.
        if (gateFilter.isActive()) {
            gateFilter.updateGates(new ArrayList<>(gateData.values()));
        } else {
            gateFilter.reset();
        }

        for (Proposal proposal : proposals) {
            // With the currency filter active the total is left as it is here; matchesCurrency
            // later sets it from BestPriceCalculator for proposals it accepts.
            if (!currencyFilter.isActive()) {
                proposal.setTotalWithFilters(proposal.getBestPrice());
            }
            // Each pass starts from the full native prices, so currency narrowing in
            // matchesCurrency works on a fresh copy of the per-gate prices.
            proposal.setFilteredNativePrices(proposal.getNativePrices());

            if (passesAll(airlineData, segments, proposal)) {
                filteredProposals.add(proposal);
            }
        }
        return filteredProposals;
    }

    private boolean passesAll(Map<String, AirlineData> airlineData, List<ResultsSegment> segments, Proposal proposal) {
        // && stops at the first failing check, so order matters: price is checked before currency
        // and gates, against the total set in filter(), and the two checks that recompute the
        // total run last, only for proposals that passed everything else.
        return matchesDuration(proposal) &&
                matchesPrice(proposal) &&
                matchesStopOvers(proposal) &&
                matchesReturnDeparture(proposal) &&
                matchesDeparture(proposal) &&
                matchesArrival(proposal) &&
                matchesReturnArrival(proposal) &&
                matchesStops(proposal) &&
                matchesValidatingCarrier(proposal) &&
                matchesAlliances(airlineData, proposal) &&
                matchesAirports(proposal) &&
                matchesTransfers(proposal) &&
                matchesCurrency(proposal) &&
                matchesGates(proposal);
    }

    /**
     * Stops are flights minus one per segment: a segment of 3 flights has 2 stops. Segment 1 is
     * checked only when there are exactly two segments, and both must be in range.
     */
    public boolean matchesStops(Proposal proposal) {
        boolean result = true;
        if (maxStopsFilter.isActive()) {
            result = maxStopsFilter.isInRange(proposal.getSegmentFlights(0).size() - 1);
            if (proposal.getSegments().size() == 2) {
                result = maxStopsFilter.isInRange(proposal.getSegmentFlights(1).size() - 1) && result;
            }
        }
        return result;
    }

    public boolean matchesAlliances(Map<String, AirlineData> airlineData, Proposal proposal) {
        if (allianceFilter.isActive()) {
            for (Flight flight : proposal.getAllFlights()) {
                // Looks up each flight's operating carrier in the search's airline map; a single
                // flight whose alliance is rejected fails the whole proposal.
                if (!allianceFilter.matches(airlineData.get(flight.getOperatingCarrier()).getAllianceName())) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean matchesAirports(Proposal proposal) {
        if (airportFilter.isActive()) {
            for (Flight flight : proposal.getAllFlights()) {
                // Both ends of every flight, including connecting airports, must be accepted.
                if (!airportFilter.matches(flight.getDeparture()) || !airportFilter.matches(flight.getArrival())) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean matchesValidatingCarrier(Proposal proposal) {
        return !validatingCarrierFilter.isActive() || validatingCarrierFilter.matches(proposal.getValidatingCarrier());
    }

    public boolean matchesDeparture(Proposal proposal) {
        if (departureFilter.isActive()) {
            Calendar calendar = Calendar.getInstance();
            // The local timestamp is in seconds; the cast to long before multiplying by 1000 keeps
            // the product from overflowing int. Reading the fields in UTC leaves the local time
            // unshifted, so 30600 seconds gives 8 h 30 min, pos 8*60+30 = 510.
            calendar.setTimeInMillis((long) proposal.getSegmentFlights(0).get(0).getLocalDepartureTimestamp() * 1000L);
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            // minutes since the start of the local day
            int pos = calendar.get(Calendar.MINUTE) + calendar.get(Calendar.HOUR_OF_DAY) * 60;
            return departureFilter.isInRange(pos);
        }
        return true;
    }

    public boolean matchesReturnDeparture(Proposal proposal) {
        // A proposal with fewer than two segments passes, since it has no return leg to test.
        if (returnDepartureFilter.isActive() && proposal.getSegments().size() >= 2) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis((long) proposal.getSegmentFlights(1).get(0).getLocalDepartureTimestamp() * 1000L);
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            int pos = calendar.get(Calendar.MINUTE) + calendar.get(Calendar.HOUR_OF_DAY) * 60;
            return returnDepartureFilter.isInRange(pos);
        }
        return true;
    }

    public boolean matchesArrival(Proposal proposal) {
        if (arrivalFilter.isActive()) {
            Calendar calendar = Calendar.getInstance();
            // Uses the arrival of the last flight in segment 0, the end of the outbound leg,
            // converted the same way as the departure.
            calendar.setTimeInMillis((long) proposal.getSegmentFlights(0).get(proposal.getSegmentFlights(0).size() - 1).getLocalArrivalTimestamp() * 1000L);
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            int pos = calendar.get(Calendar.MINUTE) + calendar.get(Calendar.HOUR_OF_DAY) * 60;
            return arrivalFilter.isInRange(pos);
        }
        return true;
    }

    public boolean matchesReturnArrival(Proposal proposal) {
        if (returnArrivalFilter.isActive() && proposal.getSegments().size() >= 2) {
            Calendar calendar = Calendar.getInstance();
            // Last flight of segment 1 gives the return arrival, in minutes since local midnight.
            calendar.setTimeInMillis((long) proposal.getSegmentFlights(1).get(proposal.getSegmentFlights(1).size() - 1).getLocalArrivalTimestamp() * 1000L);
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            int pos = calendar.get(Calendar.MINUTE) + calendar.get(Calendar.HOUR_OF_DAY) * 60;
            return returnArrivalFilter.isInRange(pos);
        }
        return true;
    }

    public boolean matchesTransfers(Proposal proposal) {
        boolean result = true;
        if (transferFilter.isActive()) {
            // Each leg's flight list is judged as a whole; the return leg counts only with exactly
            // two segments.
            boolean forward = transferFilter.matches(proposal.getSegmentFlights(0));
            boolean backward = true;
            if (proposal.getSegments().size() == 2) {
                backward = transferFilter.matches(proposal.getSegmentFlights(1));
            }
            result = forward && backward;
        }
        return result;
    }

    public boolean matchesStopOvers(Proposal proposal) {
        if (stopOverFilter.isActive()) {
            Map<String, Integer> forward = proposal.getDirectMinAndMaxStopOverDurationInMinutes();
            // The leg's longest stop-over goes through acceptsMax and its shortest through
            // acceptsMin; the return leg, when there are exactly two segments, must pass the same
            // two checks.
            boolean result = stopOverFilter.acceptsMax(forward.get("max")) && stopOverFilter.acceptsMin(forward.get("min"));
            if (proposal.getSegments().size() == 2) {
                Map<String, Integer> backward = proposal.getReturnMinAndMaxStopOverDurationInMinutes();
                result = result && stopOverFilter.acceptsMax(backward.get("max")) && stopOverFilter.acceptsMin(backward.get("min"));
            }
            return result;
        }
        return true;
    }

    public boolean matchesDuration(Proposal proposal) {
        if (durationFilter.isActive()) {
            // A return leg summing to 0 is treated like a missing one, so the direct duration is
            // checked twice.
            int returnDuration = 0;
            int directDuration = 0;
            for (Flight flight : proposal.getSegmentFlights(0)) {
                // Leg duration adds each flight's delay to its duration: flights of 120+0 and
                // 90+45 give 255.
                directDuration += (flight.getDuration() + flight.getDelay());
            }

            if (proposal.getSegments().size() > 1) {
                for (Flight flight : proposal.getSegmentFlights(1)) {
                    returnDuration += (flight.getDuration() + flight.getDelay());
                }
            }
            // one-way proposals check the direct duration in place of the missing return
            return durationFilter.isInRange(directDuration) && durationFilter.isInRange(returnDuration == 0 ? directDuration : returnDuration);
        }
        return true;
    }

    public boolean matchesPrice(Proposal proposal) {
        // Compares getTotalWithFilters, which filter() has just set to the best price when the
        // currency filter is inactive.
        return !priceFilter.isActive() ||
                priceFilter.isInRange(proposal.getTotalWithFilters());
    }

    public boolean matchesCurrency(Proposal proposal) {
        if (currencyFilter.isActive()) {
            // Prices are narrowed before matches() decides, so the match and the recalculated
            // total both see the narrowed prices.
            currencyFilter.filterPrices(proposal);
            if (currencyFilter.matches(proposal)) {
                try {
                    // If the calculator throws, the trace is printed, the earlier total stays and
                    // the proposal is still accepted.
                    proposal.setTotalWithFilters(BestPriceCalculator.calculate(proposal));
                } catch (ApiException e) {
                    e.printStackTrace();
                }
                return true;
            }
            return false;
        }
        return true;
    }

    public boolean matchesGates(Proposal proposal) {
        if (gateFilter.isActive()) {
            // An accepted proposal gets its total recalculated, after any currency narrowing has
            // run; a calculator failure keeps the old total but still accepts it.
            if (gateFilter.matches(proposal)) {
                try {
                    proposal.setTotalWithFilters(BestPriceCalculator.calculate(proposal));
                } catch (ApiException e) {
                    e.printStackTrace();
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean isActive() {
        // True as soon as any one sub-filter is active.
        return currencyFilter.isActive() ||
                priceFilter.isActive() ||
                gateFilter.isActive() ||
                validatingCarrierFilter.isActive() ||
                airportFilter.isActive() ||
                allianceFilter.isActive() ||
                durationFilter.isActive() ||
                departureFilter.isActive() ||
                stopOverFilter.isActive() ||
                transferFilter.isActive() ||
                arrivalFilter.isActive() ||
                returnArrivalFilter.isActive() ||
                returnDepartureFilter.isActive() ||
                maxStopsFilter.isActive();
    }

    public ValidatingCarrierFilter getValidatingCarrierFilter() {
        return validatingCarrierFilter;
    }

    public AirportFilter getAirportFilter() {
        return airportFilter;
    }

    public RangeFilter getDurationFilter() {
        return durationFilter;
    }

    public RangeFilter getPriceFilter() {
        return priceFilter;
    }

    public RangeFilter getStopOverFilter() {
        return stopOverFilter;
    }

    public RangeFilter getDepartureFilter() {
        return departureFilter;
    }

    public RangeFilter getArrivalFilter() {
        return arrivalFilter;
    }

    public RangeFilter getReturnArrivalFilter() {
        return returnArrivalFilter;
    }

    public RangeFilter getReturnDepartureFilter() {
        return returnDepartureFilter;
    }

    public AllianceFilter getAllianceFilter() {
        return allianceFilter;
    }

    public CurrencyFilter getCurrencyFilter() {
        return currencyFilter;
    }

    public TransferFilter getTransferFilter() {
        return transferFilter;
    }

    public GateFilter getGateFilter() {
        return gateFilter;
    }

    public RangeFilter getMaxStopsFilter() {
        return maxStopsFilter;
    }

    @Override
    public synchronized void reset() {
        validatingCarrierFilter.reset();
        airportFilter.reset();
        allianceFilter.reset();
        currencyFilter.reset();
        priceFilter.reset();
        gateFilter.reset();
        durationFilter.reset();
        stopOverFilter.reset();
        departureFilter.reset();
        returnDepartureFilter.reset();
        arrivalFilter.reset();
        returnArrivalFilter.reset();
        maxStopsFilter.reset();
        transferFilter.reset();
    }

    @Override
    public synchronized void updateRanges(Context context, SearchData searchData, List<Proposal> proposals) {
        Map<String, AirportData> airportsData = new HashMap<>();
        Map<String, AirlineData> airlinesData = new HashMap<>();
        Map<String, GateData> gatesData = new HashMap<>();
        List<String> paymentMethods = new ArrayList<>();
        for (Proposal proposal : proposals) {
            // Best price is cast to int before it becomes a price bound.
            priceFilter.setMaxValue((int) Math.max(priceFilter.getMaxValue(), proposal.getBestPrice()));
            priceFilter.setMinValue((int) Math.min(priceFilter.getMinValue(), proposal.getBestPrice()));

            maxStopsFilter.setMaxValue(Math.max(maxStopsFilter.getMaxValue(), proposal.getMaxStops()));
            maxStopsFilter.setMinValue(Math.min(maxStopsFilter.getMinValue(), proposal.getMaxStops()));

            // Departure and arrival bounds use the flight's own minutes-from-day-start values, the
            // same unit the match methods compute.
            departureFilter.setMinValue(Math.min(departureFilter.getMinValue(), proposal.getSegmentFlights(0).get(0).getDepartureInMinutesFromDayBeginning()));
            departureFilter.setMaxValue(Math.max(departureFilter.getMaxValue(), proposal.getSegmentFlights(0).get(0).getDepartureInMinutesFromDayBeginning()));

            arrivalFilter.setMinValue(Math.min(arrivalFilter.getMinValue(), proposal.getSegmentFlights(0).get(proposal.getSegmentFlights(0).size() - 1).getArrivaInMinutesFromDayBeginning()));
            arrivalFilter.setMaxValue(Math.max(arrivalFilter.getMaxValue(), proposal.getSegmentFlights(0).get(proposal.getSegmentFlights(0).size() - 1).getArrivaInMinutesFromDayBeginning()));

            // Return-time bounds grow only from proposals with at least two segments.
            if (proposal.getSegments().size() >= 2) {
                returnDepartureFilter.setMinValue(Math.min(returnDepartureFilter.getMinValue(), proposal.getSegmentFlights(1).get(0).getDepartureInMinutesFromDayBeginning()));
                returnDepartureFilter.setMaxValue(Math.max(returnDepartureFilter.getMaxValue(), proposal.getSegmentFlights(1).get(0).getDepartureInMinutesFromDayBeginning()));

                returnArrivalFilter.setMinValue(Math.min(returnArrivalFilter.getMinValue(), proposal.getSegmentFlights(1).get(proposal.getSegmentFlights(1).size() - 1).getArrivaInMinutesFromDayBeginning()));
                returnArrivalFilter.setMaxValue(Math.max(returnArrivalFilter.getMaxValue(), proposal.getSegmentFlights(1).get(proposal.getSegmentFlights(1).size() - 1).getArrivaInMinutesFromDayBeginning()));
            }

            durationFilter.setMaxValue(Math.max(durationFilter.getMaxValue(), proposal.getDirectDurationInMinutes()));
            durationFilter.setMinValue(Math.min(durationFilter.getMinValue(), proposal.getDirectDurationInMinutes()));

            // Return durations widen the same range as direct ones, as matchesDuration tests both
            // against it.
            if (proposal.getSegments().size() >= 2) {
                durationFilter.setMaxValue(Math.max(durationFilter.getMaxValue(), proposal.getReturnDurationInMinutes()));
                durationFilter.setMinValue(Math.min(durationFilter.getMinValue(), proposal.getReturnDurationInMinutes()));
            }

            Map<String, Integer> forward = proposal.getDirectMinAndMaxStopOverDurationInMinutes();
            // The min/max maps are unboxed here, so each must hold both "max" and "min" keys.
            stopOverFilter.setMaxValue(Math.max(stopOverFilter.getMaxValue(), forward.get("max")));
            stopOverFilter.setMinValue(Math.min(stopOverFilter.getMinValue(), forward.get("min")));

            if (proposal.getSegments().size() >= 2) {
                Map<String, Integer> backward = proposal.getReturnMinAndMaxStopOverDurationInMinutes();
                stopOverFilter.setMaxValue(Math.max(stopOverFilter.getMaxValue(), backward.get("max")));
                stopOverFilter.setMinValue(Math.min(stopOverFilter.getMinValue(), backward.get("min")));
            }

            for (String gate : proposal.getNativePrices().keySet()) {
                // Gates are keyed by id with dashes removed, so ids "a-b" and "ab" share the key
                // "ab" and only the first one found is kept.
                String pureName = gate.replace("-", "");
                if (searchData.getGateById(gate) != null && !gatesData.containsKey(pureName)) {
                    gatesData.put(pureName, searchData.getGateById(gate));
                }
            }

            // Rescans all gates gathered so far on each proposal; the contains check keeps each
            // payment method once, in first-seen order.
            for (GateData gateData : gatesData.values()) {
                if (gateData.getPaymentMethods() != null) {
                    for (String str : gateData.getPaymentMethods()) {
                        if (!paymentMethods.contains(str)) {
                            paymentMethods.add(str);
                        }
                    }
                }
            }

            // The helper returns the map to keep using, so the result is assigned back each time.
            airportsData = proposal.addMissingAirportsToHashMap(airportsData, searchData.getAirports());
            airlinesData = proposal.addMissingAirlinesToHashMap(airlinesData, searchData.getAirlines());

            // Transfer flags are only ever raised here, never cleared, so once a leg with a
            // transfer is seen they stay true until the transfer filter is reset.
            if (!transferFilter.isTransferAvailable() && transferFilter.hasTransfer(proposal.getSegmentFlights(0))) {
                transferFilter.setTransferAvailable(true);
            }
            if (!transferFilter.isReturnTransferAvailable() && proposal.getSegments().size() >= 2 && transferFilter.hasTransfer(proposal.getSegmentFlights(1))) {
                transferFilter.setReturnTransferAvailable(true);
            }
        }

        // The airport filter also receives every proposal in searchData, not just the list passed
        // in.
        getAirportFilter().setAirports(airportsData, searchData.getProposals());
        getAllianceFilter().setAirlines(airlinesData);
        getValidatingCarrierFilter().setAirlines(airlinesData);
        getCurrencyFilter().setGates(gatesData);
        // Sorting runs after the lists are set, so it orders the new entries.
        getValidatingCarrierFilter().sortCarriers();
        getAllianceFilter().sortAlliances();
        getAirportFilter().sortAirports();
        getGateFilter().setPaymentMethods(paymentMethods);
    }

    @Override
    public ProposalFilter copy(Context c) {
        return new ProposalFilter2(c, this);
    }
}
