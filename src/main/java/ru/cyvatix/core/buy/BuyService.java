package ru.cyvatix.core.buy;

import retrofit2.b.f;
import retrofit2.b.t;
import retrofit2.Call;
import retrofit2.http.Path;

import ru.cyvatix.core.buy.object.BuyData;

public interface BuyService {
	/**
	 * The marker argument arrives already URL-encoded from BuyParams, and unique is 0 or 1 as a
	 * string.
	 */
	@f(
			a = "/searches/{SearchId}/order_urls/{OrderURL}.json"
	)
	Call<BuyData> getBuyData(
			@Path(
					"SearchId"
			) String searchId,
			@Path(
					"OrderURL"
			) String orderUrl,
			@t(
					a = "marker"
			) String marker,
			@t(
					a = "unique"
			) String unique
	);
}
