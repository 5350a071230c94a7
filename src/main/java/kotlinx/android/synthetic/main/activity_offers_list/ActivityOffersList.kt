// Views of activity_offers_list.xml under the names Kotlin Android Extensions gave them; that
// compiler plugin is gone from Kotlin, so each one is a findViewById.
package kotlinx.android.synthetic.main.activity_offers_list

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.obnodex.android.R

val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)!!

val Activity.viewPager: ViewPager
    get() = findViewById(R.id.viewPager)!!

val Activity.tabs: TabLayout
    get() = findViewById(R.id.tabs)!!
