package com.obnodex.android.api;

import com.obnodex.android.trackflight.model.pojo.AirlineDetails;
import com.obnodex.android.trackflight.model.pojo.Airlines;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Every path starts with a slash, so it resolves from the host root of the base URL the caller
 * gives (AppRemoteConfig.getFlightStatsBaseUrl). Every call passes its credentials as the appId
 * and appKey query parameters.
 */
public interface FlightStatusApi {

  @GET(value = "/flex/flightstatus/rest/v2/json/flight/status/{flightId}")
  Call<AirlineDetails> getFlightStatusById(
      @Path(value = "flightId") Integer IATANumberAndDate,
      @Query(value = "appId") String appId, @Query("appKey") String appKey,
      @Query("extendedOptions") String extendedOptions);

  /**
   * year, month and day go into the path as plain int text, with no zero padding.
   */
  @GET(value = "/flex/flightstatus/rest/v2/json/flight/status/{carrier_iata}/{flight_number}/dep/{year}/{month}/{day}")
  Call<AirlineDetails> getFlightStatusByDate(
      @Path(value = "carrier_iata") String IATANumber,
      @Path(value = "flight_number") String flightNumber,
      @Path(value = "year") int year,
      @Path(value = "month") int month,
      @Path(value = "day") int day,
      @Query(value = "appId") String appId, @Query("appKey") String appKey,
      @Query("extendedOptions") String extendedOptions);

  @GET(value = "/flex/airlines/rest/v1/json/active")
  Call<Airlines> getActiveAirlines(@Query(value = "appId") String appId, @Query("appKey") String appKey,
      @Query("extendedOptions") String extendedOptions);

}
