/*
 * Hosts one CyvatixFragment in content_main and sends back presses to it first. The fragment is
 * created lazily and placed by replace during onCreate. If the fragment does not consume the
 * press, the activity pops its own back stack, or finishes through the default handling once that
 * stack is empty.
 */
package com.obnodex.android.history.view

import android.os.Bundle
import com.obnodex.android.BaseActivity
import com.obnodex.android.R
import com.obnodex.android.ui.editsearch.CyvatixFragment

class HistoryDetailsActivity : BaseActivity() {
    /**
     * The lazy instance is shared by initComponents and onBackPressed, so back handling always
     * asks the fragment that was placed in the layout.
     */
    private val aviSalesFragment: CyvatixFragment by lazy {
        CyvatixFragment.create(true) as CyvatixFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hsitory_details)
        initComponents()
    }

    private fun initComponents() {
        supportFragmentManager.beginTransaction().replace(
            R.id.content_main,
            aviSalesFragment,
            "cyvatix_fragment"
        ).commit()
    }

    override fun onBackPressed() {
        // the fragment consumes the back press when it returns true
        if (!aviSalesFragment.handleBackPressed()) {
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack()
            } else {
                super.onBackPressed()
            }
        }
    }
}
