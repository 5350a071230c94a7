package ru.cyvatix.core.http.runnable;

import ru.cyvatix.core.http.api.BaseAsyncLoader;
import ru.cyvatix.core.search.searching.CyvatixInnerSearchListener;

/**
 * Delivers a search error to the listener on the thread that runs it (the search handler's
 * thread). Internal codes: 34 bad response or crash, 35 connection failed, 36 wrong signature,
 * 37 no results, 43 server error, 44 missing or invalid data.
 */
public class ErrorRunnable implements Runnable {

    private final int errorCode;
    private final int responseCode;
    private final String searchId;
    private final CyvatixInnerSearchListener listener;

    /**
     * For errors without a response: the response code is -1 and the search id is empty.
     */
    public ErrorRunnable(int errorCode, CyvatixInnerSearchListener listener) {
        this(errorCode, BaseAsyncLoader.RESPONSE_CODE_UNKNOWN, "", listener);
    }

    public ErrorRunnable(int errorCode, int responseCode, String searchId, CyvatixInnerSearchListener listener) {
        this.errorCode = errorCode;
        this.responseCode = responseCode;
        this.searchId = searchId;
        this.listener = listener;
    }

    /**
     * The listener may already be null when the search was stopped before this was built; the
     * error is then dropped.
     */
    @Override
    public void run() {
        if (listener != null) {
            listener.onError(errorCode, responseCode, searchId);
        }
    }
}
