/*
 * Turns an incoming deep-link URI into a DeepLinkResult that the observing screen acts on,
 * reporting progress and failures through LiveData. DeepLinkParser classifies the URI and calls
 * back. Simple cases post a result at once. Searches that carry airport codes first fetch airport
 * details from AirportInfoRepository, then fill the search form, save it and post the result.
 * Before each fetch, loading is raised and the error cleared; on failure, loading drops and an
 * error kind is posted with no result.
 */
package com.obnodex.android.deeplink.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obnodex.android.deeplink.model.DeepLinkParser
import com.obnodex.android.deeplink.model.toPlaceData
import com.obnodex.android.deeplink.model.pojo.DeepLinkResult
import com.obnodex.android.deeplink.model.pojo.ResultAction
import com.obnodex.android.nomad.model.AirportInfoRepository
import com.obnodex.android.nomad.model.pojo.AirportInfo
import com.obnodex.android.ui.search.ComplexSearchSegment
import com.obnodex.android.ui.search.SearchFormData
import java.io.IOException

class DeepLinkSearchViewModel(application: Application) : AndroidViewModel(application) {
	
	/**
	 * Both onError handlers map IOException to INTERNET_ERROR and every other Throwable to
	 * SERVER_ERROR.
	 */
	enum class SearchError {
		SERVER_ERROR, INTERNET_ERROR
	}
	
	val loading = MutableLiveData<Boolean>()
	val error = MutableLiveData<SearchError>()
	val result = MutableLiveData<DeepLinkResult>()
	
	/**
	 * One instance serves both airport lookups for the lifetime of the ViewModel.
	 */
	private val airportRepository = AirportInfoRepository()
	
	fun handleDeepLink(uri: Uri?) {
		DeepLinkParser.parseDeepLink(getApplication(), uri, object : DeepLinkParser.DeepLinkListener {
			override fun onUnhandled() {
				// Because of uri?.toString(), a null URI yields a result whose url is null.
				result.setValue(DeepLinkResult(url = uri?.toString(), resultAction = ResultAction.OPEN_BROWSER))
			}
			
			override fun onOffer(offerId: Int) {
				result.setValue(DeepLinkResult(offerId = offerId, resultAction = ResultAction.OPEN_OFFER))
			}
			
			override fun onOffers() {
				result.setValue(DeepLinkResult(resultAction = ResultAction.OPEN_OFFERS))
			}
			
			override fun onHotels() {
				result.setValue(DeepLinkResult(resultAction = ResultAction.OPEN_HOTELS))
			}
			
			override fun onNomad() {
				result.setValue(DeepLinkResult(resultAction = ResultAction.OPEN_NOMAD))
			}
			
			override fun onSearch(searchFormData: SearchFormData, isFlightSearch: Boolean) {
				// isFlightSearch picks the target screen; when false, the form goes to the home
				// screen instead.
				result.setValue(DeepLinkResult(searchFormData = searchFormData, resultAction =
					if (isFlightSearch) ResultAction.OPEN_FLIGHT_SEARCH else ResultAction.OPEN_HOME_SCREEN))
			}

			override fun onComplexSearch(
				iatas: HashSet<String>,
				complexSearchParamsSegments: ArrayList<ComplexSearchSegment>,
				searchFormData: SearchFormData,
				isFlightSearch: Boolean
			) {
				// No result is posted here; it comes later from the repository callback, or never
				// if the lookup fails.
				loadComplexSearch(iatas, complexSearchParamsSegments, searchFormData, isFlightSearch)
			}

			override fun onSearchWithDates(
				searchFormData: SearchFormData,
				origin: String?,
				destination: String?,
				isFlightSearch: Boolean
			) {
				loadAirportsForSearch(origin, destination, searchFormData, isFlightSearch)
			}
		})
	}
	
	private fun loadAirportsForSearch(
		origin: String?,
		destination: String?,
		searchFormData: SearchFormData,
		isFlightSearch: Boolean
	) {
		setLoading(true)
		setError(null)
		
		// Null codes are skipped, so a link with only a destination sends one code, and a link
		// with neither still sends an empty list.
		val iatas = ArrayList<String>()
		iatas.apply {
			origin?.let { add(it) }
			destination?.let { add(it) }
		}
		
		airportRepository.loadAirportInfo(getApplication(), iatas, object : AirportInfoRepository.AirportInfoRepositoryListener {
			override fun onSuccess(airportInfoResponse: Map<String, AirportInfo>) {
				setLoading(false)
				
				//We got the airport info, now we can provide the search form data and start an
				//appropriate activity
				if (origin != null)
					// A code missing from the response sets a null origin over the parsed value,
					// and a null itinerary skips the update entirely.
					searchFormData.getItinerary()?.setOrigin(airportInfoResponse[origin]?.toPlaceData())
				if (destination != null)
					searchFormData.getItinerary()?.setDestination(airportInfoResponse[destination]?.toPlaceData())
				
				// The form is stored before the result is posted, so it is already saved when
				// observers react.
				searchFormData.save(getApplication())
				
				result.setValue(DeepLinkResult(searchFormData = searchFormData, resultAction =
				if (isFlightSearch) ResultAction.OPEN_FLIGHT_SEARCH else ResultAction.OPEN_HOME_SCREEN))
			}
			
			override fun onError(t: Throwable) {
				//Something went wrong, report error and don't open anything
				setLoading(false)
				// The result is left unchanged, so observers see only the error.
				setError(if (t is IOException) SearchError.INTERNET_ERROR else SearchError.SERVER_ERROR)
			}
		})
	}
	
	private fun loadComplexSearch(
		iatas: HashSet<String>,
		segments: ArrayList<ComplexSearchSegment>,
		searchFormData: SearchFormData,
		isFlightSearch: Boolean
	) {
		setLoading(true)
		setError(null)
		
		// The HashSet drops duplicate codes, so a round trip A→B, B→A asks for two airports, not
		// four.
		airportRepository.loadAirportInfo(getApplication(), iatas.toList(),
		object : AirportInfoRepository.AirportInfoRepositoryListener {
			override fun onSuccess(airportInfoResponse: Map<String, AirportInfo>) {
				setLoading(false)
				
				//Substitute IATA codes with full-fledged PlaceData objects
				for (segment in segments)
				{
					// Segments are changed in place, and an unmatched code replaces the place with
					// null rather than keeping the original one.
					val origin = segment.origin?.let { airportInfoResponse[it.iata]?.toPlaceData() }
					segment.origin = origin
					
					val destination = segment.destination?.let { airportInfoResponse[it.iata]?.toPlaceData() }
					segment.destination = destination
				}
				
				// The filled segments replace those the form held, and the form is flagged complex
				// before saving.
				searchFormData.segments = segments
				searchFormData.isComplex = true
				
				searchFormData.save(getApplication())
				
				result.setValue(DeepLinkResult(searchFormData = searchFormData, resultAction =
				if (isFlightSearch) ResultAction.OPEN_FLIGHT_SEARCH else ResultAction.OPEN_HOME_SCREEN))
			}
			
			override fun onError(t: Throwable) {
				//That didn't turn out so well
				setLoading(false)
				setError(if (t is IOException) SearchError.INTERNET_ERROR else SearchError.SERVER_ERROR)
			}
		})
	}
	
	/**
	 * LiveData.setValue must run on the main thread, as must any caller of these two setters.
	 */
	fun setError(error: SearchError?) {
		this.error.value = error
	}
	
	fun setLoading(loading: Boolean) {
		this.loading.value = loading
	}
}
