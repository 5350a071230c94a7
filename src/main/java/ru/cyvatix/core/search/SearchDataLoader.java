package ru.cyvatix.core.search;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import ru.cyvatix.core.http.exception.ApiException;
import ru.cyvatix.core.http.exception.ConnectionException;
import ru.cyvatix.core.http.exception.NoResultsFoundException;
import ru.cyvatix.core.http.exception.ParseException;
import ru.cyvatix.core.http.exception.ServerException;
import ru.cyvatix.core.http.exception.WrongSignatureException;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.object.SearchIdData;
import ru.cyvatix.core.search.params.SearchParams;
import ru.cyvatix.core.search.search_data.SearchDataGsonConverterFactory;
import ru.cyvatix.core.search.search_id_data.SearchIdDataGsonConverterFactory;
import ru.cyvatix.core.utils.CoreDefined;

/**
 * Blocking requests of one search, run on the search worker thread. The search id is made by the
 * SDK and sent as the "uuid" query parameter:
 * <ul>
 * <li>POST {base}searches?uuid={id} with the SearchParams JSON starts the search and answers
 * SearchIdData ({"search_id", "currency_rates"});</li>
 * <li>GET {base}searches_results?uuid={id} answers a JSON array of result parts (SearchData).</li>
 * </ul>
 * {base} is CoreDefined.getBaseUrl(). HTTP 403 gives WrongSignatureException, 400 and 404
 * NoResultsFoundException, 500 and above ServerException, other failures ApiException; a failed
 * connection gives ConnectionException and an unreadable body ParseException.
 */
public class SearchDataLoader {

    public interface SearchService {
        @POST("searches")
        Call<SearchIdData> startSearch(@Query("uuid") String searchId, @Body SearchParams params);

        @GET("searches_results")
        Call<List<SearchData>> getSearchResults(@Query("uuid") String searchId);
    }

    private final Gson gson = new Gson();

    public SearchIdData loadSearchIdData(SearchParams params, String searchId, OkHttpClient client) throws ApiException, ParseException {
        SearchService service = new Retrofit.Builder()
                .baseUrl(CoreDefined.getBaseUrl())
                .client(client)
                .addConverterFactory(SearchIdDataGsonConverterFactory.create(gson))
                .build()
                .create(SearchService.class);
        return execute(service.startSearch(searchId, params), searchId);
    }

    /**
     * Returns the parts the server has ready now; an empty list when none are.
     */
    public List<SearchData> loadSearchDataParts(Context context, String searchId, OkHttpClient client, SearchIdData searchIdData) throws ApiException, ParseException {
        SearchService service = new Retrofit.Builder()
                .baseUrl(CoreDefined.getBaseUrl())
                .client(client)
                .addConverterFactory(SearchDataGsonConverterFactory.create(gson))
                .build()
                .create(SearchService.class);
        return execute(service.getSearchResults(searchId), searchId);
    }

    private <T> T execute(Call<T> call, String searchId) throws ApiException, ParseException {
        Response<T> response;
        try {
            response = call.execute();
        } catch (IOException e) {
            // The converters wrap parse failures in IOException.
            if (e.getCause() instanceof ParseException) {
                throw (ParseException) e.getCause();
            }
            throw new ConnectionException();
        }
        int code = response.code();
        if (code == 403) {
            throw new WrongSignatureException(searchId, code);
        } else if (code == 400 || code == 404) {
            throw new NoResultsFoundException(searchId, code);
        } else if (code >= 500) {
            throw new ServerException(searchId, code);
        } else if (!response.isSuccessful()) {
            throw new ApiException(searchId, code);
        }
        T body = response.body();
        if (body == null) {
            throw new ParseException();
        }
        return body;
    }
}
