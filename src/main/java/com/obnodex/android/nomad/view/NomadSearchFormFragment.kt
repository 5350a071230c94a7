/*
 * Hosts a trip search form with several destinations and keeps its state in a SearchFormViewModel
 * scoped to this fragment. The embedded views report user actions through the listener methods
 * here. Each action either updates the view model, opens a dialog or calendar, or starts a child
 * activity with a request code. Results come back through onActivityResult, where the request code
 * picks which view-model setter receives the chosen place or form data. The view model's LiveData
 * is observed and bound back into the views, and onSizesChanged and onScrolled size the background
 * images and shift the bottom one as the form scrolls.
 */
package com.obnodex.android.nomad.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.app.res.ToolbarBuilder
import com.obnodex.android.R
import com.obnodex.android.fragments.BaseFragment
import com.obnodex.android.nomad.model.NomadCalendarUtils
import com.obnodex.android.nomad.model.SearchManager
import com.obnodex.android.nomad.model.pojo.Location
import com.obnodex.android.nomad.model.pojo.NomadSearchFormData
import com.obnodex.android.nomad.model.pojo.Passengers
import com.obnodex.android.nomad.view.customviews.NomadDestinationsView
import com.obnodex.android.nomad.view.customviews.NomadSearchFormView
import com.obnodex.android.nomad.view.topdestinations.NomadTopDestinationsView
import com.obnodex.android.nomad.viewmodel.SearchFormViewModel
import com.obnodex.android.ui.dialog.PassengersDialogFragment
import com.obnodex.android.utils.BrowserLauncher
import com.obnodex.android.utils.DateUtils
import com.obnodex.android.utils.Utils
import com.obnodex.core.Analytics
import com.obnodex.core.ToastUtils
import java.util.Date

/**
 * Implements the three view listener interfaces, so the form view and top-destinations view call
 * straight into the overrides below once setup passes this fragment to them.
 */
