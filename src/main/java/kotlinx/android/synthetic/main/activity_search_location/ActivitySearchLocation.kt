// Views of activity_search_location.xml under the names Kotlin Android Extensions gave them; that
// compiler plugin is gone from Kotlin, so each one is a findViewById.
package kotlinx.android.synthetic.main.activity_search_location

import android.app.Activity
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnodex.android.R
import com.obnodex.android.trackflight.view.SearchView

val Activity.tvNearMe: TextView
    get() = findViewById(R.id.tvNearMe)!!

val Activity.tvNoResults: TextView
    get() = findViewById(R.id.tvNoResults)!!

val Activity.rvLocations: RecyclerView
    get() = findViewById(R.id.rvLocations)!!

val Activity.rlSearch: SearchView
    get() = findViewById(R.id.rlSearch)!!

val Activity.progressbar: ProgressBar
    get() = findViewById(R.id.progressbar)!!

val Activity.rlRecentlySearched: RelativeLayout
    get() = findViewById(R.id.rlRecentlySearched)!!

val Activity.rlNearMe: RelativeLayout
    get() = findViewById(R.id.rlNearMe)!!
