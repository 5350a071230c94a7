/*
 * Hosts the offers screen, where each offer category is a tab backed by a ViewPager page. onCreate
 * sets the layout, subscribes to the OffersViewModel's LiveData, logs the screen and starts the
 * fetch, so the observers are in place before fetchOffers runs. Each response is grouped by
 * category in the view model and then shown as pager tabs, or as an empty state built from the
 * latest error. The pages' fragments get their lists back through getOffersForCategory.
 */
package com.obnodex.android.offers.view

import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.app.res.ToolbarBuilder
import com.google.android.material.tabs.TabLayout
import com.obnodex.android.R
import com.obnodex.android.auth.login.LoginPromptFragment
import com.obnodex.android.auth.login.LoginPromptHostActivity
import com.obnodex.android.offers.adapter.OffersPagerAdapter
import com.obnodex.android.offers.model.pojo.Offer
import com.obnodex.android.offers.model.pojo.OffersResponse
import com.obnodex.android.offers.viewmodel.OffersViewModel
import com.obnodex.android.ui.view.GenericInfoView
import com.obnodex.android.utils.Utils
import com.obnodex.core.Analytics
import com.obnodex.core.ToastUtils
import kotlinx.android.synthetic.main.activity_offers_list.*

class OffersActivity : LoginPromptHostActivity() {
  // The view model is created lazily on first use, which happens in onCreate through
  // observeViewModel. It is scoped to this activity.
  private val offersViewModel by lazy {
    ViewModelProviders.of(this).get(OffersViewModel::class.java)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    
    setContentView(R.layout.activity_offers_list)
    initToolbar()
    observeViewModel()
    logScreenShown()
    loadOffers()
  }

  override fun onStart() {
    super.onStart()
    Analytics.getInstance().setCurrentScreen(this, "offers", javaClass.simpleName)
  }

  private fun logScreenShown() {
    Analytics.getInstance().logEvent("show_offers_screen")
    applyAnalyticsPrefix()
  }

  private fun applyAnalyticsPrefix() {
    // The prefix is "offers_noti" only when the activity was launched from a notification whose
    // type is "offers"; otherwise it is "offers".
    val arg = if (isOpenedFromNotification)
      "offers_noti"
    else
      "offers"
    setAnalyticsPrefix(arg)
  }

  private val isOpenedFromNotification: Boolean
    // A missing bundle or missing type compares unequal to "offers", so both give false.
    private get() = intent.hasExtra("notification_data") && "offers" == intent.getBundleExtra(
      "notification_data"
    )?.getString("type")

  private fun initToolbar() {
    styleToolbar()
  }

  fun styleToolbar() {
    setSupportActionBar(toolbar)
    val actionBar = supportActionBar
    if (actionBar != null) {
      ToolbarBuilder.create(this, actionBar, toolbar)
        .showHomeAsUp()
        .setTitleRes(R.string.offers)
        .makeBackgroundTransparent().apply()
    }
  }

  override fun onSupportNavigateUp(): Boolean {
    onBackPressed()
    return true
  }

  private fun observeViewModel() {
    offersViewModel.offersResponse.observe(
      this@OffersActivity,
      Observer { response ->
        offersViewModel.groupOffersByCategory(response)
        showOffers(response)
      }
    )

    offersViewModel.isLoading.observe(this@OffersActivity, Observer { isLoading ->
      if (isLoading == true) {
        findViewById<View>(R.id.progressbar)?.visibility = View.VISIBLE
      } else {
        findViewById<View>(R.id.progressbar)?.visibility = View.GONE
      }
    })

    offersViewModel.isRefreshing.observe(this@OffersActivity, Observer { refreshing ->
      if (refreshing == true) {
        findViewById<View>(R.id.topProgressBar)?.visibility = View.VISIBLE
      } else {
        findViewById<View>(R.id.topProgressBar)?.visibility = View.GONE
      }
    })

    offersViewModel.errorEvent.observe(this@OffersActivity, Observer { error ->
      if (error == null) return@Observer
      val response = offersViewModel.offersResponse.value
      // With no offers shown, the error is displayed by the empty state instead
      if (response?.offerCategories.isNullOrEmpty()) {
        return@Observer
      }
      // This point is reached only when categories are already shown, so the existing tabs stay
      // and the error appears as a toast.
      ToastUtils.showToast(
        this@OffersActivity,
        error
      )
    })
  }

