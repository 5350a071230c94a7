// Views of layout fragment_search_edit_slide_down, found in a fragment's view by id (what the
// Kotlin Android Extensions plugin gave under this package). Null while the fragment has no view.
package kotlinx.android.synthetic.main.fragment_search_edit_slide_down

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.obnodex.android.R
import com.obnodex.android.ui.view.EditFlightSearchView

val Fragment.rlMain: View?
    get() = view?.findViewById(R.id.rlMain)

val Fragment.editSearchView: EditFlightSearchView?
    get() = view?.findViewById(R.id.editSearchView)

val Fragment.toolbar: Toolbar?
    get() = view?.findViewById(R.id.toolbar)
