package ru.cyvatix.core.search;

import com.obnodex.android.progressivesearch.model.pojo.Terms;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.cyvatix.core.search.object.GateData;
import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.core.search.object.SearchData;

public class SearchDataValidator {

    /**
     * Lowest unified price over all terms of all proposals, 0 when there is none. Works on data
     * not yet validated.
     */
    public int getMinPriceForSearchData(SearchData searchData) {
        long min = Long.MAX_VALUE;
        if (searchData != null && searchData.getProposals() != null) {
            for (Proposal proposal : searchData.getProposals()) {
                if (proposal == null) {
                    continue;
                }
                for (Terms terms : proposal.getTerms().values()) {
                    if (terms != null && terms.getUnifiedPrice() != null) {
                        min = Math.min(min, terms.getUnifiedPrice());
                    }
                }
            }
        }
        return min == Long.MAX_VALUE ? 0 : (int) Math.min(min, Integer.MAX_VALUE);
    }

    /**
     * Order matters: gates get their ids from their keys, incorrect proposals are dropped, terms
     * of gates missing from gates_info are removed, proposals left without terms are dropped, and
     * only then are best prices, filtered prices and the minimal price computed. Changes the data
     * in place and returns it.
     */
    public SearchData validateAndFixSearchData(SearchData searchData) {
        if (searchData == null || searchData.getProposals() == null) {
            return searchData;
        }
        if (searchData.getGatesInfo() != null) {
            for (Map.Entry<String, GateData> gate : searchData.getGatesInfo().entrySet()) {
                if (gate.getValue() != null && gate.getValue().getId() == null) {
                    gate.getValue().setId(gate.getKey());
                }
            }
        }

        Iterator<Proposal> proposals = searchData.getProposals().iterator();
        while (proposals.hasNext()) {
            Proposal proposal = proposals.next();
            if (proposal == null || !proposal.isCorrect()) {
                proposals.remove();
                continue;
            }
            List<String> unknownGates = new ArrayList<>();
            for (String gateId : proposal.getTerms().keySet()) {
                if (searchData.getGateById(gateId) == null) {
                    unknownGates.add(gateId);
                }
            }
            for (String gateId : unknownGates) {
                proposal.getTerms().remove(gateId);
            }
            if (proposal.getTerms().isEmpty()) {
                proposals.remove();
            }
        }

        long minPrice = Long.MAX_VALUE;
        for (Proposal proposal : searchData.getProposals()) {
            proposal.calculateBestPrice();
            proposal.setTotalWithFilters(proposal.getBestPrice());
            proposal.setFilteredNativePrices(proposal.getNativePrices());
            minPrice = Math.min(minPrice, proposal.getBestPrice());
        }
        searchData.setMinPrice(minPrice == Long.MAX_VALUE ? null : minPrice);
        return searchData;
    }
}
