// Views of activity_select_country.xml under the names Kotlin Android Extensions gave them; that
// compiler plugin is gone from Kotlin, so each one is a findViewById.
package kotlinx.android.synthetic.main.activity_select_country

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.obnodex.android.R
import com.obnodex.android.trackflight.view.SearchView

val Activity.searchView: SearchView
    get() = findViewById(R.id.searchView)!!

val Activity.rvCountries: RecyclerView
    get() = findViewById(R.id.rvCountries)!!
