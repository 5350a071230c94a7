/*
 * Shows an editable list of destinations as rows in a linear layout, matching the rows to each new
 * list by id, and passes add, remove, click and clear-all actions on to one listener. A remove
 * click sets a lock that drops further removes until the next setDestinations call, so the owner
 * answers each remove by pushing an updated list. Visibility of the rows, the clear-all link, the
 * add button and the top-destinations panel follows the row count after each update.
 */
package com.obnodex.android.nomad.view.customviews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.nomad.model.pojo.PlaceData
import com.obnodex.android.nomad.view.topdestinations.NomadTopDestinationsView
import com.obnodex.core.Analytics

class NomadDestinationsView : LinearLayout, NomadDestinationView.DestinationListener {

    companion object

    /**
     * Gets both the row callbacks relayed by this view and its own add and clear-all events; while
     * null, they are dropped.
     */
    var nomadDestinationsViewListeners: NomadDestinationsListener? = null
    var lockedForViewChanges: Boolean = false

    interface NomadDestinationsListener:NomadDestinationView.DestinationListener {
        fun onAddDestinationClick()
        fun onClearAllConfirmed()
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_nomad_destinations, this, true)
        findViewById<Button>(ViewIds.btAddDestination)?.setOnClickListener {
            nomadDestinationsViewListeners?.onAddDestinationClick()
            Analytics.getInstance().logSelectContentButton("nomad_add_destination_click")
        }
        findViewById<TextView>(ViewIds.tvClearAll)?.setOnClickListener {
            // Nothing is cleared unless the user confirms; cancel has no listener, so the dialog
            // just closes.
            AlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.nomad_destinations_clear_all_confirmation))
                    .setPositiveButton(R.string.history_yes, object : DialogInterface.OnClickListener {
                        override fun onClick(iface: DialogInterface, which: Int) {
                            // Slide the list out to the left, then clear it
                            findViewById<LinearLayout>(ViewIds.llDestinations)?.animate()?.translationX(-findViewById<LinearLayout>(ViewIds.llDestinations).width.toFloat())?.setInterpolator(AccelerateInterpolator())?.setListener(object : AnimatorListenerAdapter() {
                                // The rows are removed and the container's x set to 0 only after
                                // the slide ends; the listener hears of the clear after that.
                                override fun onAnimationEnd(animation: Animator) {
                                    super.onAnimationEnd(animation)
                                    findViewById<LinearLayout>(ViewIds.llDestinations)?.removeAllViews()
                                    findViewById<LinearLayout>(ViewIds.llDestinations)?.x = 0f
                                    nomadDestinationsViewListeners?.onClearAllConfirmed()
                                    Analytics.getInstance().logSelectContentButton("nomad_destinations_clear_all_click")
                                }
                            })
                        }
                    })
                    .setNegativeButton(R.string.history_cancel, null)
                    .create()
                    .show()
        }
    }

    private fun updateVisibility() {
        // Both views show only while at least one row exists; a missing container counts as zero
        // rows.
        val visibility = if ((findViewById<LinearLayout>(ViewIds.llDestinations)?.childCount ?: 0) > 0) View.VISIBLE else View.GONE
        findViewById<TextView>(ViewIds.tvClearAll)?.visibility = visibility
        findViewById<LinearLayout>(ViewIds.llDestinations)?.visibility = visibility
    }

    override fun onRemoveClick(position: Int) {
        // While locked, later remove clicks are dropped, so only one remove goes out per list
        // update.
        if (lockedForViewChanges)
            return
        lockedForViewChanges = true
        nomadDestinationsViewListeners?.onRemoveClick(position)
    }

    /**
     * Matches rows to the list in two passes. First, each place updates every row whose id equals
     * its own, or else appends a new row. Then any row whose id matches no place is removed,
     * walking from last to first so a removal does not shift indexes still to visit. Example: rows
     * 1,2,3 and list [2,4] update 2 and append 4, then remove 3 and 1, leaving 2,4. A null list
     * updates nothing and removes every row.
     */
    @Synchronized
    fun setDestinations(destinations: ArrayList<PlaceData>?) {
        if (destinations != null) {
            for (pd in destinations) {
                val childCount = findViewById<LinearLayout>(ViewIds.llDestinations)?.childCount ?: 0
                var added = false
                if (childCount > 0) {
                    for (i in 0 until childCount) {
                        val childAt = findViewById<LinearLayout>(ViewIds.llDestinations)?.getChildAt(i)
                        if (childAt is NomadDestinationView) {
                            if (pd.id == childAt.id) {
                                childAt.setData(pd)
                                added = true
                            }
                        }
                    }
                }

                if (!added) {
                    // This view is passed as the new row's DestinationListener.
                    findViewById<LinearLayout>(ViewIds.llDestinations)?.addView(NomadDestinationView.create(context, pd, this))
                }
            }
        }
        // Remove the views whose id is no longer among the destinations
        val count = findViewById<LinearLayout>(ViewIds.llDestinations)?.childCount
        if (count != null) {
            if (count > 0) {
                for (i in count - 1 downTo 0) {
                    val childAt = findViewById<LinearLayout>(ViewIds.llDestinations)?.getChildAt(i)
                    val exists = destinations?.any { childAt != null && it.id == childAt.id }
                    if (exists != true) {
                        findViewById<LinearLayout>(ViewIds.llDestinations)?.removeViewAt(i)
                    }
                }
            }
        }
        // The remove lock is released only after the rows match the new list.
        lockedForViewChanges = false
        // A null or empty list counts as empty.
        updateAddButton(destinations == null || destinations.isEmpty())
        updateVisibility()
    }

    private fun setTopDestinationsVisible(visible: Boolean) {
        findViewById<NomadTopDestinationsView>(ViewIds.topDestinationsContainer)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * With an empty list, the add button is hidden and the top-destinations panel is shown.
     * Otherwise the panel is hidden, and the button shows only below 10 rows: 9 rows show it, 10
     * hide it.
     */
    private fun updateAddButton(empty: Boolean) {
        if (empty) {
            findViewById<Button>(ViewIds.btAddDestination)?.visibility = View.GONE
            setTopDestinationsVisible(true)
        } else {
            setTopDestinationsVisible(false)
            val count = findViewById<LinearLayout>(ViewIds.llDestinations)?.childCount ?: 0
            if (count >= 10) {
                findViewById<Button>(ViewIds.btAddDestination)?.visibility = View.GONE
            } else {
                findViewById<Button>(ViewIds.btAddDestination)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Row clicks are passed on unchanged and, unlike removals, are never locked.
     */
    override fun onDestinationClick(position: Int) {
        nomadDestinationsViewListeners?.onDestinationClick(position)
    }
}
