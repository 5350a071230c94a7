// Views of fragment_offer_list.xml under the names Kotlin Android Extensions gave them; that
// compiler plugin is gone from Kotlin, so each one is a findViewById on the fragment's view.
package kotlinx.android.synthetic.main.fragment_offer_list

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.obnodex.android.R

val Fragment.rvOffers: RecyclerView
    get() = view!!.findViewById(R.id.rvOffers)!!
