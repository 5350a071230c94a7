/*
 * Inflates a fixed layout and, once at construction, fills its shuffle message from a string
 * resource that takes the app name as its format argument. Only the two-argument constructor
 * exists, which is the one used when the view is inflated from XML.
 */
package com.obnodex.android.nomad.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.obnodex.android.R
import com.obnodex.android.ViewIds

class NomadResultsShuffleInfoView : FrameLayout
{
	private var viewCache: HashMap<Int, View>? = null;
	
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
	{
		initView(context);
	}
	
	private fun initView(context: Context)
	{
		LayoutInflater.from(context).inflate(R.layout.view_nomad_results_shuffle_info, this, true);
		
		(getViewById(ViewIds.tvShuffleMessage) as TextView?)?.text = context.getString(R.string.nomad_results_shuffle_info, context.getString(R.string.app_name));
	}
	
	// Looks a child view up once and keeps it for later calls
	fun getViewById(id: Int): View?
	{
		val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it };
		cache[id]?.let {
			return it;
		}
		// A null result is not stored, so later calls search again.
		return findViewById<View?>(id)?.also {
			cache[id] = it;
		};
	}
}
