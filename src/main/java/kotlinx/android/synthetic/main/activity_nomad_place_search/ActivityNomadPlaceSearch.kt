// Views of activity_nomad_place_search.xml under the names Kotlin Android Extensions gave them;
// that compiler plugin is gone from Kotlin, so each one is a findViewById on the activity.
package kotlinx.android.synthetic.main.activity_nomad_place_search

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.obnodex.android.R
import com.obnodex.android.trackflight.view.SearchView

val Activity.rvSelectPlace: RecyclerView?
    get() = findViewById(R.id.rvSelectPlace)

val Activity.searchView: SearchView
    get() = findViewById(R.id.searchView)!!
