package com.obnodex.android.managers;

import com.obnodex.android.progressivesearch.model.pojo.Segment;
import com.obnodex.android.progressivesearch.model.pojo.Terms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cyvatix.core.search.object.GateData;
import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.core.search.params.SearchParams;

/**
 * Holds the proposal the user is looking at in the legacy flight flow, with the gates of its
 * search, and answers which agencies sell it and at what price. Agencies are the gate ids of
 * the proposal's filtered offers, cheapest first; prices are unified prices (roubles).
 */
public class ProposalManager {

    private static final ProposalManager instance = new ProposalManager();

    private Proposal proposal;
    private Map<String, GateData> gates = new HashMap<>();
    private SearchParams searchParams;
    private List<String> agencies = new ArrayList<>();

    public static ProposalManager getInstance() {
        return instance;
    }

    /**
     * Selects proposal and orders its agencies: by price, then by higher gate rating, agencies
     * without a rating last.
     */
    public void setProposal(Proposal proposal, Map<String, GateData> gates, SearchParams searchParams) {
        this.proposal = proposal;
        this.gates = gates == null ? new HashMap<String, GateData>() : gates;
        this.searchParams = searchParams;
        this.agencies = new ArrayList<>();
        if (proposal == null) {
            return;
        }
        final Map<String, Terms> offers = proposal.getFilteredNativePrices();
        agencies.addAll(offers.keySet());
        Collections.sort(agencies, new Comparator<String>() {
            @Override
            public int compare(String first, String second) {
                int byPrice = Long.compare(unifiedPriceOf(offers.get(first)), unifiedPriceOf(offers.get(second)));
                if (byPrice != 0) {
                    return byPrice;
                }
                Integer firstRate = rateOf(first);
                Integer secondRate = rateOf(second);
                if (firstRate == null) {
                    return secondRate == null ? 0 : 1;
                }
                if (secondRate == null) {
                    return -1;
                }
                return secondRate - firstRate;
            }
        });
    }

    private Integer rateOf(String gateId) {
        GateData gate = gates.get(gateId);
        return gate == null ? null : gate.getRates();
    }

    private static long unifiedPriceOf(Terms terms) {
        return terms == null || terms.getUnifiedPrice() == null ? Long.MAX_VALUE : terms.getUnifiedPrice();
    }

    public Proposal getSelectedProposal() {
        return proposal;
    }

    /**
     * Gate ids, cheapest first.
     */
    public List<String> agencies() {
        return agencies;
    }

    /**
     * The same as agencies().
     */
    public List<String> getKeys() {
        return agencies;
    }

    /**
     * The offers in agency order.
     */
    public List<Terms> getProposals() {
        List<Terms> offers = new ArrayList<>();
        if (proposal != null) {
            for (String gateId : agencies) {
                offers.add(proposal.getFilteredNativePrices().get(gateId));
            }
        }
        return offers;
    }

    public Map<String, GateData> gates() {
        return gates;
    }

    public Map<String, GateData> getGates() {
        return gates;
    }

    /**
     * The cheapest agency, or null without offers.
     */
    public String bestAgencyCode() {
        return agencies.isEmpty() ? null : agencies.get(0);
    }

    /**
     * The agency preselected for buying: the cheapest one.
     */
    public String getSelectedGateId() {
        return bestAgencyCode();
    }

    /**
     * Label of the cheapest agency, or null.
     */
    public String getAgencyName() {
        return getGateName(bestAgencyCode());
    }

    /**
     * Label of the gate, or null when unknown.
     */
    public String getGateName(String gateId) {
        GateData gate = gateId == null ? null : gates.get(gateId);
        return gate == null ? null : gate.getLabel();
    }

    public long bestPrice() {
        return priceOf(bestAgencyCode());
    }

    /**
     * Unified price of the gate's offer; 0 when the gate has no offer.
     */
    public long priceOf(String gateId) {
        if (proposal == null || gateId == null) {
            return 0;
        }
        Terms terms = proposal.getFilteredNativePrices().get(gateId);
        if (terms == null) {
            terms = proposal.getNativePrices().get(gateId);
        }
        return terms == null || terms.getUnifiedPrice() == null ? 0 : terms.getUnifiedPrice();
    }

    public long getPrice(String gateId) {
        return priceOf(gateId);
    }

    /**
     * The searched route for analytics, e.g. "MOW-LED 2024-05-01, LED-MOW 2024-05-08"; "" without
     * search params.
     */
    public String getSearchLabel() {
        StringBuilder label = new StringBuilder();
        if (searchParams != null) {
            for (Segment segment : searchParams.getSegments()) {
                if (label.length() > 0) {
                    label.append(", ");
                }
                label.append(segment.getOrigin()).append("-").append(segment.getDestination()).append(" ").append(segment.getDate());
            }
        }
        return label.toString();
    }

    /**
     * Orders proposals by their price after filters, cheapest first.
     */
    public Comparator<Proposal> getComparator() {
        return new Comparator<Proposal>() {
            @Override
            public int compare(Proposal first, Proposal second) {
                return Long.compare(first.getTotalWithFilters(), second.getTotalWithFilters());
            }
        };
    }
}
