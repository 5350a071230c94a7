/*
 * Shows the "url" extra in a WebView and finishes at once when the extra is missing. setupWebView
 * wires a fading progress bar, pull-to-refresh, external opening of windows created from tapped
 * links, and a JavaScript bridge under the name "app" whose callbacks each hand off to another
 * screen or close this one. The back and forward menu items are captured in onPrepareOptionsMenu,
 * and their enabled state follows WebView history on page start/finish and on a once-per-second
 * timer that exists only between onResume and onPause. The toolbar shows a close icon and the
 * "title" extra, or the app name when that extra is absent.
 */
package com.obnodex.android

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.app.res.ToolbarBuilder
import com.obnodex.android.offers.view.OffersActivity
import com.obnodex.android.utils.BrowserLauncher
import com.obnodex.android.utils.JsBridge
import java.util.Timer
import java.util.TimerTask

/**
 * WebView 를 이용해 브라우징이 가능한 화면.
 */
class FFBrowserActivity : BaseActivity() {

    /**
     * Null until the menu is prepared, so history updates before then are silent no-ops.
     */
    private var backMenuItem: MenuItem? = null

    private var forwardMenuItem: MenuItem? = null

    /**
     * Non-null only between onResume and onPause; a fresh Timer is created on each resume.
     */
    private var refreshTimer: Timer? = null

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_ff_browser)

        intent?.extras?.getString("url")?.let {
            setupWebView(it)
            // Read again from the same extras; a missing or null title falls back to the app name.
            val title = this.getBrowserTitle()
            setupToolbar(title)
        } ?: run {
            // No URL means no WebView or toolbar setup at all.
            finish()
        }
    }

    private fun setupWebView(url: String) {
        // Alpha 0 is the hidden marker that onProgressChanged checks before fading the bar back
        // in.
        findViewById<ProgressBar>(R.id.progressbar)?.alpha = 0f
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimaryMedium, R.color.colorPrimary)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                findViewById<WebView>(R.id.webView)?.reload()
            }
        })
        findViewById<WebView>(R.id.webView)?.loadUrl(url)
        findViewById<WebView>(R.id.webView)?.settings?.apply {
            this.javaScriptEnabled = true
            this.useWideViewPort = true
            this.loadWithOverviewMode = true
            this.javaScriptCanOpenWindowsAutomatically = true
            this.builtInZoomControls = true
            this.displayZoomControls = false
            this.domStorageEnabled = true
            this.setSupportZoom(true)
            this.setSupportMultipleWindows(true)
            // mixedContentMode exists only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) this.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        findViewById<WebView>(R.id.webView)?.setWebViewClient(BrowserWebViewClient())
        findViewById<WebView>(R.id.webView)?.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)

                findViewById<ProgressBar>(R.id.progressbar)?.let {
                    // Fades in only from full transparency, so it runs once per load: later
                    // progress events only update the value, and after the fade-out at 100 the
                    // next load fades in again.
                    if (it.alpha == 0f) {
                        findViewById<ProgressBar>(R.id.progressbar)?.visibility = View.VISIBLE
                        it.animate()?.alpha(1f)?.setDuration(200)?.setListener(null)?.start()
                    }
                }
                findViewById<ProgressBar>(R.id.progressbar)?.progress = newProgress

                if (newProgress == 100) {
                    // Fades out, then sets GONE when the animation ends so the bar stops taking
                    // layout space.
                    findViewById<ProgressBar>(R.id.progressbar)?.animate()?.alpha(0f)?.setDuration(200)
                            ?.setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    findViewById<ProgressBar>(R.id.progressbar)?.visibility = View.GONE
                                }
                            })?.start()
                }
            }

            // Reached because multiple windows and automatic window opening are enabled above.
            // Only user taps on plain anchor links are handled, and returning false declines the
            // window. resultMsg is never sent, so no child WebView is created; the link opens
            // outside this screen instead.
            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
                val hitTestResults = view?.hitTestResult
                val url = hitTestResults?.extra
                if (!isUserGesture || url == null || hitTestResults?.type != WebView.HitTestResult.SRC_ANCHOR_TYPE) return false

                // openInChromeTab is the fallback, used when openInDefaultBrowser returns false.
                if (!BrowserLauncher.openInDefaultBrowser(this@FFBrowserActivity, url, null)) {
                    BrowserLauncher.openInChromeTab(this@FFBrowserActivity, url, getBrowserTitle())
                }
                return true
            }
        })
        // Every callback ends by finishing this activity, so bridge calls always leave the browser
        // screen.
        findViewById<WebView>(R.id.webView)?.addJavascriptInterface(JsBridge(object : JsBridge.BridgeListener {
            override
            fun onSearchFlights() {
                startMainWithTargetScreen("target_screen_flights")
            }

            override
            fun onSearchHotels() {
                startMainWithTargetScreen("target_screen_hotels")
            }

            override
            fun onOpenOffers() {
                startOffers()
            }

            override
            fun onClose() {
                finish()
            }
        }), "app")
    }

    /**
     * 메인 화면 위에 혜택 화면을 연다.
     */
    private fun startOffers() {
        // The array builds a back stack with the main screen below the offers screen, so pressing
        // back on offers lands on main.
        startActivities(arrayOf(MainActivity.createIntent(this@FFBrowserActivity), Intent(this@FFBrowserActivity, OffersActivity::class.java)))
        finish()
    }

    private fun startMainWithTargetScreen(targetScreen: String?) {
        val intent = MainActivity.createIntent(this@FFBrowserActivity, targetScreen)
        startActivity(intent)
        finish()
    }

    private fun setupToolbar(title: String) {
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar?)
        supportActionBar?.let {
            ToolbarBuilder.create(this, it, findViewById(R.id.toolbar))
                    .showHomeAsUp()
                    .useCloseIcon()
                    .setTitle(title)
                    .apply()
        }
    }

    /**
     * 인텐트의 title 값, 없으면 앱 이름을 화면 제목으로 쓴다.
     */
    private fun getBrowserTitle(): String {
        return intent?.extras?.getString("title") ?: run {
            getString(R.string.app_name)
        }
    }

    override
    fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflation triggers onPrepareOptionsMenu, which captures the back and forward items.
        menuInflater.inflate(R.menu.browser_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override
    fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        backMenuItem = menu?.findItem(R.id.back)
        forwardMenuItem = menu?.findItem(R.id.forward)
        return super.onPrepareOptionsMenu(menu)
    }

    override
    fun onSupportNavigateUp(): Boolean {
        // Up navigation always closes the browser instead of going back in WebView history.
        finish()
        return super.onSupportNavigateUp()
    }

    /**
     * 뒤로/앞으로 메뉴의 활성 상태를 WebView 이동 가능 여부에 맞춘다.
     */
    private fun updateNavigationMenuItems() {
        // With no WebView the items are disabled rather than left as they were.
        backMenuItem?.isEnabled = findViewById<WebView>(R.id.webView)?.canGoBack() ?: false
        forwardMenuItem?.isEnabled = findViewById<WebView>(R.id.webView)?.canGoForward() ?: false
    }

    override
    fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.back -> {
                findViewById<WebView>(R.id.webView)?.goBack()
                true
            }
            R.id.forward -> {
                findViewById<WebView>(R.id.webView)?.goForward()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // The back key walks WebView history first and leaves the screen only when no page is left
        // to go back to.
        if (findViewById<WebView>(R.id.webView)?.canGoBack() == true) {
            findViewById<WebView>(R.id.webView)?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()

        refreshTimer = Timer()
        // The task runs on the Timer's thread, so the update is posted to the UI thread, where
        // menu items and WebView must be touched; it runs immediately and then every 1000 ms.
        refreshTimer?.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread { updateNavigationMenuItems() }
            }
        }, 0, 1000)
    }

    override fun onPause() {
        super.onPause()

        // A cancelled Timer cannot be reused, which is why onResume creates a new one.
        refreshTimer?.cancel()
        refreshTimer = null
    }

    companion object COMPANION {

        /**
         * A null title is stored as-is, and getBrowserTitle then shows the app name.
         */
        fun createIntent(activity: Activity, url: String, title: String?): Intent {
            val intent = Intent(activity, FFBrowserActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            return intent
        }
    }

    /**
     * Inner class so it can update this activity's menu items and refresh layout.
     */
    inner class BrowserWebViewClient : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            updateNavigationMenuItems()
        }

        override
        fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            updateNavigationMenuItems()

            // Stops the pull-to-refresh spinner that onRefresh's reload started.
            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = false
        }
    }
}
