// Views of layout dialog_fragment_screenshot, found in a fragment's view by id (what the Kotlin
// Android Extensions plugin gave under this package). The nullable ones are null while the
// fragment has no view.
package kotlinx.android.synthetic.main.dialog_fragment_screenshot

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.obnodex.android.R

val Fragment.toolbar: Toolbar
    get() = requireView().findViewById<Toolbar>(R.id.toolbar)!!

val Fragment.flash: View?
    get() = view?.findViewById(R.id.flash)

val Fragment.progressbar: ProgressBar?
    get() = view?.findViewById(R.id.progressbar)

val Fragment.ivImage: ImageView?
    get() = view?.findViewById(R.id.ivImage)

val Fragment.linkProgressbar: ProgressBar?
    get() = view?.findViewById(R.id.linkProgressbar)

val Fragment.etShareMessage: EditText
    get() = requireView().findViewById<EditText>(R.id.etShareMessage)!!

val Fragment.btShare: Button?
    get() = view?.findViewById(R.id.btShare)

val Fragment.btRetry: Button?
    get() = view?.findViewById(R.id.btRetry)
