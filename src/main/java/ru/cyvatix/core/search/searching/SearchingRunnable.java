/*
 * Background poll loop for one ticket search. It signs the parameters and loads the search-id data
 * once. Then, every three seconds, it downloads the latest result parts and merges them. Parts go
 * into a full result until one reports ready_to_display; that result is validated and posted as
 * success, or as error 37 if empty. Later parts build a separate magic-fare result, seeded from
 * the full one. It is posted when a part carrying only a search id arrives, which ends the thread.
 * Each outcome reaches the listener through Handler posts; exceptions become numeric error codes.
 */
package ru.cyvatix.core.search.searching;

import android.os.Handler;

import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import ru.cyvatix.core.http.exception.ApiException;
import ru.cyvatix.core.http.exception.ConnectionException;
import ru.cyvatix.core.http.exception.NoResultsFoundException;
import ru.cyvatix.core.http.exception.ParseException;
import ru.cyvatix.core.http.exception.ServerException;
import ru.cyvatix.core.http.exception.WrongSignatureException;
import ru.cyvatix.core.http.runnable.ErrorRunnable;
import ru.cyvatix.core.search.SearchDataLoader;
import ru.cyvatix.core.search.SearchDataValidator;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.object.SearchIdData;
import ru.cyvatix.core.search.params.SearchParams;

class SearchingRunnable implements Runnable {

	private Handler handler;
	private SearchDataLoader dataLoader;
	private SearchParams params;
	private CyvatixInnerSearchListener listener;
	/**
	 * Volatile because stop() writes it from another thread while run() reads it on the search
	 * thread.
	 */
	private volatile boolean running = true;
	private OkHttpClient client;
	private String searchId;

	public SearchingRunnable(SearchParams searchParams, String searchId, OkHttpClient client, Handler handler, CyvatixInnerSearchListener listener) {
		this.listener = listener;
		this.params = searchParams;
		this.handler = handler;
		this.client = client;
		this.searchId = searchId;
	}

