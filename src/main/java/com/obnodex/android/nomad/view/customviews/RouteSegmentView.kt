/*
 * Renders one leg of a trip in a FrameLayout. bindRoute fills the carrier logo, flight number,
 * IATA codes, times, dates, cities, duration and a vehicle icon and label from a RouteX. For bus
 * or train legs it also adds an info icon that toasts the station name. bindRoute stores the
 * departure and arrival codes as the IATA views' tags, and setAirportInfo later reads those tags
 * to look up airport names, so bindRoute must be called first. Each of the four private listener
 * classes only shows its stored name in a toast.
 */
package com.obnodex.android.nomad.view.customviews

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.content.res.AppCompatResources
import com.bumptech.glide.Glide
import com.obnodex.android.R
import com.obnodex.android.nomad.model.TripFormatter
import com.obnodex.android.nomad.model.pojo.AirportInfo
import com.obnodex.android.nomad.model.pojo.RouteX
import com.obnodex.android.utils.DateUtils
import com.obnodex.android.utils.DurationFormatter
import com.obnodex.core.ToastUtils
import kotlinx.android.synthetic.main.view_nomad_ticket_details_segment_view.view.*

class RouteSegmentView(context: Context) : FrameLayout(context) {
    init {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        // Attaching to this view makes the inflated layout its child, so the synthetic view
        // properties used in bindRoute and setAirportInfo resolve against it.
        LayoutInflater.from(context)
            .inflate(
                R.layout.view_nomad_ticket_details_segment_view,
                this,
                true
            )
    }

    fun bindRoute(route: RouteX, appBundle: Int) {
        val airline = route.airline

        // Without an airline, or when the logo request is not started, show the grey placeholder
        if (airline == null || Glide.with(context).load(
                TripFormatter.airlineLogoUrl(
                    appBundle,
                    airline,
                    route.vehicleType
                )
            )
                .placeholder(R.color.grey_B3BDBDBD).into(carrierLogo) == null
        ) {
            carrierLogo?.setImageResource(R.color.grey_B3BDBDBD)
        }

        // If airline is null, orEmpty gives an empty prefix, so flight number 123 is shown as
        // "-123".
        flightInfo?.text = airline.orEmpty() + "-" + route.flightNo
        departureIata?.text = route.flyFrom
        arrivalIata?.text = route.flyTo

        // Only these two vehicle types get station info icons, and the match is exact, so "Bus"
        // would not qualify.
        val isBusOrTrain = route.vehicleType == "bus" || route.vehicleType == "train"

        if (isBusOrTrain) {
            val infoIcon =
                AppCompatResources.getDrawable(context, R.drawable.ic_info_outline_black_14dp)

            // The icon and toast are added only when the station name is present. Departure puts
            // the icon to the right of the code, and arrival puts it to the left.
            route.stationFrom?.let { stationFrom ->
                departureIata?.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    infoIcon,
                    null
                )

                departureIata?.setOnClickListener(
                    DepartureStationClickListener(
                        stationFrom,
                        this,
                        infoIcon
                    )
                )
            }

            route.stationTo?.let { stationTo ->
                arrivalIata?.setCompoundDrawablesWithIntrinsicBounds(
                    infoIcon,
                    null,
                    null,
                    null
                )

                arrivalIata?.setOnClickListener(
                    ArrivalStationClickListener(
                        stationTo,
                        this,
                        infoIcon
                    )
                )
            }
        }
        // The tags keep the raw codes so setAirportInfo can look them up later. If bindRoute has
        // not run, the tags are null and setAirportInfo does nothing.
        departureIata?.tag = route.flyFrom
        arrivalIata?.tag = route.flyTo

        // The input pattern matches Z only as a literal character. The output asks for a 12-hour
        // clock, so 14:05 is shown as 02:05 PM.
        departureTime?.text = DateUtils.reformatDate(
            route.localDeparture,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "hh:mm a"
        )
        arrivalTime?.text = DateUtils.reformatDate(
            route.localArrival,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "hh:mm a"
        )

