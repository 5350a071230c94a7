/*
 * Shows four time-of-day toggles under a title and keeps them in step with an ArriveDepartFilter's
 * timeRanges map. bind first copies each range's enabled flag onto its toggle. It then wires click
 * handlers that write each toggle's state back into that same map and pass the whole map to
 * onChangeListener. Child views come from the inflated layout through findCachedView, so inflation
 * in init must happen before any lookup.
 */
package com.obnodex.android.progressivesearch.view.customviews.filters

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.progressivesearch.model.filters.ArriveDepartFilter

class ArriveDepartView(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Receives the whole timeRanges map after each toggle change; bind overwrites it, so only the
     * most recent caller of bind is notified.
     */
    var onChangeListener: ((Map<ArriveDepartFilter.TimeTag, ArriveDepartFilter.TimeRange>) -> Unit)? = null

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Inflation must come first, because setLabel looks up the title view inside the inflated
     * layout.
     */
    init {
        initView()
        applyAttributes(context, attrs)
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_arrive_depart, this, true)
    }

    @SuppressLint("ResourceType")
    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        // Any failure while reading attributes is printed and swallowed, leaving the title as the
        // layout defines it.
        try {
            if (attrs != null) {
                val ta = context.obtainStyledAttributes(attrs, ViewIds.Styleables.ArriveDepartView)

                // The label is read from index 0 of the styleable array.
                val label = ta.getString(0)
                setLabel(label)

                ta.recycle()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun setLabel(label: String?) {
        findCachedView(ViewIds.Ids.tvTitle)?.let { findCachedView(ViewIds.Ids.tvTitle) as TextView }?.text = label
    }

    fun bind(
        arriveDepartFilter: ArriveDepartFilter,
        onChangeListener: (Map<ArriveDepartFilter.TimeTag, ArriveDepartFilter.TimeRange>) -> Unit
    ) {
        // Stored before the click handlers are attached, so the very first click already reaches
        // this listener.
        this.onChangeListener = onChangeListener

        // Sets each toggle from the filter first, so what is shown matches the map before any
        // click writes to it.
        syncCheckStates(arriveDepartFilter.timeRanges)

        // Each handler captures arriveDepartFilter.timeRanges itself, so clicks change that map's
        // entries; the toggle's isChecked at click time becomes the range's isEnabled.
        findCachedView(ViewIds.Ids.todEarlyMorning)?.let { findCachedView(ViewIds.Ids.todEarlyMorning) as TimeOfDayView }?.setOnClickListener { v ->
            if (v is TimeOfDayView) setRangeEnabled(
                arriveDepartFilter.timeRanges,
                ArriveDepartFilter.TimeTag.EARLY_MORNING,
                v.isChecked
            )
        }

        findCachedView(ViewIds.Ids.todMorning)?.let { findCachedView(ViewIds.Ids.todMorning) as TimeOfDayView }?.setOnClickListener { v ->
            if (v is TimeOfDayView) setRangeEnabled(
                arriveDepartFilter.timeRanges,
                ArriveDepartFilter.TimeTag.MORNING,
                v.isChecked
            )
        }

        findCachedView(ViewIds.Ids.todEvening)?.let { findCachedView(ViewIds.Ids.todEvening) as TimeOfDayView }?.setOnClickListener { v ->
            if (v is TimeOfDayView) setRangeEnabled(
                arriveDepartFilter.timeRanges,
                ArriveDepartFilter.TimeTag.EVENING,
                v.isChecked
            )
        }

        findCachedView(ViewIds.Ids.todNight)?.let { findCachedView(ViewIds.Ids.todNight) as TimeOfDayView }?.setOnClickListener { v ->
            if (v is TimeOfDayView) setRangeEnabled(
                arriveDepartFilter.timeRanges,
                ArriveDepartFilter.TimeTag.NIGHT,
                v.isChecked
            )
        }
    }

    private fun syncCheckStates(map: Map<ArriveDepartFilter.TimeTag, ArriveDepartFilter.TimeRange>) {
        // A tag with no entry in the map shows as checked; for example, an empty map leaves all
        // four toggles on.
        findCachedView(ViewIds.Ids.todEarlyMorning)?.let { findCachedView(ViewIds.Ids.todEarlyMorning) as TimeOfDayView }?.let { todEarlyMorning ->
            todEarlyMorning.isChecked = map[ArriveDepartFilter.TimeTag.EARLY_MORNING]?.isEnabled ?: true
        }
        findCachedView(ViewIds.Ids.todMorning)?.let { findCachedView(ViewIds.Ids.todMorning) as TimeOfDayView }?.let { todMorning ->
            todMorning.isChecked = map[ArriveDepartFilter.TimeTag.MORNING]?.isEnabled ?: true
        }
        findCachedView(ViewIds.Ids.todEvening)?.let { findCachedView(ViewIds.Ids.todEvening) as TimeOfDayView }?.let { todEvening ->
            todEvening.isChecked = map[ArriveDepartFilter.TimeTag.EVENING]?.isEnabled ?: true
        }
        findCachedView(ViewIds.Ids.todNight)?.let { findCachedView(ViewIds.Ids.todNight) as TimeOfDayView }?.let { todNight ->
            todNight.isChecked = map[ArriveDepartFilter.TimeTag.NIGHT]?.isEnabled ?: true
        }
    }

    /**
     * Changes only what the toggles show; the map is not updated and onChangeListener is not
     * called.
     */
    fun checkAll() {
        findCachedView(ViewIds.Ids.todEarlyMorning)?.let { findCachedView(ViewIds.Ids.todEarlyMorning) as TimeOfDayView }?.isChecked =
            true
        findCachedView(ViewIds.Ids.todMorning)?.let { findCachedView(ViewIds.Ids.todMorning) as TimeOfDayView }?.isChecked = true
        findCachedView(ViewIds.Ids.todEvening)?.let { findCachedView(ViewIds.Ids.todEvening) as TimeOfDayView }?.isChecked = true
        findCachedView(ViewIds.Ids.todNight)?.let { findCachedView(ViewIds.Ids.todNight) as TimeOfDayView }?.isChecked = true
    }

    fun setRangeEnabled(
        timeRanges: Map<ArriveDepartFilter.TimeTag, ArriveDepartFilter.TimeRange>,
        tag: ArriveDepartFilter.TimeTag, checked: Boolean
    ) {
        // Changes the TimeRange in place; if the map has no entry for tag, nothing changes, but
        // the listener is still called with the map.
        timeRanges[tag]?.isEnabled = checked
        onChangeListener?.let { it(timeRanges) }
    }

    // Looks up child views by id and caches the result
    fun findCachedView(id: Int): View? {
        // The cache is created on the first lookup.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A null result is stored but treated as a miss, so an id that is absent from the layout
        // is searched for again on every call.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

}