  private fun loadOffers() {
    // Any empty state is cleared before each fetch; the retry and refresh buttons also come
    // through here.
    findViewById<GenericInfoView>(R.id.llNoData)?.clear()
    val offerItemWidth = Utils.getOfferItemWidth(this).toInt()
    val offerIconSize = resources.getDimension(R.dimen.offer_icon_size).toInt()
    offersViewModel.fetchOffers(offerItemWidth, offerIconSize)
  }

  private fun showEmptyState(errorMessage: String?) {
    // A null or empty message only clears the info view and leaves the tabs as they are;
    // showOffers passes null after a successful response.
    if (TextUtils.isEmpty(errorMessage)) {
      findViewById<GenericInfoView>(R.id.llNoData)?.clear()
      return
    }

    // A message containing the "no offers found" text shows the not-found view with a Refresh
    // button. Any other message shows the no-internet view with a Retry button. Both buttons call
    // loadOffers again.
    if (errorMessage!!.contains(getString(R.string.no_offers_found_message))) {
      findViewById<GenericInfoView>(R.id.llNoData)
        ?.showNotFound(
          errorMessage,
          getString(R.string.refresh),
          object : GenericInfoView.OnButtonClickListener {
            override fun onClick() = loadOffers()
          })
    } else {
      findViewById<GenericInfoView>(R.id.llNoData)
        ?.showNoInternet(
          errorMessage,
          getString(R.string.retry), object : GenericInfoView.OnButtonClickListener {
            override fun onClick() {
              loadOffers()
            }
          })
    }
    // Tabs are hidden for both error views but not for the clear path above.
    setTabsVisible(false)
  }

  private fun setTabsVisible(visible: Boolean) {
    val tabs = findViewById<TabLayout?>(R.id.tabs)
    tabs?.visibility = if (visible) View.VISIBLE else View.GONE
  }

  private fun showOffers(response: OffersResponse?) {
    if (response?.offerCategories.isNullOrEmpty()) {
      // Removing the adapter drops the previous category pages before the empty state is shown.
      viewPager.adapter = null
      // Uses the latest error value; with none, the info view is just cleared.
      showEmptyState(offersViewModel.errorEvent.value)
      return
    }
    showEmptyState(null)
    val adapter = OffersPagerAdapter(this@OffersActivity, supportFragmentManager, response!!)
    // Keeps the pager out of the saved view state, so its pages come from the new adapter rather
    // than from restored state.
    viewPager.setSaveFromParentEnabled(false)
    viewPager.adapter = adapter
    // Listeners are cleared first so that repeated responses do not stack TabChangeListeners and
    // log each tab switch more than once.
    viewPager.clearOnPageChangeListeners()
    viewPager.addOnPageChangeListener(TabChangeListener(adapter))
    tabs.setupWithViewPager(viewPager)
    setTabsVisible(true)

    // The fade runs only while the pager is fully transparent, and with keyframes 0, 0, 1 it stays
    // invisible for about the first 400 ms of the 800 ms before fading in.
    if (viewPager.alpha == 0f) {
      val animator = ObjectAnimator.ofFloat(viewPager, "alpha", 0f, 0f, 1f)
      animator.duration = 800
      animator.start()
    }

    // This registration runs again with each non-empty response.
    observeLoginState()
  }

  private fun observeLoginState() {
    // Back and home requests from the login prompt both leave this screen; a successful login
    // needs no action here.
    observeAuthResult(
      object : LoginPromptFragment.LoginPromptListener {
        override fun onLoginSucceeded() {
        }
        
        override fun onBackRequested() {
          onBackPressed()
        }
        
        override fun onHomeRequested() {
          onBackPressed()
        }
      }
    )
  }

  // Passes through the view model's result, which can be null; OfferListFragment treats null as
  // missing data.
  fun getOffersForCategory(categoryId: Int): List<Offer>? {
    return offersViewModel.getOffersForCategory(categoryId)
  }
}