        // Any vehicle type other than aircraft, bus or train gives no icon.
        val image: Drawable? = when (route.vehicleType) {
            "aircraft" -> AppCompatResources.getDrawable(context, R.drawable.ic_flight)
            "bus" -> AppCompatResources.getDrawable(context, R.drawable.ic_bus)
            "train" -> AppCompatResources.getDrawable(context, R.drawable.ic_train)
            else -> null
        }

        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
        // between segments with and without an icon.
        image?.let {
            ivTypeImage?.visibility = View.VISIBLE
            ivTypeImage?.setImageDrawable(image)

        } ?: run { ivTypeImage?.visibility = View.INVISIBLE }

        duration?.text = DurationFormatter.formatDuration(
            context,
            route.durationInMinutes
        )

        // Unknown vehicle types set the text to null, which clears any earlier label.
        tvByType?.text = when (route.vehicleType) {
            "aircraft" -> context.getString(R.string.nomad_by_flight)
            "bus" -> context.getString(R.string.nomad_by_bus)
            "train" -> context.getString(R.string.nomad_by_train)
            else -> null
        }

        departureCity?.text = route.cityFrom
        arrivalCity?.text = route.cityTo

        // These use the same source values as the times above, shown as the day and a short month
        // name.
        departureDate?.text = DateUtils.reformatDate(
            route.localDeparture,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "dd MMM"
        )
        arrivalDate?.text = DateUtils.reformatDate(
            route.localArrival,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "dd MMM"
        )
    }

    // Looks up each code stored in the IATA views' tags. A missing map, a missing entry or a null
    // name leaves that side unchanged. Where a name is found, its listener replaces any station
    // listener that bindRoute set, so the airport name wins over the station name.
    fun setAirportInfo(iataAirportsInfo: Map<String, AirportInfo?>?) {
        val infoIcon =
            AppCompatResources.getDrawable(context, R.drawable.ic_info_outline_black_14dp)

        (departureIata?.tag as? String)?.let { departureIata ->

            iataAirportsInfo?.get(departureIata)?.let { airportInfo ->
                airportInfo.name?.let { name ->
                    this.departureIata?.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        infoIcon,
                        null
                    )

                    this.departureIata?.setOnClickListener(
                        DepartureAirportClickListener(name, this, infoIcon)
                    )
                }
            }
        }

        (arrivalIata?.tag as? String)?.let { arrivalIata ->

            iataAirportsInfo?.get(arrivalIata)?.let { airportInfo ->
                airportInfo.name?.let { name ->
                    this.arrivalIata?.setCompoundDrawablesWithIntrinsicBounds(
                        infoIcon,
                        null,
                        null,
                        null
                    )

                    this.arrivalIata?.setOnClickListener(
                        ArrivalAirportClickListener(name, this, infoIcon)
                    )
                }
            }
        }
    }

    // Holds the name to toast, and the segment reference supplies the context for the toast.
    private class DepartureAirportClickListener(
        private val name: String,
        private val routeSegment: RouteSegmentView,
        private val drawable: Drawable?
    ) :
        View.OnClickListener {

        override fun onClick(view: View) {
            ToastUtils.showToast(routeSegment.context, name)
        }
    }

    private class ArrivalAirportClickListener(
        private val name: String,
        private val routeSegment: RouteSegmentView,
        private val drawable: Drawable?
    ) :
        View.OnClickListener {
        override fun onClick(view: View) {
            ToastUtils.showToast(routeSegment.context, name)
        }
    }

    private class DepartureStationClickListener(
        private val name: String,
        private val routeSegment: RouteSegmentView,
        private val drawable: Drawable?
    ) :
        View.OnClickListener {
        override fun onClick(view: View) {
            ToastUtils.showToast(routeSegment.context, name)
        }
    }

    private class ArrivalStationClickListener(
        private val name: String,
        private val routeSegment: RouteSegmentView,
        private val drawable: Drawable?
    ) :
        View.OnClickListener {
        override fun onClick(view: View) {
            ToastUtils.showToast(routeSegment.context, name)
        }
    }
}
