/*
 * Runs the flight filter screen. A home filter fragment sits in one container, and segment,
 * airport, agency and airline fragments are pushed over it on the back stack; each of these
 * fragments' listeners calls the activity-scoped view model's applyCurrentFilters. The activity
 * observes the view model's LiveData for search status, progress, result count, errors and the
 * filtered proposal list, and animates the apply button label towards the filtered count. Leaving
 * through the apply button or through back on the home fragment commits proposals and returns
 * RESULT_OK only when the view model reports a change; the error actions close the screen with
 * custom result codes.
 */
package com.obnodex.android.progressivesearch.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.app.res.ToolbarBuilder
import com.obnodex.android.R
import com.obnodex.android.progressivesearch.model.FlightSearchingStatus
import com.obnodex.android.progressivesearch.model.SearchError
import com.obnodex.android.progressivesearch.model.pojo.Proposal
import com.obnodex.android.progressivesearch.view.customviews.FlightSearchingErrorView
import com.obnodex.android.progressivesearch.view.customviews.FlightSearchingProgressView
import com.obnodex.android.progressivesearch.view.customviews.FlightSearchingView
import com.obnodex.android.progressivesearch.view.filter.AgenciesFilterFragment
import com.obnodex.android.progressivesearch.view.filter.AirlinesFilterFragment
import com.obnodex.android.progressivesearch.view.filter.AirportsFilterFragment
import com.obnodex.android.progressivesearch.view.filter.HomeFilterFragment
import com.obnodex.android.progressivesearch.view.filter.SegmentFilterFragment
import com.obnodex.android.progressivesearch.viewmodel.FlightSearchViewModel
import com.obnodex.android.ui.search.SearchFormData
import com.obnodex.android.utils.Utils
import com.obnodex.core.Analytics
import com.obnodex.core.ToastUtils

class FlightFilterActivity : SearchResultsBaseActivity() {

    /**
     * Count currently shown on the apply button. When null, the next count is written without
     * animation; setLastCount can reset it from outside.
     */
    private var lastCount: Int? = null
    /**
     * Obtained lazily through ViewModelProviders with this activity as owner, so every caller that
     * asks with this activity gets the same instance, and it outlives configuration changes.
     */
    val flightSearchViewModel: FlightSearchViewModel by lazy {
        ViewModelProviders.of(this as FragmentActivity).get(FlightSearchViewModel::class.java)
    }

    /**
     * Raw template, not a format call: animateFilterCount replaces the literal "%d" in it, so the
     * resource must contain exactly that token, e.g. 12 turns "%d" into "12".
     */
    private val countString by lazy {
        resources.getString(R.string.btn_see_flights)
    }

    private val filterListener = object : SearchResultsBaseActivity.ErrorActions {
        override fun onRetry() {
            // Custom result codes let the caller tell "retry the search" (30002) apart from
            // "change the search" (30001), as FlightResultsActivity reads them. Both close the
            // filter screen.
            setResult(30002)
            finish()
        }

        override fun onChange() {
            setResult(30001)
            finish()
        }
    }

    /**
     * The layout must be set first because the observers, button setup and fragment replace all
     * look up views from it; the home fragment is installed last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flight_filter)
        setupToolbar()
        observeViewModel()
        setupApplyButton()
        showHomeFragment()
    }

    private fun setupApplyButton() {
        // Raises the apply button by 4dp converted to pixels.
        ViewCompat.setElevation(findViewById<Button>(R.id.btnFilter), Utils.dpToPx(this, 4f).toFloat())
        findViewById<Button>(R.id.btnFilter)?.setOnClickListener {
            // The result is set before finish so the caller receives it; finish also runs the exit
            // transition through the override below.
            applyFilteredResults()
            Analytics.getInstance().logSelectContentButton("filter_apply_button_click")
            finish()
        }
    }

    /**
     * setProposalsIfChanged reports whether the committed proposals changed. Only then does it
     * toast, log filter analytics and set RESULT_OK; otherwise any result set earlier, or the
     * default RESULT_CANCELED, is kept.
     */
    private fun applyFilteredResults() {
        if (flightSearchViewModel.setProposalsIfChanged()) {
            // Notify user filter results
            showFilteredCount()
            flightSearchViewModel.captureFiltersAnalytics()
            setResult(RESULT_OK)
        }
    }

    private fun showFilteredCount() {
        val filterCount = flightSearchViewModel.getProposalCount()
        val totalFlights = flightSearchViewModel.getFlightSearchProposalCount()
        // Toasts only when the filter narrowed the list to a non-empty part, e.g. 40 of 120 shows
        // the toast, while 0 of 120 or 120 of 120 shows nothing.
        if (filterCount >0 && filterCount != totalFlights) {
            ToastUtils.show(
                this,
                resources.getString(R.string.toast_filtered_count, filterCount, totalFlights))
        }
    }

