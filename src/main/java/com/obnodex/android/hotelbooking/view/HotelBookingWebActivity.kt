/*
 * Shows hotel search results in a WebView, loading the URL from the HOTEL_SEARCH_URL intent extra
 * while a placeholder view covers the page. onCreate loads the page and starts a two-minute timer
 * that shows an error toast and closes the screen unless a page finishes first. Page callbacks
 * depend on whether the placeholder is gone: before that, finished loads are logged as search
 * results, and after it each load hides the WebView behind the refresh spinner until a second
 * after it ends. Links to other hosts open in a browser tab, and page script can close the screen
 * through the bridge named app.
 */
package com.obnodex.android.hotelbooking.view

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.app.res.ToolbarBuilder
import com.obnodex.android.BaseActivity
import com.obnodex.android.R
import com.obnodex.android.hotelbooking.model.HomeJsBridge
import com.obnodex.android.hotelbooking.model.callback.NavigationListener
import com.obnodex.android.notification.PushNotificationHandler
import com.obnodex.android.utils.AppRemoteConfig
import com.obnodex.android.utils.BrowserLauncher
import com.obnodex.android.utils.Logger
import com.obnodex.core.Analytics
import com.obnodex.core.AppPreferences
import kotlinx.android.synthetic.main.activity_hotel_booking.*

class HotelBookingWebActivity : BaseActivity() {
    // Cleared only in the delayed block of onPageFinished, after the placeholder is gone; while it
    // is true, onReceivedError shows no toast.
    var firstLoad: Boolean = true
    val timeoutHandler = Handler()
    // Posted once by startTimeout and removed by every onPageFinished and by onDestroy; if it
    // fires, the user sees the error toast and the screen closes.
    val timeoutRunnable = object : Runnable {
        override fun run() {
            showErrorToast()
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotel_booking)
        setupToolbar()
        setupWebView()
        setupSwipeRefresh()
        startTimeout()

        // Only the first search, as recorded by the stored flag, schedules the rating reminder.
        if (!AppPreferences.isSearched()) {
            AppPreferences.setSearched(true)
            PushNotificationHandler.scheduleRatingReminder()
        }
    }

    private fun setupSwipeRefresh() {
        swipeRefresh.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimaryMedium, R.color.colorPrimary)
        swipeRefresh.setOnRefreshListener { webView.reload() }
    }

    private fun startTimeout() {
        // 2 * 60 * 1000 = 120,000 ms, two minutes from onCreate.
        timeoutHandler.postDelayed(timeoutRunnable, 2 * 60 * 1000L)
    }

    // Runs 2.5 s after each finished page; once the placeholder is GONE, isDummyHidden returns
    // true and the page callbacks switch to spinner mode. Each finish posts its own removal, so
    // several can be queued.
    private fun removeDummyViewDelayed() {
        Handler().postDelayed({
            hotelSearchDummyView.visibility = View.GONE
            rlHotelWebParent.removeView(hotelSearchDummyView)
        }, 2500)
    }

    private fun setupWebView() {
        Logger.d("The search url is " + intent.getStringExtra(HOTEL_SEARCH_URL))
        webView.loadUrl(intent.getStringExtra(HOTEL_SEARCH_URL))
        val settings = webView.settings
        settings.javaScriptEnabled = true

        webView.webViewClient = object : WebViewClient() {

            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                return handleUri(Uri.parse(url))
            }

            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return handleUri(request?.url)
            }

            // Links to the hotel partner's host stay in the WebView. Any other link is logged as a
            // checkout start and opened in a browser tab. If that throws, returning false lets the
            // WebView load it itself.
            fun handleUri(uri: Uri?): Boolean {
                Logger.d("next uri is $uri")
                // Hosts are compared exactly, so a subdomain of the partner host counts as another
                // host; returning false lets the WebView load the link in place.
                if (Uri.parse(AppRemoteConfig.getHotelPartnerBaseUrl()).host == uri?.host)
                    return false
                try {
                    Analytics.getInstance().logHotelBeginCheckout()
                    Analytics.getInstance().logEvent("hotel_booking_begin_checkout")

                    BrowserLauncher.openChromeTabOrFallback(this@HotelBookingWebActivity, "$uri", String.format(getString(R.string.browser_title), ""))
                    return true
                } catch (e: Exception) {
                    return false
                }

            }

            // After the placeholder is gone, each new load stays hidden behind the spinner instead
            // of showing a half-drawn page.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                if (isDummyHidden()) {
                    swipeRefresh.isRefreshing = true
                    webView.visibility = View.GONE
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Any finished page cancels the timeout, so the two-minute limit only covers the
                // wait for the first page.
                timeoutHandler.removeCallbacks(timeoutRunnable)
                if (isDummyHidden()) {
                    // The one-second delay before showing the WebView also ends the firstLoad
                    // grace period for error toasts.
                    Handler().postDelayed({
                        swipeRefresh.isRefreshing = false
                        webView.visibility = View.VISIBLE
                        firstLoad = false
                    }, 1000)
                } else {
                    // The placeholder still covers the page, so this load is logged as the results
                    // screen.
                    Analytics.getInstance().logEvent("show_hotel_search_results")
                    Analytics.getInstance().setCurrentScreen(this@HotelBookingWebActivity, "hotel_search_results", javaClass.simpleName)
                }

                removeDummyViewDelayed()
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Errors stay silent while firstLoad is true: through the placeholder phase, and
                // until a later page finishes and its one-second delay passes.
                if (firstLoad) return
                showErrorToast()
            }
        }
        // Page script reaches this bridge as app; both listener callbacks end the activity.
        webView.addJavascriptInterface(HomeJsBridge(object : NavigationListener {

            override fun onHome() {
                finishScreen()
            }

            override fun onSearch() {
                closeScreen()
            }
        }), "app")
    }

    private fun showErrorToast() {
        Toast.makeText(applicationContext, getString(R.string.hotel_search_webview_error), Toast.LENGTH_LONG).show()
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            ToolbarBuilder.create(this@HotelBookingWebActivity, it, toolbar)
                    .setTitleRes(R.string.hotels)
                    .showHomeAsUp()
                    .apply()
        }
        ivSearch.setOnClickListener { closeScreen() }
    }

    // Back steps through the WebView's history first; the toolbar up button also lands here.
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            finishScreen()
        }
    }

    private fun finishScreen() {
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun closeScreen() {
        finish()
    }

    private fun isDummyHidden(): Boolean {
        return hotelSearchDummyView.visibility == View.GONE
    }


    override fun onStart() {
        super.onStart()
        Analytics.getInstance().logEvent("show_hotel_searching")
        Analytics.getInstance().setCurrentScreen(this, "hotel_searching", javaClass.simpleName)
    }

    override fun onDestroy() {
        // Cancels a pending timeout so it cannot toast and finish after the activity is gone.
        timeoutHandler.removeCallbacks(timeoutRunnable)
        super.onDestroy()
    }

    companion object {
        const val HOTEL_SEARCH_URL = "hotelSearchUrl"
    }

}
