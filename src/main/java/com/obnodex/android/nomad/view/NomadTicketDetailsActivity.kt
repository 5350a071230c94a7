/*
 * Shows one search result item in detail and lets the user buy it in an external browser. onCreate
 * sets up the status bar, toolbar and buy button before wiring the ItemDetailsViewModel, whose
 * searchFormData, item and airportInfo LiveData each refresh their own views. The buy listener
 * reads the view model's current item at click time instead of holding its own copy. When the view
 * model reports a missing search form, the screen closes.
 */
package com.obnodex.android.nomad.view

import android.os.Bundle

import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.app.res.ToolbarBuilder
import com.crashlytics.android.Crashlytics
import com.obnodex.android.BaseActivity
import com.obnodex.android.R
import com.obnodex.android.nomad.model.SearchError2
import com.obnodex.android.nomad.model.TripFormatter
import com.obnodex.android.nomad.model.pojo.NomadItemData
import com.obnodex.android.nomad.model.pojo.NomadSearchFormData
import com.obnodex.android.nomad.view.customviews.NomadTicketDetailsBuyButtonView
import com.obnodex.android.nomad.viewmodel.BaseSearchViewModel
import com.obnodex.android.nomad.viewmodel.ItemDetailsViewModel
import com.obnodex.android.utils.BrowserLauncher
import com.obnodex.core.Analytics
import com.obnodex.core.ToastUtils
import kotlinx.android.synthetic.main.activity_nomad_ticket_details.*

class NomadTicketDetailsActivity : BaseActivity() {

    // Scoped to this activity through ViewModelProviders and created on first access, which
    // happens in observeViewModel.
    private val nomadTicketDetailsViewModel: ItemDetailsViewModel by lazy {
        ViewModelProviders.of(this)[ItemDetailsViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nomad_ticket_details)

        setupViews()
        observeViewModel()
        logScreen()
    }

    private fun logScreen() {
        Analytics.getInstance().logEvent("show_nomad_ticket_details_screen")
        Analytics.getInstance().setCurrentScreen(this, "nomad_ticket_details_screen", javaClass.simpleName)
    }

    private fun observeViewModel() {
        // Only FORM_DATA_NOT_FOUND is handled, by closing the screen; other SearchError2 values
        // are ignored here.
        nomadTicketDetailsViewModel.init(object : BaseSearchViewModel.ErrorListener {
            override fun onError(nomadSearchError: SearchError2) {
                if (nomadSearchError == SearchError2.FORM_DATA_NOT_FOUND) {
                    finish()
                }
            }
        })
        nomadTicketDetailsViewModel.searchFormData.observe(this, Observer {
            // A null form is skipped, so the last subtitle and search info stay on screen.
            if (it == null) {
                return@Observer
            }
            bindSubtitle(it)
            bindSearchInfo(it)
        })
        nomadTicketDetailsViewModel.item.observe(this, Observer {
            // The item is passed on even when it is null. The buy bar also gets the view model's
            // currency as it stands when the item arrives.
            vTicketDetailsContainer?.setData(it)
            vBuyContainer?.bindData(it, nomadTicketDetailsViewModel.currency)
            bindResultsTitle(it)
        })
        nomadTicketDetailsViewModel.airportInfo.observe(this, Observer {
            vTicketDetailsContainer?.setAirportInfo(it)
        })
    }

    private fun setupViews() {
        setupStatusBar()
        setupToolbar()
        setupBuyButton()
    }

    private fun setupBuyButton() {
        vBuyContainer?.let { ViewCompat.setElevation(
            it,
            resources.getDimension(R.dimen.nomad_ticket_details_but_button_elevation)
        )
        }
        vBuyContainer?.nomadTicketDetailsBuyButtonView = object : NomadTicketDetailsBuyButtonView.BuyListener {
            override fun onBuyClick() {
                // Reads the latest item at click time; if there is no item yet, the click does
                // nothing.
                val item = nomadTicketDetailsViewModel.item.value

                if (item != null) {
                    if (item.deepLink != null) {
                        BrowserLauncher.openInBrowser(
                            this@NomadTicketDetailsActivity,
                            item.deepLink,
                            String.format(getString(R.string.browser_title), ""),
                            null,
                            true,
                            "",
                            "",
                            "",
                            "",
                            true
                        )
                        // Analytics and trackItemView run only after the browser has been launched
                        // with a deep link.
                        Analytics.getInstance().logSelectContentButton("nomad_ticket_details_buy_click")
                        nomadTicketDetailsViewModel.trackItemView()
                    } else {
                        // An item without a deep link shows a generic error and records a
                        // non-fatal exception instead of opening anything.
                        ToastUtils.showToast(
                            this@NomadTicketDetailsActivity,
                            getString(R.string.toast_error_unknown)
                        )
                        Crashlytics.logException(RuntimeException("Nomad ticket item does not have deep link with it"))
                    }
                }
            }
        }
    }

    private fun setupStatusBar() {
        statusBarBg?.let {
            // The callback sets the status bar background's height to the top inset, dropping the
            // fraction; for example, 24.75 becomes 24.
            ToolbarBuilder.applyTopInset(
                this,
                it,
                { topInset: Float ->
                    statusBarBg?.layoutParams?.height =
                        topInset.toInt()
                })
        }
    }

    private fun bindSubtitle(searchFormData: NomadSearchFormData) {
        vSubtitle?.setSubtitle(TripFormatter.passengerCountLabel(this, searchFormData.passengers), null)
    }

    private fun bindResultsTitle(item: NomadItemData?) {
        vResultsTitleView?.setData(item)
    }

    private fun bindSearchInfo(searchFormData: NomadSearchFormData) {
        searchInfoView?.setData(searchFormData)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        // The toolbar is transparent and shows no title, so the subtitle and search info views
        // carry the content.
        toolbar?.setBackgroundResource(android.R.color.transparent)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
            setDisplayShowTitleEnabled(false)
        }
    }

    // Treats the up arrow as back and reports the navigation as handled.
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
