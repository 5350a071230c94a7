/*
 * Shows a nights count with a checkout date in one text view, and can switch that view to a blank
 * placeholder. initView inflates the layout, sets the night icon and keeps the text view's own
 * background. reset swaps in the searching background with blank text, and setNights restores the
 * icon and the kept background along with the plural text. All child lookups go through
 * getViewById, which fills a lazily created map.
 */
package com.obnodex.android.nomad.view.customviews

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.obnodex.android.R
import com.obnodex.android.ViewIds

class NomadResultNightsView : FrameLayout
{
	private var viewCache: HashMap<Int, View>? = null;
	// Background that came from the inflated layout, kept so setNights can put it back after reset
	// has replaced it.
	private var nightsBackground: Drawable? = null;
	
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
		LayoutInflater.from(context).inflate(R.layout.view_nomad_result_nights_view, this, true);
		
		val icNight = AppCompatResources.getDrawable(this.context, R.drawable.ic_night);
		// The icon is set here; reset() removes it and setNights() restores it.
		getViewById(ViewIds.tvNights)?.let {
			(it as TextView).setCompoundDrawablesWithIntrinsicBounds(icNight, null, null, null);
			// This is read before any reset call can change the background, so it holds the
			// layout's own background.
			nightsBackground = it.background;
		}
	}
	
	fun setNights(nightsNum: Int, checkoutDate: String?)
	{
		(getViewById(ViewIds.tvNights) as TextView?)?.let {
			// nightsNum selects the plural form and also fills the first format argument;
			// checkoutDate fills the second, and a null date is passed through as is.
			it.text = context.resources.getQuantityString(R.plurals.nights_in, nightsNum, nightsNum, checkoutDate);
			it.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_night), null, null, null);
			it.background = nightsBackground;
		}
	}
	
	// Drops the icon and shows a blank text on the searching background
	fun reset()
	{
		(getViewById(ViewIds.tvNights) as TextView?)?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		(getViewById(ViewIds.tvNights) as TextView?)?.text = "                ";
		(getViewById(ViewIds.tvNights) as TextView?)?.setBackgroundResource(R.drawable.shape_searching_view_bg);
	}
	
	// Looks a child view up once and keeps it for later calls
	fun getViewById(id: Int): View?
	{
		// The map is created on the first lookup, which happens inside initView during
		// construction.
		val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it };
		cache[id]?.let {
			return it;
		}
		// Ids that are not found are not stored, so a missing view is searched for again on every
		// call.
		return findViewById<View?>(id)?.also {
			cache[id] = it;
		};
	}
}
