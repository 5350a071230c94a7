// Views of activity_airport_search.xml under the names Kotlin Android Extensions gave them; that
// compiler plugin is gone from Kotlin, so each one is a findViewById on the activity.
package kotlinx.android.synthetic.main.activity_airport_search

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obnodex.android.R
import com.obnodex.android.trackflight.view.SearchView

val Activity.searchView: SearchView
    get() = findViewById(R.id.searchView)!!

val Activity.rlRecentlySelected: View?
    get() = findViewById(R.id.rlRecentlySelected)

val Activity.rvSelectAirport: RecyclerView
    get() = findViewById(R.id.rvSelectAirport)!!
