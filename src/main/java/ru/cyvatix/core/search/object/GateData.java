/*
 * Describes one gate as parsed by Gson, with a copy constructor and an equals that compares only
 * ids. The id lacks @Expose, so when Gson skips unannotated fields it is filled only by setId or
 * the copy constructor.
 */
package ru.cyvatix.core.search.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GateData {
    private String id;
    @Expose
    private String label;
    @Expose
    private String currency_code;
    @Expose
    private Integer rates;
    @Expose
    @SerializedName(value = "mobile_version")
    private boolean mobileVersion = false;
    @Expose
    @SerializedName(value = "payment_methods")
    private List<String> paymentMethods;
    @Expose
    @SerializedName(value = "is_trusted")
    private boolean isTrusted = false;

    /**
     * Copies every field, and paymentMethods gets its own ArrayList, so changing the copy's list
     * leaves the source untouched. A null list stays null, and a null argument throws
     * NullPointerException.
     */
    public GateData(GateData gateData) {
        this.id = gateData.id;
        this.label = gateData.label;
        this.currency_code = gateData.currency_code;
        this.mobileVersion = gateData.mobileVersion;
        if(gateData.paymentMethods != null) {
            this.paymentMethods = new ArrayList<>(gateData.paymentMethods);
        }
        this.rates = gateData.rates;
        this.isTrusted = gateData.isTrusted;
    }

    public GateData() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCurrencyCode() {
        return currency_code;
    }

    public void setCurrencyCode(String currency_code) {
        this.currency_code = currency_code;
    }

    public Integer getRates() {
        return rates;
    }

    /**
     * The primitive field is boxed on return, so the result is never null.
     */
    public Boolean hasMobileVersion() {
        return mobileVersion;
    }

    /**
     * The Boolean parameter is unboxed, so null throws NullPointerException.
     */
    public void setMobileVersion(Boolean mobile_version) {
        this.mobileVersion = mobile_version;
    }

    public List<String> getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(List<String> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public boolean isTrusted() {
        return isTrusted;
    }

    @Override
    public boolean equals(Object o) {
        // Gates with the same id are equal whatever their other fields hold, and two null ids also
        // match because Objects.equals treats two nulls as equal.
        if (!(o instanceof GateData)) return false;
        return Objects.equals(id, ((GateData) o).getId());
    }
}
