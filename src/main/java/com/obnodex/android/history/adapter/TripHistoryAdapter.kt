/*
 * Lists a user's saved trip searches in a RecyclerView, one row per HistoryItem, and handles their
 * opening and two-step deletion. The adapter keeps its list and a single shared
 * DeleteConfirmation; updateHistories either animates one removed row or swaps in the whole new
 * list. When a row's remove icon is tapped, any confirmation already showing on another row is
 * hidden, and a new one reveals that row's confirmation panel. The "yes" button hides the panel
 * and only calls the listener's onRemove once the hide has finished, while tapping the row itself
 * calls onOpen.
 */
package com.obnodex.android.history.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.crashlytics.android.Crashlytics
import com.obnodex.android.R
import com.obnodex.android.roomdatabase.entities.HistoryItem
import com.obnodex.android.ui.search.SearchFormData
import com.obnodex.android.utils.AppRemoteConfig
import com.obnodex.android.utils.CurrencyUtils

/**
 * imageWidth and imageHeight are only used to build the size part of the city photo URL, not to
 * size the ImageView.
 */
class TripHistoryAdapter(private var histories: ArrayList<HistoryItem>?, val listener: HistoryListener?,
                         private val imageWidth: Int, private val imageHeight: Int) : RecyclerView.Adapter<TripHistoryAdapter.TripViewHolder>() {
    /**
     * One instance is shared across all rows, so at most one confirmation panel is tracked at a
     * time; it is replaced on each remove tap and set to null after yes or cancel.
     */
    var confirmation: DeleteConfirmation? = null

    fun clearHistories() {
        histories?.clear()
        notifyDataSetChanged()
    }

    // If exactly one item is gone, only that row is removed; otherwise the whole list is replaced
    fun updateHistories(newHistories: ArrayList<HistoryItem>) {
        (this.histories ?: ArrayList()).let {

            // Example: old ids a,b,c,d and new ids a,b,d give size 4 == 3 + 1. The scan finds that
            // c is missing at index 2, so only row 2 is removed and animated out.
            if (it.size == newHistories.size + 1) {
                var removedIndex: Int? = null
                for ((index, oldValue) in it.withIndex()) {
                    var found = false
                    for(newValue in newHistories) {
                        if (oldValue.id == newValue.id) {
                            found = true
                            break
                        }
                    }

                    if (!found) {
                        removedIndex = index
                        break
                    }
                }

                // removedIndex stays null when every old id is still present in the new list, and
                // the code falls through to a full replacement.
                if (removedIndex != null) {
                    it.removeAt(removedIndex)
                    notifyItemRemoved(removedIndex)
                    return
                }
            }

            // The new list is stored as given, so later calls such as clearHistories act on that
            // same list object.
            this.histories = newHistories
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.trip_list_row, parent, false)
        return TripViewHolder(v)
    }

    override fun onBindViewHolder(holder: TripViewHolder, position: Int) {
        histories?.get(position)?.let { history ->
            holder.cityImage.let {
                // Example: with a 300 by 200 size and city id 42, the URL is the remote base URL
                // followed by "300x200/42.jpg".
                Glide.with(it.context)
                        .load(AppRemoteConfig.getCityPhotosBaseUrl() + "${imageWidth}x$imageHeight/${history.trip.cityId}.jpg")
                        .placeholder(R.drawable.ff_image_place_holder)
                        .centerCrop()
                        .crossFade()
                        .into(it)
            }

            holder.cityName.text = history.trip.cityName

            holder.tripClass.text = SearchFormData.getTripClassName(holder.tripClass.context, history.trip.tripClass)
            // The bound item is stored on the yes button so that its click handler can read which
            // history entry to remove.
            holder.yesButton.tag = history
            var deleteLayout = holder.deleteLayout
            // Rows are recycled, so the panel is hidden on every bind to keep another item's open
            // confirmation from showing here.
            deleteLayout.visibility = View.GONE
            holder.removeButton.setOnClickListener {
                // Passing this row's id makes hide skip the animation when the open panel already
                // belongs to this item.
                confirmation?.hide(null, history.id)
                confirmation = DeleteConfirmation()
                confirmation?.show(deleteLayout, it, history.id)
            }
            holder.yesButton.setOnClickListener {
                // onRemove runs from the dismiss callback, after the reveal-out animation ends on
                // Lollipop and later, and right away on older versions.
                confirmation?.hide(object: DeleteConfirmation.DismissCallback {
                    override fun onHidden() {
                        listener?.onRemove(it?.tag as HistoryItem)
                    }
                })
                confirmation = null
            }
            holder.cancelButton.setOnClickListener {
                confirmation?.hide()
                confirmation = null
            }
            holder.fullName.text = history.trip.fullName
            holder.dates.text = history.searchFormData.datesText
            // The passenger text is appended after datesText has been set, giving "dates,
            // passengers" in one view.
            holder.dates.let {
                it.append(", " + history.searchFormData.getPassengersText(it.context?.resources))
            }
            holder.passengers.text = history.trip.passengers
            val personIcon = AppCompatResources.getDrawable(holder.passengers.context, R.drawable.ic_person_black_24dp)
            holder.passengers.setCompoundDrawablesWithIntrinsicBounds(null, null, personIcon, null)
            holder.itemView.tag = history
            holder.itemView.setOnClickListener { listener?.onOpen(it?.tag as HistoryItem) }
            // While a delete is in progress, a progress bar takes the place of the remove icon.
            holder.removeButton.visibility = if (history.isDeleting) View.GONE else View.VISIBLE
            holder.removeProgress.visibility = if (history.isDeleting) View.VISIBLE else View.GONE

            // The price is cleared first so that a recycled row doesn't keep an old price when
            // this item has no positive minPrice or formatting throws.
            holder.minPrice.text = null
            if (history.minPrice != null && history.minPrice!! > 0) {
                try {
                    holder.minPrice.text = CurrencyUtils.formatCurrency(history.minPrice!!, history.currency)
                }
                catch (e: Exception) {
                    Crashlytics.logException(e)
                }
            }
        } ?: holder.clearViews()
    }

    override fun getItemCount(): Int = histories?.size ?: 0

    interface HistoryListener {
        fun onRemove(item: HistoryItem)
        fun onOpen(item: HistoryItem)
    }

    /**
     * Each view is looked up once when the holder is created and then reused on every bind.
     */
    class TripViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cityImage : ImageView
        val cityName : TextView
        val tripClass : TextView
        val removeButton : ImageView
        val removeProgress : ProgressBar
        val fullName: TextView
        val dates: TextView
        val passengers: TextView
        val deleteLayout: View
        val yesButton: View
        val cancelButton: View
        val minPrice: TextView

        init {
            this.cityImage = itemView.findViewById(R.id.city_image)
            tripClass = itemView.findViewById(R.id.txt_class)
            cityName = itemView.findViewById(R.id.txt_cities)
            removeButton = itemView.findViewById(R.id.img_remove)
            removeProgress = itemView.findViewById(R.id.removeProgressBar)
            fullName = itemView.findViewById(R.id.txt_cities_full_name)
            dates = itemView.findViewById(R.id.txt_dates)
            passengers = itemView.findViewById(R.id.txt_passenger)
            deleteLayout = itemView.findViewById(R.id.rlDeleteConfirmation)
            yesButton = itemView.findViewById(R.id.btYes)
            cancelButton = itemView.findViewById(R.id.btCancel)
            minPrice = itemView.findViewById(R.id.text_min_price)
        }

        fun clearViews() {
            Glide.clear(cityImage)
            cityName.text = null
            tripClass.text = null
            removeProgress.visibility = View.GONE
            this.fullName.text = null
            dates.text = null
            passengers.text = null
            deleteLayout.visibility = View.GONE
            minPrice.text = null
        }
    }

    /**
     * Stores the reveal centre and radii in show so that hide can play the same circle in reverse
     * on the same view.
     */
    class DeleteConfirmation {
        private var view: View? = null
        private var revealX: Int = 0
        private var revealY: Int = 0
        private var startRadius: Float = 0.toFloat()
        private var endRadius: Float = 0.toFloat()
        private var historyId: String? = null

        fun show(deleteConfirmationView: View, clickedView: View, historyId: String?) {
            try {
                this.historyId = historyId
                view = deleteConfirmationView
                view?.let { view ->
                    val parent = clickedView.parent as RelativeLayout
                    // Measures the reveal centre in from the parent's right edge. Example: a
                    // parent 1080 wide and 200 high with pivotX 36 gives revealX 1044, and
                    // endRadius = hypot(1080, 200), about 1098.
                    revealX = parent.width - clickedView.pivotX.toInt()
                    revealY = clickedView.pivotY.toInt()
                    startRadius = 0f
                    endRadius = Math.hypot(parent.width.toDouble(), parent.height.toDouble()).toFloat()

                    // Circular reveal needs Lollipop, so older versions just make the panel
                    // visible without animation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        val reveal = ViewAnimationUtils.createCircularReveal(
                                view, revealX, revealY, startRadius, endRadius)
                        view.visibility = View.VISIBLE
                        reveal.start()
                    }
                    else {
                        view.visibility = View.VISIBLE
                    }
                }
            }
            catch (e: Exception) {
                Crashlytics.logException(e)
            }
        }

        /**
         * Both arguments default to null, so a bare hide() always hides whatever panel is stored.
         */
        fun hide (callback: DismissCallback? = null, historyId: String? = null) {
            try {
                // Nothing to hide when the request comes from the item whose confirmation is shown
                if (historyId == null || historyId != this.historyId) {
                    // When show never stored a view, the callback still runs right away, so a
                    // pending removal isn't lost.
                    view?.let { view ->
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            val reveal = ViewAnimationUtils.createCircularReveal(
                                    view, revealX, revealY, endRadius, startRadius)
                            reveal.addListener(RevealEndListener(view, this, callback))
                            reveal.start()
                        } else {
                            // Without animation the panel is hidden and the callback runs at once.
                            view.visibility = View.GONE
                            callback?.onHidden()
                        }
                    } ?: callback?.onHidden()
                }
            }
            catch (e: Exception) {
                Crashlytics.logException(e)

                // The callback also runs when hiding throws, so the listener's onRemove still
                // happens.
                callback?.onHidden()
            }
        }

        interface DismissCallback {
            fun onHidden()
        }

        /**
         * Hides the view when the reverse reveal ends, since the animation alone leaves the view
         * visible, and then notifies the callback.
         */
        class RevealEndListener(private val view: View, private val confirmation: DeleteConfirmation,
                                private val callback: DismissCallback?) : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.visibility = View.GONE
                callback?.onHidden()
            }
        }
    }
}