	@Override
	public void run() {
		SearchDataValidator dataValidator = new SearchDataValidator();
		dataLoader = new SearchDataLoader();
		SearchData full = new SearchData();
		SearchData magic = new SearchData();
		full.initEmptyCollections();
		magic.initEmptyCollections();
		running = true;
		boolean magicFareLoaded = false;
		// fireEvent keeps interim counts going until success is posted. validDataLoaded marks that
		// the full result was published. magicFareLoaded marks that a non-empty part arrived from
		// then on.
		boolean fireEvent = true;
		boolean validDataLoaded = false;

		params.setupSignature();
		params.setupMarker();

		try {
			SearchIdData searchIdData = dataLoader.loadSearchIdData(params, searchId, client);
			// A null result is handled like unparseable data and ends in error 44 below.
			if (searchIdData == null) {
				throw new ParseException();
			}

			while (running) {
				try {
					// An interrupt only ends this sleep early; the loop continues until running is
					// false.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// The interim count is marked unfinished and comes from what was merged in earlier
				// passes, so it lags one download behind.
				if (full.getProposals() != null && full.getProposals().size() != 0 && fireEvent) {
					handler.post(new TicketCountChanged(full.getProposals().size(),
							dataValidator.getMinPriceForSearchData(full), searchIdData.getCurrencyRates(), false));
				}

				// пытаемся все скачать и парсить
				List<SearchData> dataParts = dataLoader.loadSearchDataParts(params.getContext(), searchId, client, searchIdData);
				if (dataParts == null) {
					throw new ParseException();
				}

				for (SearchData part : dataParts) {

					// This branch runs once. Validation covers only the parts merged before this
					// one, and because validDataLoaded is set here, the ready part itself never
					// reaches full.
					if (isReadyToDisplay(part) && !validDataLoaded) {
						full.setCurrencies(searchIdData.getCurrencyRates());
						full = dataValidator.validateAndFixSearchData(full);

						if (full.getProposals() != null && !full.getProposals().isEmpty()) {
							handler.post(new TicketCountChanged(full.getProposals().size(), dataValidator.getMinPriceForSearchData(full), searchIdData.getCurrencyRates(),
									true));
							full.setSearchCompletionTime(System.currentTimeMillis());
							handler.post(new EndRunnable(full));
							fireEvent = false;
						} else {
							// An empty validated result is reported as error 37, the same code
							// used for NoResultsFoundException. Polling still continues.
							handler.post(new ErrorRunnable(37, listener));
						}
						validDataLoaded = true;
					}

					// Any non-empty part from the ready part onward switches collection into the
					// magic result. The flag is later sent to the listener as isGates.
					if (validDataLoaded && part != null && part.getProposals() != null && !part.getProposals().isEmpty()) {
						magicFareLoaded = true;
					}

					// A part with a search id but no status, proposals, airlines, airports or
					// gates info ends the search. If no non-empty part came after success, magic
					// is still the empty object made above and isGates is false.
					if (isMagicFareOnly(part)) {
						magic = dataValidator.validateAndFixSearchData(magic);
						handler.post(new MagicFareLoadedRunnable(magic, magicFareLoaded));
						return;
					}

					if (!validDataLoaded) {
						mergeInto(full, part);
					}

					if (magicFareLoaded && part != null && part.getProposals() != null && !part.getProposals().isEmpty()) {
						// The first time, magic gets the currency rates and is merged with the
						// full result through mergeMagicFareWithGatesCopy before this part is
						// added.
						if (magic.getProposals().isEmpty()) {
							magic.setCurrencies(searchIdData.getCurrencyRates());
							mergeMagicFare(magic, full);
						}
						mergeInto(magic, part);
					}

				}

			}

		} catch (ConnectionException e) {
			// Connection failures map to 35. Signature, server and no-results failures map to 36,
			// 43 and 37 and also pass the response code (-1 if absent) and the search id (empty if
			// absent). Parse failures map to 44 and other API errors to 34.
			handler.post(new ErrorRunnable(35, listener));
		} catch (WrongSignatureException e) {
			handler.post(new ErrorRunnable(36, e.getResponseCode() == null ? -1 : e.getResponseCode(), e.getSearchId() == null ? ""
					: e.getSearchId(), listener));
		} catch (ServerException e) {
			handler.post(new ErrorRunnable(43, e.getResponseCode() == null ? -1 : e.getResponseCode(), e.getSearchId() == null ? "" : e
					.getSearchId(), listener));
		} catch (NoResultsFoundException e) {
			handler.post(new ErrorRunnable(37, e.getResponseCode() == null ? -1 : e.getResponseCode(), e.getSearchId() == null ? ""
					: e.getSearchId(), listener));
		} catch (ParseException e) {
			handler.post(new ErrorRunnable(44, listener));
		} catch (ApiException e) {
			handler.post(new ErrorRunnable(34, listener));
		}

	}

	private SearchData mergeInto(SearchData main, SearchData add) {
		main.mergeSearchData(add);
		return main;
	}

	private SearchData mergeMagicFare(SearchData magicFareSearchData, SearchData correctSearchData) {
		// The merge changes magicFareSearchData in place. run() does not use the return value.
		magicFareSearchData.mergeMagicFareWithGatesCopy(correctSearchData);
		return correctSearchData;
	}

	private boolean isReadyToDisplay(SearchData data) {
		if (data == null) {
			return false;
		} else {
			// Case-insensitive comparison; a null status never counts as ready.
			return data.getStatus() != null && data.getStatus().equalsIgnoreCase("ready_to_display");
		}
	}

	private boolean isMagicFareOnly(SearchData data) {
		if (data == null) {
			return false;
		} else {
			return data.getStatus() == null && data.getProposals() == null && data.getAirlines() == null && data.getAirports() == null &&
					data.getGatesInfo() == null && data.getSearchId() != null;
		}
	}

	/**
	 * Also silences the inner runnables below, which read this listener field only when the
	 * handler runs them.
	 */
	public void stop() {
		running = false;
		listener = null;
	}

	/**
	 * Posted to the handler; if stop() has cleared the listener by then, it does nothing.
	 */
	public class MagicFareLoadedRunnable implements Runnable {

		private final SearchData magicFareData;
		private boolean isGates;

		public MagicFareLoadedRunnable(SearchData magicFareData, boolean isGates) {
			this.isGates = isGates;
			this.magicFareData = magicFareData;
		}

		@Override
		public void run() {
			if (listener != null) {
				listener.onMagicFareLoaded(magicFareData, isGates);
			}
		}
	}

	public class TicketCountChanged implements Runnable {

		private int ticketCount;
		private boolean finished;
		private int minPrice;
		private Map<String, Double> currencyRates;

		public TicketCountChanged(int ticketCount, int minPrice, Map<String, Double> currencyRates, boolean finished) {
			this.ticketCount = ticketCount;
			this.finished = finished;
			this.minPrice = minPrice;
			this.currencyRates = currencyRates;
		}

		@Override
		public void run() {
			if (listener != null)
				listener.onTicketCountChanged(ticketCount, minPrice, currencyRates, finished);
		}
	}

	public class EndRunnable implements Runnable {

		private final SearchData data;

		public EndRunnable(SearchData data) {
			this.data = data;
		}

		@Override
		public void run() {
			if (listener != null) {
				listener.onSuccess(data);
			}
		}
	}

}
