package ru.cyvatix.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.obnodex.android.progressivesearch.model.DeviceInfoBuilder;
import com.obnodex.android.progressivesearch.model.pojo.Terms;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import ru.cyvatix.core.buy.BuyDataLoader;
import ru.cyvatix.core.buy.object.BuyData;
import ru.cyvatix.core.buy.params.BuyParams;
import ru.cyvatix.core.buy.query.BuyProcessListener;
import ru.cyvatix.core.http.HttpUtils;
import ru.cyvatix.core.identification.SdkConfig;
import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.params.SearchParams;
import ru.cyvatix.core.search.searching.CyvatixInnerSearchListener;
import ru.cyvatix.core.search.searching.SearchListener;
import ru.cyvatix.core.search.searching.SearchProposalsTask;
import ru.cyvatix.core.utils.CoreDefined;

/**
 * Entry point of the flight search SDK: one ticket search and one buy request at a time, with
 * their last results. Call it on the main thread; callbacks arrive there too. The backend is
 * the one CoreDefined names (a remote config setting).
 */
public class CyvatixSDK {

    /**
     * State of the last ticket search.
     */
    public enum SearchingTicketsStatus {
        IDLE,
        SEARCHING,
        FINISHED,
        ERROR,
        CANCELED
    }

    private static final String BUY_PREFERENCES_NAME = "cyvatix_buy";

    private static volatile CyvatixSDK instance;

    private Context context;
    private SdkConfig config;

    private SearchProposalsTask searchTask;
    private SearchListener searchListener;
    private SearchingTicketsStatus searchingTicketsStatus = SearchingTicketsStatus.IDLE;
    private SearchParams lastSearchParams;
    private SearchData searchData;

    private BuyDataLoader buyLoader;
    private BuyProcessListener buyListener;
    private SearchingTicketsStatus buyStatus = SearchingTicketsStatus.IDLE;
    private InnerBuyListener currentBuyListener;
    private int lastBuyErrorCode;

