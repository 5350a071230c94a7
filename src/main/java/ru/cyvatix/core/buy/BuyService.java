/*
 * Retrofit description of the buy request: a GET on the search's order URL, returning a JSON body
 * mapped to BuyData.
 */
package ru.cyvatix.core.buy;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ru.cyvatix.core.buy.object.BuyData;

public interface BuyService {
	@GET(
			value = "searches/{SearchId}/order_urls/{OrderURL}.json"
	)
	Call<BuyData> getBuyData(
			@Path(
					"SearchId"
			) String searchId,
			@Path(
					"OrderURL"
			) String orderUrl,
			@Query(
					value = "marker",
					encoded = true
			) String marker,
			@Query(
					value = "unique"
			) String unique
	);
}
