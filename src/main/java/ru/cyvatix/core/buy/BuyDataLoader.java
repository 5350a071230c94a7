/*
 * Asynchronously loads the buy data for one search result. The loader builds its call from
 * BuyParams and the search source, and BaseAsyncLoader enqueues it. Valid results are kept and
 * passed to the listener with the source tag; failures pass only the internal error code.
 */
package ru.cyvatix.core.buy;

import retrofit2.Call;

import ru.cyvatix.core.buy.object.BuyData;
import ru.cyvatix.core.buy.params.BuyParams;
import ru.cyvatix.core.buy.query.BuyProcessListener;
import ru.cyvatix.core.http.api.BaseAsyncLoader;
import ru.cyvatix.core.search.params.SearchParams;

public class BuyDataLoader extends BaseAsyncLoader<BuyData> {
	private BuyData loadedData;

	private final BuyParams buyParams;

	private final SearchParams searchParams;

	private final BuyProcessListener listener;

	private final String sourceTag;

	private String host;

	public BuyDataLoader(BuyParams buyParams, SearchParams searchParams, String host, BuyProcessListener listener, String sourceTag) {
		this.buyParams = buyParams;
		this.searchParams = searchParams;
		this.host = host;
		this.listener = listener;
		this.sourceTag = sourceTag;
	}

	@Override
	protected boolean isDataValid(BuyData response) {
		// Null and "" both mean no error. Any other error text makes BaseAsyncLoader report
		// internal code 44 instead of success.
		return response.getError() == null || response.getError().equals("");
	}

	@Override
	protected Call<BuyData> createCall() {
		// A new service and HTTP client are built for each call, using the host given to the
		// constructor.
		BuyService service = BuyApi.getService(buyParams.getContext(), host);
		return service.getBuyData(
				buyParams.getSearchId(),
				buyParams.getOrderUrl(),
				buyParams.getUrlEncodedMarkerWithSource(searchParams),
				String.valueOf(buyParams.getUnique())
		);
	}

	@Override
	protected void onSuccess(BuyData data) {
		// Stored so resendBuyUrl can replay it later.
		loadedData = data;
		listener.onSuccess(data, sourceTag);
	}

	@Override
	protected void onError(int errorCodeInternal, int errorCodeNetwork) {
		listener.onError(errorCodeInternal);
	}

	/**
	 * Repeats the last successful result without a network request. If no load has succeeded yet,
	 * the listener receives null.
	 */
	public void resendBuyUrl() {
		listener.onSuccess(loadedData, sourceTag);
	}
}
