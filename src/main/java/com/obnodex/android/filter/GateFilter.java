package com.obnodex.android.filter;

import android.content.Context;

import com.obnodex.android.progressivesearch.model.pojo.Terms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cyvatix.core.search.object.GateData;
import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.filter.view.FilterItem;

/**
 * Filters offers by agency (gate) and by payment method. An offer is kept when its agency is
 * checked and, if the agency lists payment methods, it takes at least one checked method.
 * Active while any agency or payment method is unchecked.
 */
public class GateFilter implements Serializable {

    private final List<AgencyItem> agencies = new ArrayList<>();
    private final List<FilterItem> paymentMethods = new ArrayList<>();

    public GateFilter(Context context) {
    }

    public GateFilter(Context context, GateFilter other) {
        for (AgencyItem item : other.agencies) {
            agencies.add(new AgencyItem(item));
        }
        for (FilterItem item : other.paymentMethods) {
            paymentMethods.add(new FilterItem(item));
        }
    }

    /**
     * Replaces the agencies with the gates of the current search, keeping the checked state of
     * agencies already known. Sorted by label.
     */
    public void updateGates(ArrayList<GateData> gates) {
        Map<String, Boolean> checked = new HashMap<>();
        for (AgencyItem item : agencies) {
            checked.put(item.getGateId(), item.getChecked());
        }
        agencies.clear();
        for (GateData gate : gates) {
            if (gate == null || gate.getId() == null) {
                continue;
            }
            String label = gate.getLabel() == null ? gate.getId() : gate.getLabel();
            AgencyItem item = new AgencyItem(gate.getId(), label, gate.getPaymentMethods());
            if (checked.containsKey(gate.getId())) {
                item.setChecked(checked.get(gate.getId()));
            }
            agencies.add(item);
        }
        Collections.sort(agencies, FilterItem.NAME_COMPARATOR);
    }

    public List<AgencyItem> getAgencies() {
        return agencies;
    }

    /**
     * One checked item per payment method, in the order given.
     */
    public void setPaymentMethods(List<String> methods) {
        paymentMethods.clear();
        for (String method : methods) {
            paymentMethods.add(new FilterItem(method));
        }
    }

    public boolean isActive() {
        for (AgencyItem item : agencies) {
            if (!Boolean.TRUE.equals(item.getChecked())) {
                return true;
            }
        }
        for (FilterItem item : paymentMethods) {
            if (!Boolean.TRUE.equals(item.getChecked())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the rejected offers from the proposal's filtered prices; true when one is left.
     * Offers of agencies this filter does not know are kept.
     */
    public boolean matches(Proposal proposal) {
        Map<String, Terms> filtered = new HashMap<>(proposal.getFilteredNativePrices());
        for (String gateId : proposal.getFilteredNativePrices().keySet()) {
            AgencyItem agency = find(gateId);
            if (agency != null && (!Boolean.TRUE.equals(agency.getChecked()) || !takesCheckedPayment(agency))) {
                filtered.remove(gateId);
            }
        }
        proposal.setFilteredNativePrices(filtered);
        return !filtered.isEmpty();
    }

    private boolean takesCheckedPayment(AgencyItem agency) {
        if (agency.getPaymentMethods().isEmpty()) {
            return true;
        }
        for (String method : agency.getPaymentMethods()) {
            FilterItem item = findPaymentMethod(method);
            // A method this filter does not list cannot be unchecked.
            if (item == null || Boolean.TRUE.equals(item.getChecked())) {
                return true;
            }
        }
        return false;
    }

    private FilterItem findPaymentMethod(String method) {
        for (FilterItem item : paymentMethods) {
            if (item.getName() != null && item.getName().equals(method)) {
                return item;
            }
        }
        return null;
    }

    private AgencyItem find(String gateId) {
        for (AgencyItem item : agencies) {
            if (item.getGateId().equals(gateId)) {
                return item;
            }
        }
        return null;
    }

    public void reset() {
        for (AgencyItem item : agencies) {
            item.setChecked(true);
        }
        for (FilterItem item : paymentMethods) {
            item.setChecked(true);
        }
    }
}
