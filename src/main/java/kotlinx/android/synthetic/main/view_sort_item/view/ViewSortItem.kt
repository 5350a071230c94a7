// Views of view_sort_item.xml under the names Kotlin Android Extensions gave them; that compiler
// plugin is gone from Kotlin, so each one is a findViewById on the view holding the layout.
package kotlinx.android.synthetic.main.view_sort_item.view

import android.view.View
import android.widget.CheckedTextView
import com.obnodex.android.R

val View.tvSortOption: CheckedTextView?
    get() = findViewById(R.id.tvSortOption)
