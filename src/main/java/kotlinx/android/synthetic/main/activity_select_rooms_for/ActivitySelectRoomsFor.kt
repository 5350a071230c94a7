// Views of activity_select_rooms_for.xml under the names Kotlin Android Extensions gave them; that
// compiler plugin is gone from Kotlin, so each one is a findViewById.
package kotlinx.android.synthetic.main.activity_select_rooms_for

import android.app.Activity
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.obnodex.android.R

val Activity.btDone: Button
    get() = findViewById(R.id.btDone)!!

val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)!!

val Activity.rvRooms: RecyclerView
    get() = findViewById(R.id.rvRooms)!!