    private fun observeViewModel() {
        // Errors from this callback pass true as showError's second argument, while the
        // searchError LiveData below passes false. The third argument is true when there are no
        // proposals yet, including when the data is null.
        flightSearchViewModel.attach(callback = object : FlightSearchViewModel.SearchCallback {
            override fun onError(error: SearchError) {
                showError(
                    error, true,
                    flightSearchViewModel.proposalsData.value?.proposals.isNullOrEmpty(),
                    findViewById<FlightSearchingErrorView>(R.id.flightSearchingErrorView), null, filterListener
                )
            }

            override fun onCancelled() {
                finish()
            }
        })
        //SearchForm
        flightSearchViewModel.searchFormData.observe(this, object : Observer<SearchFormData?> {
            override fun onChanged(t: SearchFormData?) {
                if (t == null) {
                    // The observer removes itself before finishing so it is not called again while
                    // the activity closes.
                    flightSearchViewModel.searchFormData.removeObserver(this)
                    finish()
                }
            }
        })
        //SearchingStatus
        flightSearchViewModel.searchingStatus.observe(this, object : Observer<FlightSearchingStatus?> {
            override fun onChanged(status: FlightSearchingStatus?) {
                updateProgressBar(
                    status,
                    findViewById<FlightSearchingView>(R.id.flightSearchingView)
                )
            }
        })

        //Results Count
        flightSearchViewModel.resultsCount.observe(this, object : Observer<Int?> {
            override fun onChanged(total: Int?) {
                findViewById<FlightSearchingView>(R.id.flightSearchingView)?.setSearchResultCount(
                    total
                )
            }
        })

        //Progress
        flightSearchViewModel.progress.observe(this, object : Observer<Int?> {
            override fun onChanged(progress: Int?) {
                progress?.let {
                    findViewById<FlightSearchingProgressView>(R.id.flightSearchingProgressView)
                        ?.setProgress(it)
                }
            }
        })

        // Each new filtered list moves the button label from the last shown count to the new size.
        flightSearchViewModel.proposalsList.observe(this, object : Observer<List<Proposal>?> {
            override fun onChanged(proposals : List<Proposal>?) {
                proposals?.let {
                    val size = it.size
                    animateFilterCount(size)
                }
            }
        })

        flightSearchViewModel.searchError.observe(this, object : Observer<SearchError?> {
            override fun onChanged(error : SearchError?) {
                showError(
                    error, false,
                    flightSearchViewModel.proposalsData.value?.proposals.isNullOrEmpty(),
                    findViewById<FlightSearchingErrorView>(R.id.flightSearchingErrorView), null, filterListener
                )
            }
        })

        //Current searching status
        updateProgressBar(
            flightSearchViewModel.searchingStatus.value,
            findViewById<FlightSearchingView>(R.id.flightSearchingView)
        )
    }

    //region UI interface

