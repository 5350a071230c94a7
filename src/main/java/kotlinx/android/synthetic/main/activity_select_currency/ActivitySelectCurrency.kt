// Views of activity_select_currency.xml under the names Kotlin Android Extensions gave them; that
// compiler plugin is gone from Kotlin, so each one is a findViewById.
package kotlinx.android.synthetic.main.activity_select_currency

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnodex.android.R
import com.obnodex.android.trackflight.view.SearchView

val Activity.searchView: SearchView
    get() = findViewById(R.id.searchView)!!

val Activity.rvCurrencies: RecyclerView
    get() = findViewById(R.id.rvCurrencies)!!

val Activity.tvNoResults: TextView
    get() = findViewById(R.id.tvNoResults)!!
