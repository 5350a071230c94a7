// Views of fragment_login_prompt.xml under the names Kotlin Android Extensions gave them; that
// compiler plugin is gone from Kotlin, so each one is a findViewById on the fragment's view.
package kotlinx.android.synthetic.main.fragment_login_prompt

import android.widget.Button
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.obnodex.android.R

val Fragment.btGoToHome: Button
    get() = view!!.findViewById(R.id.btGoToHome)!!

val Fragment.btLogin: Button
    get() = view!!.findViewById(R.id.btLogin)!!

val Fragment.progressBar: ProgressBar
    get() = view!!.findViewById(R.id.progressBar)!!
