package com.obnodex.android.filter;

import java.util.ArrayList;
import java.util.List;

import ru.cyvatix.filter.view.FilterItem;

/**
 * An agency (gate) choice: the gate id, its label as name, and the payment methods it takes.
 */
public class AgencyItem extends FilterItem {
    private String gateId;
    private List<String> paymentMethods;

    public AgencyItem(String gateId, String label, List<String> paymentMethods) {
        super(label);
        this.gateId = gateId;
        this.paymentMethods = paymentMethods == null ? new ArrayList<String>() : new ArrayList<>(paymentMethods);
    }

    public AgencyItem(AgencyItem other) {
        super(other);
        this.gateId = other.gateId;
        this.paymentMethods = new ArrayList<>(other.paymentMethods);
    }

    public String getGateId() {
        return gateId;
    }

    public List<String> getPaymentMethods() {
        return paymentMethods;
    }
}
