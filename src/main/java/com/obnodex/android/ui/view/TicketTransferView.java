/*
 * Layover row between two flights: a walking icon beside text built from the layover_info format,
 * with everything after the layover label highlighted. showFlightLayover derives the duration and
 * city from a core Flight and an airport map, while showLayover takes them ready-made.
 */
package com.obnodex.android.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.obnodex.android.R;
import com.obnodex.android.utils.DurationFormatter;
import com.obnodex.android.utils.Utils;

import java.util.Map;

import ru.cyvatix.core.search.object.AirportData;
import ru.cyvatix.core.search.object.Flight;

public class TicketTransferView extends RelativeLayout {

	private TextView layoverText;

	public TicketTransferView(Context context) {
		super(context);
	}

	public TicketTransferView(Context context , AttributeSet attrs) {
		super(context, attrs);
	}

	public TicketTransferView(Context context , AttributeSet attrs , int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		layoverText = (TextView) findViewById(R.id.layoverInfo);
		final Drawable icon = AppCompatResources.getDrawable(getContext(), R.drawable.ic_directions_walk_grey_24dp);
		layoverText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
	}

	public void showFlightLayover(Flight flight , Map<String, AirportData> airportsData) {
		int duration = flight.getDelay();
		String layoverString = getResources().getString(R.string.layover);
		AirportData departureAirport = airportsData.get(flight.getDeparture());
		// When the departure code has no entry in the map, the raw code is shown in place of a
		// city name.
		String city = departureAirport != null ? departureAirport.getCity() : String.valueOf(flight.getDeparture());
		// This local String shadows the TextView field, which is why the target below is written
		// this.layoverText.
		String layoverText = String.format(getResources().getString(R.string.layover_info),
				layoverString,
				DurationFormatter.format(getContext(), duration),
				city);
		// The highlighted part is the formatted text minus its first layoverString.length()
		// characters, so layover_info must put the label first. For example, label "Layover" with
		// text "Layover 1h 20m Paris" highlights " 1h 20m Paris".
		Utils.highlightMatchWithFont(layoverText.substring(layoverString.length()),
				layoverText,
				this.layoverText,
				R.color.grey_666674,
				R.string.font_family_medium);
	}

	public void showLayover(int duration, String city) {
		String layoverString = getResources().getString(R.string.layover);
		String layoverText = String.format(getResources().getString(R.string.layover_info),
				layoverString,
				DurationFormatter.format(getContext(), duration),
				city);
		Utils.highlightMatchWithFont(layoverText.substring(layoverString.length()),
				layoverText,
				this.layoverText,
				R.color.grey_666674,
				R.string.font_family_medium);
	}
}
