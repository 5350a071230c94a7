// Views of fragment_filter_dialog.xml under the names Kotlin Android Extensions gave them; that
// compiler plugin is gone from Kotlin, so each one is a findViewById on the fragment's view.
package kotlinx.android.synthetic.main.fragment_filter_dialog

import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obnodex.android.R
import com.obnodex.android.nomad.view.customviews.NomadTransportItemView
import com.obnodex.android.ui.view.RangeBar

val Fragment.tvClear: TextView
    get() = view!!.findViewById(R.id.tvClear)!!

val Fragment.btApply: Button?
    get() = view?.findViewById(R.id.btApply)

val Fragment.stopsRangeBar: RangeBar
    get() = view!!.findViewById(R.id.stopsRangeBar)!!

val Fragment.ctvFlights: NomadTransportItemView?
    get() = view?.findViewById(R.id.ctvFlights)

val Fragment.ctvTrain: NomadTransportItemView?
    get() = view?.findViewById(R.id.ctvTrain)

val Fragment.ctvBus: NomadTransportItemView?
    get() = view?.findViewById(R.id.ctvBus)

val Fragment.tvStopsInfo: TextView?
    get() = view?.findViewById(R.id.tvStopsInfo)
