/*
 * Builds a placeholder search screen: it inflates a branding header and an empty results list,
 * then adds a fake result row at the top of the list every 1.5 seconds, up to three. Each of the
 * three constructors runs the same setup, which starts the timed adds.
 */
package com.obnodex.android.hotelbooking.view

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import com.obnodex.android.R
import com.obnodex.android.utils.Utils

class HotelSearchDummyView : LinearLayout {

    var count: Int = 0
    var searchResults: LinearLayout? = null

    constructor(context: Context) : super(context) {
        setupViews(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupViews(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupViews(context)
    }

    private fun setupViews(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.hotel_search_dummy_view, this, true)
        ViewCompat.setElevation(findViewById(R.id.rlBranding), Utils.dpToPx(context, 10f).toFloat())
        searchResults = findViewById(R.id.llSearchResults)
        ViewCompat.setElevation(findViewById(R.id.imBranding), Utils.dpToPx(context, 4f).toFloat())
        addDummyItem()
    }

    // Adds a placeholder result every 1.5 s until three are shown
    private fun addDummyItem() {
        // Each run reschedules itself only after adding a row, so count stops at 3 and no further
        // callbacks are posted; the first row appears 1.5 s after construction.
        Handler().postDelayed({
            if (count < 3) {
                val view = LayoutInflater.from(context).inflate(R.layout.hotel_search_dummy_list_item, null, false)
                searchResults!!.addView(view, 0)
                count++
                addDummyItem()
            }
        }, 1500)
    }
}
