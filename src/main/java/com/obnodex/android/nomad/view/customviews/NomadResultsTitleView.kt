/*
 * Builds a row of place labels from either a search form or a ticket. Each setData clears the
 * places container, then appends one TitleItemView per name through addPlaceView. The form version
 * adds the departure, then each destination, then the final destination. The ticket version adds
 * each leg's departure city, then the last leg's arrival city.
 */
package com.obnodex.android.nomad.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.nomad.model.pojo.NomadItemData
import com.obnodex.android.nomad.model.pojo.NomadSearchFormData

class NomadResultsTitleView : FrameLayout
{
	private var viewCache: HashMap<Int, View>? = null;
	
	constructor(context: Context) : super(context)
	{
		initView(context);
	}
	
	constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
	{
		initView(context);
	}
	
	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
	{
		initView(context);
	}
	
	private fun initView(context: Context)
	{
		LayoutInflater.from(context).inflate(R.layout.view_nomad_results_title_view, this, true);
	}
	
	fun setData(nomadSearchFormData: NomadSearchFormData)
	{
		(getViewById(ViewIds.llTitlePlaces) as LinearLayout?)?.removeAllViews();
		
		nomadSearchFormData.departurePlaceNames?.let { addPlaceView(it, R.drawable.ic_nomad_white) };
		nomadSearchFormData.destinations?.forEach {
			it.placeNames?.let { names -> addPlaceView(names, R.drawable.ic_nomad_white) };
		}
		nomadSearchFormData.finalDestinationPlaceNames?.let { addPlaceView(it, R.drawable.ic_nomad_white) };
	}

	private fun hasPlaceViews(): Boolean
	{
		// This is false when the container is missing or empty, and addPlaceView uses it to detect
		// the first label.
		return (getViewById(ViewIds.llTitlePlaces) as LinearLayout?)?.let {
			it.childCount > 0;
		} ?: false;
	}

	// The first place is shown without an icon
	private fun addPlaceView(placeName: String, @DrawableRes iconId: Int?)
	{
		val titlePlaceItem = TitleItemView(context).apply {
			// The check runs before the addView below, so the label being built is not counted
			// yet. For three places, the first gets a null icon and the other two get iconId.
			bindTitle(placeName, if (!hasPlaceViews()) null else iconId);
		};
		(getViewById(ViewIds.llTitlePlaces) as LinearLayout?)?.addView(titlePlaceItem);
	}
	
	fun setData(ticket: NomadItemData?)
	{
		(getViewById(ViewIds.llTitlePlaces) as LinearLayout?)?.removeAllViews();
		
		// Null legs and legs without cityFrom add no label.
		ticket?.route?.forEach {
			it?.cityFrom?.let { cityName -> addPlaceView(cityName, R.drawable.ic_nomad_stops_arrow) };
		}
		// For legs A→B and B→C, the labels are A, B and C, with C taken from the last leg. If that
		// last entry is null, no arrival label is added.
		ticket?.route?.lastOrNull()?.cityTo?.let {
			addPlaceView(it, R.drawable.ic_nomad_stops_arrow);
		}
	}
	
	// Looks a child view up once and keeps it for later calls
	fun getViewById(id: Int): View?
	{
		val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it };
		cache[id]?.let {
			return it;
		}
		return findViewById<View?>(id)?.also {
			cache[id] = it;
		};
	}
}
