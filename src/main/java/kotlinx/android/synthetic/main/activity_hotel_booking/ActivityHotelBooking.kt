// Views of activity_hotel_booking.xml under the names Kotlin Android Extensions gave them; that
// compiler plugin is gone from Kotlin, so each one is a findViewById.
package kotlinx.android.synthetic.main.activity_hotel_booking

import android.app.Activity
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obnodex.android.R
import com.obnodex.android.hotelbooking.view.HotelSearchDummyView

val Activity.swipeRefresh: SwipeRefreshLayout
    get() = findViewById(R.id.swipeRefresh)!!

val Activity.webView: WebView
    get() = findViewById(R.id.webView)!!

val Activity.hotelSearchDummyView: HotelSearchDummyView
    get() = findViewById(R.id.hotelSearchDummyView)!!

val Activity.rlHotelWebParent: RelativeLayout
    get() = findViewById(R.id.rlHotelWebParent)!!

val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)!!

val Activity.ivSearch: ImageView
    get() = findViewById(R.id.ivSearch)!!
