/*
 * Lets the user pick a country from a searchable list. The ViewModel's `filteredCountries` drives
 * the list, and each change in the search view's text is passed to `updateQuery`. Picking a
 * country that differs from the stored one updates several things: the notification topic, the
 * stored country code and the stored currency code. It also sets `RESULT_OK`, shows a toast, logs
 * analytics and records a sync time. The screen closes after any pick.
 */
package com.obnodex.android.region.view

import android.app.Activity
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.res.ToolbarBuilder
import com.obnodex.android.BaseActivity
import com.obnodex.android.R
import com.obnodex.android.notification.NotificationTopicSubscriber
import com.obnodex.android.region.adapter.CountryAdapter
import com.obnodex.android.region.model.Country
import com.obnodex.android.region.viewmodel.CountrySearchViewModel
import com.obnodex.android.sync.UserSyncManager
import com.obnodex.android.trackflight.view.SearchView
import com.obnodex.android.utils.CurrencyUtils
import com.obnodex.core.Analytics
import com.obnodex.core.AppPreferences
import com.obnodex.core.ToastUtils
import kotlinx.android.synthetic.main.activity_select_country.*
import java.lang.ref.WeakReference

class SelectCountryActivity : BaseActivity() {

    /**
     * Built on first access, which happens in `observeCountries` after `setContentView`.
     * `ViewModelProviders` scopes it to this activity, so it keeps its query and list across
     * configuration changes.
     */
    private val countryViewModel: CountrySearchViewModel by lazy {
        ViewModelProviders.of(this).get(CountrySearchViewModel::class.java)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_select_country)
        setupToolbar()
        observeCountries()
        logScreenView()
    }

    /**
     * The observer is registered before `loadCountries` is called, so the list that call produces
     * reaches the adapter. Every emission also replaces the layout manager, the adapter and the
     * touch listener.
     */
    private fun observeCountries() {
        countryViewModel.filteredCountries.observe(this, Observer { countries ->
            countries?.let {
                rvCountries.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                // The adapter gets the current query as well as the filtered list.
                rvCountries.adapter = CountryAdapter(this, countries, countryViewModel.query, object : CountryAdapter.OnCountryClickListener {
                    override fun onCountryClick(country: Country) {
                        // Re-selecting the current country skips all updates and just closes the
                        // screen with no result set.
                        if (country.code != AppPreferences.getCountryCode()) {
                            // This must run before `setCountryCode`, because it reads the stored
                            // code as the old country to switch away from.
                            NotificationTopicSubscriber.subscribeCountry(AppPreferences.getCountryCode(), country.code)
                            AppPreferences.setCountryCode(country.code)
                            // Choosing a country also replaces the saved currency with that
                            // country's currency.
                            CurrencyUtils.saveCurrencyCode(country.currency.code, this@SelectCountryActivity)
                            setResult(Activity.RESULT_OK)
                            ToastUtils.showToast(this@SelectCountryActivity, getString(R.string.country_currency_updated))

                            val bundle = Bundle().apply {
                                putString("country_code", country.code)
                                putString("country_name", country.name)
                            }
                            Analytics.getInstance().logEventWithParams("country_selected", bundle)
                            // The activity is passed as a `WeakReference`, so the sync manager
                            // does not keep this activity alive.
                            UserSyncManager.recordSyncTime(WeakReference(this@SelectCountryActivity))
                        }
                        // Runs for both a changed and an unchanged pick.
                        finish()
                    }
                })
                // Touching the list hides the keyboard opened by the search field.
                rvCountries.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                        searchView?.let {
                            hideKeyboard(it.editText)
                        }
                        // Returning false leaves the event unconsumed, so the list still scrolls
                        // and items still receive clicks.
                        return false
                    }
                })
            }
        })
        countryViewModel.loadCountries()
    }

    /**
     * Routes the toolbar's up or close button through the normal back handling.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    private fun setupToolbar() {
        setSupportActionBar(searchView.toolbar)
        supportActionBar?.also {
            // The subtitle shows the display name of the currently stored country.
            ToolbarBuilder.create(this, it, searchView.toolbarParent)
                    .showHomeAsUp()
                    .useCloseIcon()
                    .setTitleRes(R.string.country_title)
                    .setSubTitle(getString(R.string.selected_country_label, Country.getCurrentCountry().displayName))
                    .apply()
        }
        searchView.toolbar.setSubtitleTextColor(ContextCompat.getColor(this, R.color.white_80FFFFFF))

        searchView.setSearchTextHint(R.string.search_country)
        searchView.setOnSearchChangeListener(object : SearchView.OnSearchChangedListener {
            override fun onSearchChanged(text: String) {
                // Each text change re-filters the list, and the observer then rebuilds the
                // adapter.
                countryViewModel.updateQuery(text)
            }
        })
    }

    companion object

    private fun logScreenView() {
        Analytics.getInstance().logEvent("show_select_country")
    }
}
