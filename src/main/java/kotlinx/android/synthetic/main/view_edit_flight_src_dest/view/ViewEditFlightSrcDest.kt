// Views of layout view_edit_flight_src_dest, found in a view by id (what the Kotlin Android
// Extensions plugin gave under this package).
package kotlinx.android.synthetic.main.view_edit_flight_src_dest.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obnodex.android.R

val View.ivToggle: ImageView?
    get() = findViewById(R.id.ivToggle)

val View.fromClickContainer: View?
    get() = findViewById(R.id.fromClickContainer)

val View.toClickContainer: View?
    get() = findViewById(R.id.toClickContainer)

val View.tvFromValue: TextView?
    get() = findViewById(R.id.tvFromValue)

val View.tvToValue: TextView?
    get() = findViewById(R.id.tvToValue)