    public static CyvatixSDK getInstance() {
        if (instance == null) {
            synchronized (CyvatixSDK.class) {
                if (instance == null) {
                    instance = new CyvatixSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Safe to call on every screen: it only keeps the application context and the newest
     * config, and leaves searches and results alone.
     */
    public void init(Context context, SdkConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    /**
     * null before init.
     */
    public SdkConfig getConfig() {
        return config;
    }

    /**
     * Starts a ticket search and cancels the running one. The search listener is cleared, so the
     * screen showing this search sets its own with setOnTicketsSearchListener. Results replace
     * getSearchData when the search succeeds.
     */
    public void startTicketsSearch(SearchParams searchParams) {
        if (searchTask == null) {
            searchTask = new SearchProposalsTask();
        }
        searchListener = null;
        lastSearchParams = searchParams;
        String searchId = UUID.randomUUID().toString();
        searchTask.startTicketsSearch(searchParams, searchId, createSearchClient(searchParams), innerSearchListener);
        searchingTicketsStatus = SearchingTicketsStatus.SEARCHING;
    }

    private OkHttpClient createSearchClient(SearchParams searchParams) {
        Context appContext = searchParams.getContext() != null ? searchParams.getContext() : context;
        HeadersInterceptor headersInterceptor = new HeadersInterceptor();
        headersInterceptor.addHeader("Accept", HttpUtils.getInfoHeaderValue(appContext));
        headersInterceptor.addHeader("Accept-Language", searchParams.getLocale());
        headersInterceptor.addHeader("Client-Device-Info", DeviceInfoBuilder.INSTANCE.getDeviceInfo(appContext, "search"));
        return new OkHttpClient.Builder()
                .addInterceptor(headersInterceptor)
                .connectTimeout(45, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .build();
    }

    public SearchingTicketsStatus getSearchingTicketsStatus() {
        return searchingTicketsStatus;
    }

    public void setOnTicketsSearchListener(SearchListener listener) {
        this.searchListener = listener;
    }

    /**
     * Results of the last successful search, kept while a new search runs (the results screen
     * under the searching screen still shows them); null before any search succeeded.
     */
    public SearchData getSearchData() {
        return searchData;
    }

    public SearchParams getSearchParamsOfLastSearch() {
        return lastSearchParams;
    }

    private final CyvatixInnerSearchListener innerSearchListener = new CyvatixInnerSearchListener() {
        @Override
        public void onSuccess(SearchData data) {
            searchData = data;
            searchingTicketsStatus = SearchingTicketsStatus.FINISHED;
            if (searchListener != null) {
                searchListener.onSuccess(data);
            }
        }

        @Override
        public void onProgressUpdate(int progress) {
            if (searchListener != null) {
                searchListener.onProgressUpdate(progress);
            }
        }

        @Override
        public void onCanceled() {
            searchingTicketsStatus = SearchingTicketsStatus.CANCELED;
            if (searchListener != null) {
                searchListener.onCanceled();
            }
        }

        /**
         * Magic fare parts arrive after the results were shown; the shown results stay as they
         * are.
         */
        @Override
        public void onMagicFareLoaded(SearchData data, boolean isGates) {
        }

        @Override
        public void onTicketCountChanged(int ticketCount, int minPrice, Map<String, Double> currencyRates, boolean finished) {
        }

        @Override
        public void onError(int errorCode, int respCode, String statusCode) {
            // A search that already delivered its results stays finished.
            if (searchingTicketsStatus != SearchingTicketsStatus.FINISHED) {
                searchingTicketsStatus = SearchingTicketsStatus.ERROR;
            }
            if (searchListener != null) {
                searchListener.onError(errorCode, respCode, statusCode);
            }
        }
    };

    /**
     * Asks for the buy link of the proposal at gate gateId; the result goes to listener (or to
     * the one set later with setOnBuyProcessListener). A running buy request is dropped.
     */
    public void startBuyProcess(Proposal proposal, String gateId, BuyProcessListener listener) {
        if (buyLoader != null) {
            buyLoader.cancel();
            buyLoader = null;
        }
        buyListener = listener;
        currentBuyListener = null;
        Terms terms = proposal == null || gateId == null ? null : proposal.getTerms().get(gateId);
        if (searchData == null || lastSearchParams == null || terms == null || terms.getUrl() == null) {
            buyStatus = SearchingTicketsStatus.ERROR;
            lastBuyErrorCode = 44;
            if (buyListener != null) {
                buyListener.onError(lastBuyErrorCode);
            }
            return;
        }
        BuyParams buyParams = new BuyParams();
        buyParams.setContext(context != null ? context : lastSearchParams.getContext());
        buyParams.setSearchId(searchData.getSearchId());
        buyParams.setOrderUrl(String.valueOf(terms.getUrl()));
        buyParams.setUniqueness(markGateOpenedToday(buyParams.getContext(), gateId));
        buyStatus = SearchingTicketsStatus.SEARCHING;
        currentBuyListener = new InnerBuyListener();
        buyLoader = new BuyDataLoader(buyParams, lastSearchParams, CoreDefined.getBaseUrl(), currentBuyListener, gateId);
        buyLoader.load();
    }

    /**
     * True when no buy request for this gate was made today before; records today's request.
     */
    private static boolean markGateOpenedToday(Context context, String gateId) {
        SharedPreferences preferences = context.getSharedPreferences(BUY_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        boolean unique = !today.equals(preferences.getString(gateId, null));
        preferences.edit().putString(gateId, today).apply();
        return unique;
    }

    public void setOnBuyProcessListener(BuyProcessListener listener) {
        setOnBuyProcessListener(listener, false);
    }

    /**
     * With resendResult, a buy request that already finished reports its result again to the
     * new listener, e.g. to a screen recreated while the request ran.
     */
    public void setOnBuyProcessListener(BuyProcessListener listener, boolean resendResult) {
        buyListener = listener;
        if (!resendResult || listener == null) {
            return;
        }
        if (buyStatus == SearchingTicketsStatus.FINISHED && buyLoader != null) {
            buyLoader.resendBuyUrl();
        } else if (buyStatus == SearchingTicketsStatus.ERROR) {
            listener.onError(lastBuyErrorCode);
        }
    }

    /**
     * Drops the running buy request; its result is not reported. The listener gets onCanceled.
     */
    public void cancelBuyProcess() {
        if (buyLoader != null) {
            buyLoader.cancel();
            buyLoader = null;
        }
        currentBuyListener = null;
        buyStatus = SearchingTicketsStatus.CANCELED;
        if (buyListener != null) {
            buyListener.onCanceled();
        }
    }

    /**
     * Forwards the results of one buy request, and ignores them once another request started or
     * this one was cancelled.
     */
    private class InnerBuyListener implements BuyProcessListener {

        @Override
        public void onSuccess(BuyData buyData, String gateId) {
            if (currentBuyListener != this) {
                return;
            }
            buyStatus = SearchingTicketsStatus.FINISHED;
            if (buyListener != null) {
                buyListener.onSuccess(buyData, gateId);
            }
        }

        @Override
        public void onError(int errorCode) {
            if (currentBuyListener != this) {
                return;
            }
            buyStatus = SearchingTicketsStatus.ERROR;
            lastBuyErrorCode = errorCode;
            if (buyListener != null) {
                buyListener.onError(errorCode);
            }
        }

        @Override
        public void onCanceled() {
            if (currentBuyListener == this && buyListener != null) {
                buyListener.onCanceled();
            }
        }
    }
}
