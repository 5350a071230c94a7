/*
 * Hosts one screen chosen by the "item_id" extra: onCreate sets the layout, builds the toolbar,
 * then swaps the matching fragment into content_main. Subclasses override the layout and toolbar
 * hooks, and both run before the fragment is shown, so any layout they supply needs a toolbar and
 * a content_main container. createArgs builds the extras Bundle that showScreenForItemId reads.
 */
package com.obnodex.android

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.app.res.ToolbarBuilder
import com.obnodex.android.fragments.AboutFragment
import com.obnodex.android.fragments.FaqFragment
import com.obnodex.android.fragments.SettingsFragment
import com.obnodex.android.trackflight.view.SearchAirlineFragment as TrackFlightFragment

open class SubActivity : BaseActivity() {

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentLayout()
        // Must run after the layout exists because it looks up the toolbar, and before any call to
        // setToolbarTitleRes.
        setupToolbar()
        showScreenForItemId()
    }

    /**
     * 레이아웃 설정.
     */
    open fun setContentLayout() {
        setContentView(R.layout.activity_sub)
    }

    /**
     * 인텐트의 item_id 에 맞는 화면을 표시.
     */
    private fun showScreenForItemId() {
        // getInt returns 0 for a missing key, and a null intent or extras gives null; neither
        // matches any branch, so the content area stays empty.
        when (intent?.extras?.getInt("item_id")) {
            R.id.flight_status -> {
                showTrackFlightFragment()
            }
            R.id.settings -> {
                showSettingsFragment()
            }
            R.id.about -> {
                showAboutFragment()
            }
            R.id.faq -> {
                showFaqFragment()
            }
        }
    }

    /**
     * 툴바 설정.
     */
    open fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar?)
        supportActionBar?.let {
            ToolbarBuilder.create(this@SubActivity, it, findViewById(R.id.toolbar))
                    .showHomeAsUp()
                    .apply()
        }
    }

    override
    fun onSupportNavigateUp(): Boolean {
        finish()
        // Returns true without calling super, so up navigation only closes this screen.
        return true
    }

    /**
     * 설정 화면 표시.
     */
    private fun showSettingsFragment() {
        showFragment(SettingsFragment.newInstance())
    }

    /**
     * 항공편 트래킹 화면 표시.
     */
    private fun showTrackFlightFragment() {
        showFragment(TrackFlightFragment.newInstance())
    }

    /**
     * About 화면 표시.
     */
    private fun showAboutFragment() {
        showFragment(AboutFragment())
    }

    /**
     * FAQ 화면 표시.
     */
    private fun showFaqFragment() {
        showFragment(FaqFragment())
    }

    /**
     * Toolbar.title 를 선언. #setupToolbar() 호출 이후에만 정상 동작한다.
     */
    fun setToolbarTitleRes(@StringRes titleRes: Int) {
        // Throws if no support ActionBar is set, for example when the layout has no toolbar.
        supportActionBar!!.setTitle(titleRes)
    }

    private fun showFragment(fragment: Fragment) {
        val ft = supportFragmentManager.beginTransaction()
        // replace removes whatever fragment content_main held; commit() applies the change
        // asynchronously.
        ft.replace(R.id.content_main, fragment, "SettingsFragment")
        ft.commit()
    }

    companion object {

        fun createArgs(itemId: Int): Bundle {
            val bundle = Bundle()
            bundle.putInt("item_id", itemId)
            return bundle
        }
    }
}
