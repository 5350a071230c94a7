package ru.cyvatix.core.buy.query;

import ru.cyvatix.core.buy.object.BuyData;

/**
 * Result of CyvatixSDK.startBuyProcess, delivered on the main thread.
 */
public interface BuyProcessListener {

    /**
     * gateId is the agency (gate) the buy was started for.
     */
    void onSuccess(BuyData buyData, String gateId);

    /**
     * 34: bad response code, 35: connection failed, 44: missing or invalid data.
     */
    void onError(int errorCode);

    void onCanceled();
}
