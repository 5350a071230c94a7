package com.obnodex.android.filter;

import java.io.Serializable;
import java.util.List;

import ru.cyvatix.core.search.object.Flight;

/**
 * "No airport change" filter. A transfer is a layover where the next flight leaves from another
 * airport than the previous one landed at. When active, segments with a transfer are rejected.
 * transferAvailable tells whether any result has a transfer, i.e. whether the filter is worth
 * showing.
 */
public class TransferFilter implements Serializable {

    private boolean withoutTransfers;
    private boolean transferAvailable;
    private boolean returnTransferAvailable;

    public TransferFilter() {
    }

    public TransferFilter(TransferFilter other) {
        this.withoutTransfers = other.withoutTransfers;
        this.transferAvailable = other.transferAvailable;
        this.returnTransferAvailable = other.returnTransferAvailable;
    }

    public boolean isTransferAvailable() {
        return transferAvailable;
    }

    public void setTransferAvailable(boolean transferAvailable) {
        this.transferAvailable = transferAvailable;
    }

    public boolean isReturnTransferAvailable() {
        return returnTransferAvailable;
    }

    public void setReturnTransferAvailable(boolean returnTransferAvailable) {
        this.returnTransferAvailable = returnTransferAvailable;
    }

    public boolean isActive() {
        return withoutTransfers;
    }

    /**
     * True when some flight departs from another airport than the one before it arrived at.
     */
    public boolean hasTransfer(List<Flight> flights) {
        for (int i = 1; i < flights.size(); i++) {
            String arrival = flights.get(i - 1).getArrival();
            if (arrival == null || !arrival.equals(flights.get(i).getDeparture())) {
                return true;
            }
        }
        return false;
    }

    public boolean matches(List<Flight> flights) {
        return !withoutTransfers || !hasTransfer(flights);
    }

    public void reset() {
        withoutTransfers = false;
    }
}
