// Views of view_nomad_title_item.xml under the names Kotlin Android Extensions gave them; that
// compiler plugin is gone from Kotlin, so each one is a findViewById on the view holding the layout.
package kotlinx.android.synthetic.main.view_nomad_title_item.view

import android.view.View
import android.widget.TextView
import com.obnodex.android.R

val View.tvTitle: TextView?
    get() = findViewById(R.id.tvTitle)