    private fun animateFilterCount(size : Int) {
        // Copied into a local so the null check holds for the animator.
        val last = lastCount
        if (last != null) {
            // Rewrites the label on every animation frame, e.g. from 100 down to 60. lastCount
            // changes only when the animation ends, so a list arriving mid-animation starts its
            // animation from the count before the running one.
            ValueAnimator.ofInt(last, size).apply {
                addUpdateListener {
                    findViewById<Button>(R.id.btnFilter)?.text =
                        countString.replace("%d", animatedValue.toString())
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        lastCount = size
                    }
                })
                    start()
            }
        } else {
            // First count, or after setLastCount(null): the label is set at once, e.g. size 57
            // gives "57" in place of "%d".
            findViewById<Button>(R.id.btnFilter)?.text =
                countString.replace("%d", size.toString())
            lastCount = size
        }
    }

    /**
     * Custom toolbar
     */
    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.let {
            ToolbarBuilder.create(this, it, findViewById(R.id.toolbar))
                .showHomeAsUp()
                .useCloseIcon()
                .apply()
        }
    }

    /**
     * Shows the close icon when showCloseButton is true, otherwise the back arrow, together with
     * the given title.
     */
    fun configureToolbar(
        title : String,
        showCloseButton : Boolean
    ) {
        supportActionBar?.apply {
            setTitle(title)
            setHomeAsUpIndicator(if (showCloseButton) {
                R.drawable.close
            } else {
                R.drawable.ic_action_back
            })
        }
    }

    /**
     * Passing null makes the next count update skip the animation.
     */
    fun setLastCount(count : Int?){
        lastCount = count
    }

    /**
     * With invisible true (the default), a disabled button is hidden with GONE. With invisible
     * false, it stays visible and is disabled and dimmed to half opacity.
     */
    fun setClearButtonState(enable : Boolean, invisible : Boolean = true) {
        findViewById<TextView>(R.id.btnClearFilters)?.apply {
            if (invisible) {
                visibility = if (enable) View.VISIBLE else View.GONE
            } else {
                visibility = View.VISIBLE
                if (enable) {
                    isEnabled = true
                    alpha = 1f
                } else {
                    isEnabled = false
                    alpha = 0.5f
                }
            }
        }
    }

    /**
     * Always leaves the button enabled at full opacity, whatever state setClearButtonState left it
     * in.
     */
    fun setClearButton(@StringRes titleRes: Int,
                       listener : View.OnClickListener) {
        findViewById<TextView>(R.id.btnClearFilters)?.apply {
            text = resources.getString(titleRes)
            isEnabled = true
            alpha = 1f
            setOnClickListener(listener)
        }
    }

    fun measureFilterButton(
        callback : (size : Int) -> Unit) {
        // Posted so the height is read after layout. Result is height plus twice the vertical
        // margin, e.g. 48px + 2 × 16px = 80px; a missing button counts as height 0.
        findViewById<Button>(R.id.btnFilter)?.post {
            val button = findViewById<Button>(R.id.btnFilter)
            val size = (button?.height?:0) + 2 * resources.getDimension(R.dimen.activity_vertical_margin)
            callback(size.toInt())
        }
    }
    //endregion

    //region System interface
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        // A pushed filter fragment is popped first; only the home fragment, which is never on the
        // back stack, lets back apply the filters and close.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            applyFilteredResults()
            Analytics.getInstance().logSelectContentButton("filter_close")
            super.onBackPressed()
        }
    }

    /**
     * Every close path gets the exit transition, including the error actions and the apply button.
     */
    override fun finish() {
        super.finish()
        animateTransition(false)
    }
    //endregion

    //region Filter events handler


    private fun reapplyFilters() {
        flightSearchViewModel.applyCurrentFilters()
    }

    private fun showAirlinesFragment() {
        val fragment = supportFragmentManager.findFragmentByTag("FilterAirlinesFragment")?.let {
            it as AirlinesFilterFragment
        } ?: AirlinesFilterFragment.create()
        // Reassigned each time so that a fragment found by tag, such as one recreated by the
        // system, still calls back into this activity.
        fragment.listener = { reapplyFilters() }
        supportFragmentManager.beginTransaction().apply {
            // Enter and exit animations for the push, then pop-enter and pop-exit for going back.
            setCustomAnimations(
                R.anim.slide_right_in,
                R.anim.slide_left_out,
                R.anim.slide_left_in,
                R.anim.slide_right_out
            )
            replace(R.id.filterContainer, fragment, "FilterAirlinesFragment")
            addToBackStack("FilterAirlinesFragment")
            commit()
        }
    }

    private fun showAirportsFragment() {
        val fragment = supportFragmentManager.findFragmentByTag("FilterAirportsFragment")?.let {
            it as AirportsFilterFragment
        } ?: AirportsFilterFragment.create()
        fragment.listener = { reapplyFilters() }
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(
                R.anim.slide_right_in,
                R.anim.slide_left_out,
                R.anim.slide_left_in,
                R.anim.slide_right_out
            )
            replace(R.id.filterContainer, fragment, "FilterAirportsFragment")
            addToBackStack("FilterAirportsFragment")
            commit()
        }
    }

    private fun showAgenciesFragment() {
        val fragment = supportFragmentManager.findFragmentByTag("FilterAgenciesFragment")?.let {
            it as AgenciesFilterFragment
        } ?: AgenciesFilterFragment.create()
        fragment.listener = { reapplyFilters() }
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(
                R.anim.slide_right_in,
                R.anim.slide_left_out,
                R.anim.slide_left_in,
                R.anim.slide_right_out
            )
            replace(R.id.filterContainer, fragment, "FilterAgenciesFragment")
            addToBackStack("FilterAgenciesFragment")
            commit()
        }
    }

    private fun showSegmentsFragment(segmentNum: Int) {
        // segmentNum is used only when no fragment with this tag exists; a fragment found by tag
        // keeps the segment it was created with.
        val fragment = supportFragmentManager.findFragmentByTag("FilterSegmentsFragment")?.let {
            it as SegmentFilterFragment
        } ?: SegmentFilterFragment.newInstance(segmentNum)
        fragment.listener = { reapplyFilters() }
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(
                R.anim.slide_right_in,
                R.anim.slide_left_out,
                R.anim.slide_left_in,
                R.anim.slide_right_out
            )
            replace(R.id.filterContainer, fragment, "FilterSegmentsFragment")
            addToBackStack("FilterSegmentsFragment")
            commit()
        }
    }

    private fun showHomeFragment() {
        val fragment = supportFragmentManager.findFragmentByTag("FilterHomeFragment")?.let {
            it as HomeFilterFragment
        } ?: HomeFilterFragment.create()
        // Routes the home fragment's clicks to the pushed fragments and its direct filter changes
        // to reapplyFilters.
        fragment.listener = (
            object : HomeFilterFragment.HomeFilterListener {
                override fun onSegmentClick(segmentNum: Int) {
                    showSegmentsFragment(segmentNum)
                }

                override fun onFiltersChanged() {
                    reapplyFilters()
                }

                override fun onAirportsClick() {
                    showAirportsFragment()
                }

                override fun onAgenciesClick() {
                    showAgenciesFragment()
                }

                override fun onAirlinesClick() {
                    showAirlinesFragment()
                }
            }
        )
        // No animations and no back stack entry: the home fragment is the root, which is why back
        // on it closes the activity.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.filterContainer, fragment, "FilterHomeFragment")
            commit()
        }
    }
    //endregion
}
