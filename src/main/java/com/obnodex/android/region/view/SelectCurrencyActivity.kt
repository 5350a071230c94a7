/*
 * Lets the user pick a main currency from a searchable list backed by `CurrencySearchViewModel`.
 * Each change in the search text goes to `updateQuery`. The filtered list, observed as LiveData,
 * either fills the list view or, when null or empty, shows a no-results label instead. Picking a
 * currency different from the saved one saves it, sets `RESULT_OK`, shows a toast, logs analytics
 * and records a sync time. The screen then finishes in every case.
 */
package com.obnodex.android.region.view

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.res.ToolbarBuilder
import com.obnodex.android.BaseActivity
import com.obnodex.android.R
import com.obnodex.android.region.adapter.CurrencyAdapter
import com.obnodex.android.region.model.Currency
import com.obnodex.android.region.viewmodel.CurrencySearchViewModel
import com.obnodex.android.sync.UserSyncManager
import com.obnodex.android.trackflight.view.SearchView
import com.obnodex.android.utils.CurrencyUtils
import com.obnodex.core.Analytics
import com.obnodex.core.ToastUtils
import kotlinx.android.synthetic.main.activity_select_currency.*
import java.lang.ref.WeakReference

class SelectCurrencyActivity : BaseActivity() {

    /**
     * Created lazily on first use in `observeCurrencies` and scoped to this activity through
     * `ViewModelProviders`.
     */
    private val currencyViewModel: CurrencySearchViewModel by lazy {
        ViewModelProviders.of(this).get(CurrencySearchViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_select_currency)
        setupToolbar()
        observeCurrencies()
        logScreenView()
    }

    private fun logScreenView() {
        Analytics.getInstance().logEvent("show_select_currency")
    }

    private fun observeCurrencies() {
        // Loading starts before the observer is attached. LiveData hands the latest value to a
        // newly attached observer, so a result that is already set still arrives.
        currencyViewModel.loadCurrencies()

        currencyViewModel.filteredCurrencies.observe(this, Observer {
            // A null or empty result hides the list and shows `tvNoResults`. For example, a query
            // matching no currency leaves only the label visible.
            if (it.isNullOrEmpty()) {
                rvCurrencies.visibility = View.GONE
                tvNoResults.visibility = View.VISIBLE
            } else {
                tvNoResults.visibility = View.GONE
                rvCurrencies.visibility = View.VISIBLE
                // A new layout manager and adapter are created on every non-empty emission rather
                // than reusing the old ones.
                rvCurrencies.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                rvCurrencies.adapter = CurrencyAdapter(it, currencyViewModel.query, object : CurrencyAdapter.OnCurrencyClickListener {
                    override fun onCurrencyClick(currency: Currency) {
                        // The saved code is read when the click happens, so it reflects any change
                        // made elsewhere since the screen opened.
                        val oldCurrency = CurrencyUtils.getSavedCurrencyCode(this@SelectCurrencyActivity)
                        // Choosing the already saved currency changes nothing and closes without
                        // setting a result.
                        if (oldCurrency != currency.code) {
                            CurrencyUtils.saveCurrencyCode(currency.code, this@SelectCurrencyActivity)
                            setResult(Activity.RESULT_OK)
                            // The toast names the newly chosen currency code.
                            ToastUtils.showToast(this@SelectCurrencyActivity, getString(R.string.main_currency_updated, currency.code))
                            val bundle = Bundle().apply {
                                putString("currency_code", currency.code)
                                putString("currency_name", currency.name)
                            }
                            Analytics.getInstance().logEventWithParams("currency_selected", bundle)
                            UserSyncManager.recordSyncTime(WeakReference(this@SelectCurrencyActivity))
                        }
                        finish()
                    }
                })
                rvCurrencies.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                        // This throws if `searchView` is null when the list is touched. Returning
                        // false keeps scrolling and item clicks working.
                        hideKeyboard(searchView!!.editText)
                        return false
                    }
                })
            }
        })
    }

    private fun setupToolbar() {
        setSupportActionBar(searchView.toolbar)
        supportActionBar?.also {
            ToolbarBuilder.create(this, it, searchView.toolbarParent)
                    .showHomeAsUp()
                    .useCloseIcon()
                    .setTitleRes(R.string.currency_dialog_title)
                    .setSubTitle(String.format(
                            getString(R.string.selected_currency_label),
                            CurrencyUtils.getSavedCurrencyCode(this)
                    ))
                    .apply()
        }
        searchView.toolbar.setSubtitleTextColor(ContextCompat.getColor(this, R.color.white_80FFFFFF))

        searchView.setSearchTextHint(R.string.search_currency)
        searchView.setOnSearchChangeListener(object : SearchView.OnSearchChangedListener {
            override fun onSearchChanged(text: String) {
                // Each text change re-filters the list, so the observer switches between the list
                // and the no-results label.
                currencyViewModel.updateQuery(text)
            }
        })
    }

    /**
     * The home or close button in the toolbar is handled as a back press and consumed. All other
     * items fall through to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            if (it.itemId == android.R.id.home) {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // Reports the screen name on every start, including returns from other screens, not only
        // on creation.
        Analytics.getInstance().setCurrentScreen(this, "select_currency", this.javaClass.simpleName)
    }

    companion object
}
