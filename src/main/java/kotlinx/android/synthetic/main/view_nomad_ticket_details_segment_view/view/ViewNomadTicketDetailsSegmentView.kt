// Views of view_nomad_ticket_details_segment_view.xml under the names Kotlin Android Extensions
// gave them; that compiler plugin is gone from Kotlin, so each one is a findViewById on the view
// holding the layout.
package kotlinx.android.synthetic.main.view_nomad_ticket_details_segment_view.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obnodex.android.R

val View.carrierLogo: ImageView?
    get() = findViewById(R.id.carrierLogo)

val View.flightInfo: TextView?
    get() = findViewById(R.id.flightInfo)

val View.departureIata: TextView?
    get() = findViewById(R.id.departureIata)

val View.arrivalIata: TextView?
    get() = findViewById(R.id.arrivalIata)

val View.departureTime: TextView?
    get() = findViewById(R.id.departureTime)

val View.arrivalTime: TextView?
    get() = findViewById(R.id.arrivalTime)

val View.ivTypeImage: ImageView?
    get() = findViewById(R.id.ivTypeImage)

val View.duration: TextView?
    get() = findViewById(R.id.duration)

val View.tvByType: TextView?
    get() = findViewById(R.id.tvByType)

val View.departureCity: TextView?
    get() = findViewById(R.id.departureCity)

val View.arrivalCity: TextView?
    get() = findViewById(R.id.arrivalCity)

val View.departureDate: TextView?
    get() = findViewById(R.id.departureDate)

val View.arrivalDate: TextView?
    get() = findViewById(R.id.arrivalDate)
