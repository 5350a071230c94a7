// Views of layout view_edit_flight_search, found in a view by id (what the Kotlin Android
// Extensions plugin gave under this package).
package kotlinx.android.synthetic.main.view_edit_flight_search.view

import android.view.View
import android.widget.Button
import com.obnodex.android.R
import com.obnodex.android.ui.view.ComplexSearchFormView
import com.obnodex.android.ui.view.EditDateView
import com.obnodex.android.ui.view.EditFlightSrcDestView
import com.obnodex.android.ui.view.EditFlightValueView
import com.obnodex.android.ui.view.SearchModeView

/**
 * Each property runs a fresh findViewById on the receiver and its descendants, so nothing is
 * cached. Call it on the inflated view_edit_flight_search root or an ancestor of it; otherwise the
 * result is null.
 */
val View.searchModes: SearchModeView?
    get() = findViewById(R.id.searchModes)

val View.simpleSearchView: View?
    get() = findViewById(R.id.simpleSearchView)

val View.srcDest: EditFlightSrcDestView?
    get() = findViewById(R.id.srcDest)

/**
 * departureDate and returnDate share the EditDateView type, so only the id tells them apart.
 */
val View.departureDate: EditDateView?
    get() = findViewById(R.id.departureDate)

val View.returnDate: EditDateView?
    get() = findViewById(R.id.returnDate)

val View.complexSearchView: ComplexSearchFormView?
    get() = findViewById(R.id.complexSearchView)

/**
 * passengers and tripClass are both EditFlightValueView, told apart only by id.
 */
val View.passengers: EditFlightValueView?
    get() = findViewById(R.id.passengers)

val View.tripClass: EditFlightValueView?
    get() = findViewById(R.id.tripClass)

val View.btSearch: Button?
    get() = findViewById(R.id.btSearch)