class NomadSearchFormFragment : BaseFragment(),
    NomadDestinationsView.NomadDestinationsListener,
    NomadSearchFormView.NomadSearchFormCallbacks,
    NomadTopDestinationsView.DestinationsListener {

    /**
     * Created on first access, which is the init() call in observeData; the ViewModelProviders
     * owner is this fragment, so the same instance is returned for the fragment's lifetime.
     */
    private val nomadSearchFormViewModel: SearchFormViewModel by lazy {
        ViewModelProviders.of(this).get(SearchFormViewModel::class.java)
    }
    /**
     * Pixels by which the top background plus the bottom background exceed the screen height;
     * written by onSizesChanged and read by onScrolled, and it stays 0 until the first size
     * callback arrives.
     */
    private var bottomOffset = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackScreenView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_nomad_search_form, container, false)
    }

    /**
     * The views are looked up through view, which exists by now; setupSearchForm registers the
     * callbacks before observeData starts delivering data to bindData.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupStatusBar()
        setupSearchForm()
        observeData()
    }

    private fun observeData() {
        // init() runs before the observers are attached, so the first emitted values already come
        // from the initialised model.
        nomadSearchFormViewModel.init()
        // Observers use viewLifecycleOwner, so they stop when the view is destroyed; the null-safe
        // lookup skips binding if the view is gone.
        nomadSearchFormViewModel.searchFormData.observe(viewLifecycleOwner, Observer {
            view?.findViewById<NomadSearchFormView?>(R.id.vNomadSearchForm)?.bindData(it)
        })
        nomadSearchFormViewModel.topDestinations.observe(viewLifecycleOwner, Observer {
            view?.findViewById<NomadTopDestinationsView?>(R.id.topDestinationsContainer)
                ?.updateDestinations(it)
        })
    }

    private fun setupSearchForm() {
        view?.findViewById<NomadSearchFormView?>(R.id.vNomadSearchForm)
            ?.setupWith(this)
        setupTopDestinations()
    }

    private fun setupTopDestinations() {
        view?.findViewById<NomadTopDestinationsView?>(R.id.topDestinationsContainer)
            ?.setup(childFragmentManager, this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from a child activity; onActivityResult is
        // delivered before onResume, so a chosen result is applied first and then persisted.
        nomadSearchFormViewModel.persistSearchForm()
    }

    private fun setupStatusBar() {
        activity?.let { activity ->
            view?.findViewById<View?>(R.id.viewStatusBarBg)?.let { viewStatusBg ->
                ToolbarBuilder.applyTopInset(activity, viewStatusBg) { h ->
                    viewStatusBg.layoutParams?.height = h.toInt()
                }
            }
        }
    }

    /**
     * Example: topHeight 100, status bar 60 and toolbar 140 give toolbarBottom 300; with
     * bottomHeight 1800 and a 1920 screen, bottomOffset is 300+1800-1920=180.
     */
    override fun onSizesChanged(topHeight: Int, bottomHeight: Int) {
        val statusBarSubsize = topHeight +
                (view?.findViewById<View?>(R.id.viewStatusBarBg)?.height ?: 0)
        val toolbarBottom =
            statusBarSubsize + (view?.findViewById<View?>(R.id.viewToolbarBg)?.height ?: 0)
        val topParams =
            view?.findViewById<ImageView?>(R.id.vTopBg)?.layoutParams as LinearLayout.LayoutParams?
        topParams?.height = toolbarBottom
        view?.findViewById<ImageView>(R.id.vTopBg)?.setLayoutParams(topParams)

        val bottomParams =
            view?.findViewById<ImageView?>(R.id.vBottomBg)?.layoutParams as LinearLayout.LayoutParams?
        bottomParams?.height = bottomHeight
        view?.findViewById<ImageView>(R.id.vBottomBg)?.setLayoutParams(bottomParams)
        // Negative when the combined backgrounds are shorter than the screen.
        bottomOffset = toolbarBottom + bottomHeight - Utils.getScreenHeight(activity)
    }

    /**
     * With bottomOffset 180, scrollY 100 moves the bottom background up 100, and scrollY 250
     * clamps it at 180; when bottomOffset is zero or negative and scrollY exceeds it, translation
     * resets to 0.
     */
    override fun onScrolled(scrollY: Int) {
        if (scrollY <= bottomOffset)
            view?.findViewById<ImageView?>(R.id.vBottomBg)?.translationY = -scrollY.toFloat()
        else if (bottomOffset > 0)
            view?.findViewById<ImageView?>(R.id.vBottomBg)?.translationY = -(bottomOffset).toFloat()
        else
            view?.findViewById<ImageView?>(R.id.vBottomBg)?.translationY = 0F
    }

    /**
     * Routes the destinations view's add action to the same handler the form view uses.
     */
    override fun onAddDestinationClicked() {
        onAddDestinationClick()
    }

    override fun onDestinationsSelected(places: List<Location>, search: String?) {
        nomadSearchFormViewModel.addDestinations(places)
        // The toast reports how many places were added and the search text they came from.
        ToastUtils.showToast(context, getString(R.string.added_destinations_from, places.size, search))
    }

    /**
     * Opens place search in mode 3 and also passes the departure id; the picked place returns
     * under request 20015 and is appended with addDestination.
     */
    override fun onAddDestinationClick() {
        activity?.let {
            startActivityForResult(
                NomadPlaceSearchActivity.buildIntent(
                    it,
                    3,
                    -1,
                    nomadSearchFormViewModel.searchFormData.value,
                    nomadSearchFormViewModel.departureId
                ), 20015
            )
        }
    }

    override fun onClearAllConfirmed() {
        nomadSearchFormViewModel.clearDestinations()
    }

    /**
     * The listener stores whatever the dialog returns, which may be null; the dialog is attached
     * to childFragmentManager under a fixed tag.
     */
    override fun onPassengersClick() {
        PassengersDialogFragment.newInstance(nomadSearchFormViewModel.passengers,
            object : PassengersDialogFragment.SelectionListener {
                override fun onPassengersSelected(passengers: Passengers?) {
                    nomadSearchFormViewModel.setPassengers(passengers)
                }
            }).show(childFragmentManager, "fragment.PassengersDialogFragment")
    }

    /**
     * Place search in mode 1; its result arrives under request 20013 and becomes the departure.
     */
    override fun onDeparturePlaceClick() {
        activity?.let {
            startActivityForResult(
                NomadPlaceSearchActivity.buildIntent(
                    it,
                    1,
                    -1,
                    nomadSearchFormViewModel.searchFormData.value
                ), 20013
            )
        }
    }

    /**
     * The chosen dates come back through onActivityResult and are handed on by NomadCalendarUtils
     * to onDateRangeSelected.
     */
    override fun onDepartureDateClick() {
        NomadCalendarUtils.showDepartureCalendar(
            this, nomadSearchFormViewModel.departureDateFrom,
            nomadSearchFormViewModel.departureDateTo
        )
    }

    /**
     * Place search in mode 2; its result arrives under request 20014 and becomes the final
     * destination.
     */
    override fun onReturnPlaceClick() {
        activity?.let {
            startActivityForResult(
                NomadPlaceSearchActivity.buildIntent(
                    it,
                    2,
                    -1,
                    nomadSearchFormViewModel.searchFormData.value
                ), 20014
            )
        }
    }

    override fun onReturnDateClick() {
        // Passes the current final-destination range and the departure start date converted to a
        // Calendar; the selection arrives in onReturnDateSelected.
        NomadCalendarUtils.showReturnCalendar(this,
            nomadSearchFormViewModel.finalDestinationDateFrom, nomadSearchFormViewModel.finalDestinationDateTo,
            DateUtils.toCalendar(nomadSearchFormViewModel.departureDateFrom))
    }

    /**
     * The form data reaches the callback rather than being read from LiveData; the customisation
     * screen's result under 20018 replaces the form through applySearchForm.
     */
    override fun onDestinationClick(placeId: Int) {
        nomadSearchFormViewModel.requestSearchForm { nomadSearchFormData ->
            activity?.let { activity ->
                startActivityForResult(
                    NomadPlaceCustomisationActivity.createIntent(
                        activity,
                        nomadSearchFormData, placeId
                    ),
                    20018
                )
            }
        }
    }

    override fun onReturnToOriginChanged(isChecked: Boolean) {
        nomadSearchFormViewModel.setReturnToOrigin(isChecked)
    }

    override fun onRemoveClick(destinationPosition: Int) {
        nomadSearchFormViewModel.removeDestination(destinationPosition)
    }

    /**
     * Validation reports either an error message, shown as an error toast, or the validated form
     * data.
     */
    override fun onSearchClick() {
        context?.let { context ->
            nomadSearchFormViewModel.validate(object : NomadSearchFormData.NomadFormDataValidationListener {
                override fun onValidationFailed(errorMessage: String) {
                    ToastUtils.showErrorToast(context, errorMessage)
                }

                override fun onValidationSucceeded(nomadSearchFormData: NomadSearchFormData) {
                    // The form is handed to SearchManager before the results activity starts, so
                    // that activity can take the search from there.
                    SearchManager.prepare(nomadSearchFormData)
                    startActivityForResult(
                        Intent(context, NomadResultsActivity::class.java),
                        20011
                    )
                    Analytics.getInstance().logSelectContentButton("nomad_search_click")
                }
            })
        }
    }

    override fun onKnowMoreClick(nomadKnowMoreUrl: String) {
        activity?.let { BrowserLauncher.openUrl(it, nomadKnowMoreUrl) }
    }

    /**
     * Results are applied only on RESULT_OK, and a null data intent makes every getParcelableExtra
     * yield null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // departure place search
                20013 -> {
                    nomadSearchFormViewModel.setDeparture(data?.getParcelableExtra("extra_selected_place"))
                }
                // final destination search
                20014 -> {
                    nomadSearchFormViewModel.setFinalDestination(data?.getParcelableExtra("extra_selected_place"))
                }
                // added destination search
                20015 -> {
                    nomadSearchFormViewModel.addDestination(data?.getParcelableExtra("extra_selected_place"))
                }
                // changed destination search
                20016 -> {
                    // Defaults to -1 when the data intent or its segment extra is absent.
                    val segmentId =
                        data?.getIntExtra("extra_segment_id", -1) ?: -1
                    nomadSearchFormViewModel.updateDestination(
                        data?.getParcelableExtra("extra_selected_place"),
                        segmentId
                    )
                }
                // place customisation
                20018 -> {
                    nomadSearchFormViewModel.applySearchForm(data?.getParcelableExtra("extra_nomad_search_form_data"))
                }
            }
        } else if (resultCode == 30004 &&
            requestCode == 20011
        ) {
            nomadSearchFormViewModel.restoreSearchForm()
        }
        // Called for every result after the branches above, whatever its request code or status.
        NomadCalendarUtils.onActivityResult(
            requestCode,
            resultCode,
            data,
            object : NomadCalendarUtils.NomadCalendarListener {
                override fun onSegmentRangeSelected(start: Date?, end: Date?, segmentId: Int) {
                    nomadSearchFormViewModel.setDestinationDates(
                        start,
                        end,
                        segmentId
                    )
                }

                override fun onDateRangeSelected(start: Date?, end: Date?) {
                    nomadSearchFormViewModel.setDepartureDates(start, end)
                }

                override fun onReturnDateSelected(start: Date?, end: Date?) {
                    nomadSearchFormViewModel.setFinalDestinationDates(start, end)
                }
            })
    }

    companion object

    /**
     * Logs the screen-view event and sets the current screen name, using this class's simple name.
     */
    private fun trackScreenView() {
        Analytics.getInstance()
            .logEvent("show_nomad_search_form")
        Analytics.getInstance()
            .setCurrentScreen(activity, "nomad_search_form", this.javaClass.simpleName)
    }
}
