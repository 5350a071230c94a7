/*
 * Edits a mutable list of Room objects in place. Each row shows adult, child and child-age
 * spinners plus add and remove controls, and every user change writes straight into rooms and then
 * calls notifyDataSetChanged so all rows rebind. Holders find their Room through the row view's
 * tag, which onBindViewHolder sets to the adapter position. That lets listeners created once per
 * holder stay correct after recycling, inserts and removals. Spinner values come from
 * createSpinnerAdapter ranges in the companion object, and onItemAddListener is told only after a
 * room is inserted.
 */
package com.obnodex.android.hotelbooking.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.SpinnerAdapter
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.obnodex.android.R
import com.obnodex.android.hotelbooking.model.pojo.Room
import com.obnodex.android.utils.Utils
import com.obnodex.core.ToastUtils

/**
 * rooms is the caller's own list object and is changed directly, so the caller sees every add,
 * remove and count change.
 */
internal class RoomsAdapter(
    val context: Context,
    val rooms: ArrayList<Room>,
    val onItemAddListener: OnItemAddListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RoomViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.view_rooms_for_item, parent, false),
            parent
        )
    }

    override fun getItemCount(): Int {
        return rooms.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val room = rooms[position]
        // Spinner indexes below map back from model values. Adult values start at 1, so 2 adults
        // selects index 1. Child values start at 0, so the child count is the index itself.
        holder as RoomViewHolder

        // setup view with defaults
        holder.adultSpinner.setSelection(room.adultCount - 1)
        holder.childSpinner.setSelection(room.children.size)
        // Rooms are numbered from 1 by position, so the numbers shift after a removal.
        holder.roomNoView.text = "${context.getString(R.string.room)} ${position + 1}"
        val headerLP = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).also { lp ->
            lp.addRule(RelativeLayout.CENTER_VERTICAL)
            // With a single room the remove icon is hidden (see below), so the title takes its own
            // left margin instead of sitting to the right of that icon.
            if (position == 0 && 1 == rooms.size) {
                lp.leftMargin = holder.roomNoView.resources.getDimension(R.dimen.rooms_for_item_header_horizontal_spacing).toInt()
            } else {
                lp.addRule(RelativeLayout.RIGHT_OF, holder.removeRoomView.id)
                lp.leftMargin = 0
            }
        }
        holder.roomNoView.layoutParams = headerLP

        // setup all the chid ages that have selection
        for (age_pos in 0..childAgeSpinnerMaxCount) {
            // The loop covers the age spinners built in the holder, indices 0 through 4. Only the
            // first children.size are shown, and each selects its child's age directly because age
            // values start at 0.
            if (age_pos < room.children.size) {
                holder.childrenAgesLayout.getChildAt(age_pos)
                    .visibility = View.VISIBLE
                (holder.childrenAgesLayout.getChildAt(age_pos) as RelativeLayout)
                    .getChildAt(0)
                    .let {
                        (it as Spinner).setSelection(room.children[age_pos].age)
                    }
            } else {
                holder.childrenAgesLayout.getChildAt(age_pos).visibility = View.GONE
            }
        }
        // The label shows only when some age spinner is visible. The next line retags the row with
        // its current position, which every holder listener uses to find its Room after a rebind.
        holder.agesOfView.visibility = if (room.children.size > 0) View.VISIBLE else View.GONE

        // setup others
        holder.itemView.run { tag = position }
        // The add control shows only on the last row while fewer than roomsMaxCount rooms exist.
        // For example, with 3 rooms it shows on row 2 only.
        holder.addRoomView.visibility =
            if (position == rooms.size - 1 && rooms.size < roomsMaxCount) View.VISIBLE else View.GONE
        holder.removeRoomView.visibility = if (1 == rooms.size) View.GONE else View.VISIBLE
        // post queues the row arrangement to run later on the UI thread, after this bind has
        // finished changing which age spinners are visible.
        holder.childrenAgesLayout.post {
            Utils.arrangeChipsInRows(
                holder.childrenAgesLayout,
                holder.childrenAgesLayout.resources.getDimension(R.dimen.rooms_for_spinner_container_width).toInt()
            )
        }

        // setup bottom padding for last and top for first
        val rlp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // New layout params are built on every bind, because a recycled holder may still carry the
        // first or last row's margins. Only the last row gets extra bottom space, and only the
        // first gets extra top space.
        if (position == rooms.size - 1) {
            rlp.bottomMargin = holder.itemView.resources.getDimension(R.dimen.rooms_for_list_bottom_padding).toInt()
        } else {
            rlp.bottomMargin = 0
        }
        if (position == 0) {
            rlp.topMargin = holder.itemView.resources.getDimension(R.dimen.rooms_for_item_half_padding).toInt()
        } else {
            rlp.topMargin = 0
        }
        holder.itemView.layoutParams = rlp
    }

    /**
     * All listeners are built once per holder. Each one resolves its Room from itemView.tag when
     * the event fires rather than capturing a position, so it stays valid when the holder is
     * rebound.
     */
    inner class RoomViewHolder(private val rootView: View, parent: ViewGroup) :
        RecyclerView.ViewHolder(rootView) {
        private val adultSpinnerContainer: View = itemView.findViewById(R.id.spinnerAdult)
        /**
         * Both containers hold a Spinner with the same id R.id.spinner, so each one is looked up
         * inside its own container.
         */
        val adultSpinner: Spinner = adultSpinnerContainer.findViewById(R.id.spinner)
        private val childSpinnerContainer: View = itemView.findViewById(R.id.spinnerChildren)
        val childSpinner: Spinner = childSpinnerContainer.findViewById(R.id.spinner)
        val childrenAgesLayout: RelativeLayout = itemView.findViewById(R.id.rlChildrenAges)
        val roomNoView: TextView = itemView.findViewById(R.id.tvRoomNo)
        val addRoomView: TextView = itemView.findViewById(R.id.tvAddRoom)
        val removeRoomView: ImageView = itemView.findViewById(R.id.ivRemoveRoom)
        val agesOfView: TextView = itemView.findViewById(R.id.tvAgesOf)
        private var addIcon: Drawable? = AppCompatResources.getDrawable(itemView.context, R.drawable.ic_add_room)

        init {
            // Adult spinner setup
            adultSpinner.adapter = createSpinnerAdapter(context, adultSpinnerStartValue, adultSpinnerMaxValue)
            adultSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    selectedView: View?,
                    spinner_position: Int,
                    id: Long
                ) {
                    rooms[itemView.tag as Int].let {
                        val selectedCount = spinner_position + 1
                        // The model is written and rebound only when the value differs.
                        // onBindViewHolder's own setSelection picks the value already stored, so
                        // that path does not start another full rebind.
                        if (it.adultCount != selectedCount) {
                            it.adultCount = selectedCount
                            notifyDataSetChanged()
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }

            // Child spinner setup
            childSpinner.adapter = createSpinnerAdapter(context, childrenSpinnerStartValue, childrenSpinnerMaxValue)
            childSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    selectedView: View?,
                    spinner_position: Int,
                    id: Long
                ) {
                    rooms[itemView.tag as Int].let {
                        if (it.children.size != spinner_position) {
                            // setChildCount receives the picked index, which equals the child
                            // count because child values start at 0.
                            it.setChildCount(spinner_position)
                            notifyDataSetChanged()
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }

            // Age spinners setup ( only 5 )
            for (age_pos in 0..childAgeSpinnerMaxCount) {
                // Age spinners are inflated once and kept, and binds only show or hide them.
                // parent supplies layout params, but each view is added to childrenAgesLayout and
                // gets a new id from Utils.nextUniqueId, since the same layout is inflated
                // repeatedly.
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_spinner_rooms_for, parent, false)
                    .apply { id = Utils.nextUniqueId() }
                    .let {
                        val ageSpinner: Spinner = it.findViewById(R.id.spinner)
                        ageSpinner.adapter = createSpinnerAdapter(context, childAgeSpinnerStartValue, childAgeSpinnerMaxValue)
                        // The spinner's tag is its index into room.children, and the listener
                        // below reads it.
                        ageSpinner.tag = age_pos
                        ageSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>?,
                                selectedView: View?,
                                spinner_position: Int,
                                id: Long
                            ) {
                                // Both tags are read at selection time: the row tag picks the
                                // Room, and the spinner tag picks the child.
                                rooms[itemView.tag as Int].children[ageSpinner.tag as Int].let {
                                    if (it.age != spinner_position) {
                                        it.age = spinner_position
                                        notifyDataSetChanged()
                                    }
                                }
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {
                            }
                        }
                        childrenAgesLayout.addView(it)
                    }
            }
            // Initial arrangement, posted the same way as in onBindViewHolder.
            childrenAgesLayout.post {
                Utils.arrangeChipsInRows(
                    childrenAgesLayout,
                    childrenAgesLayout.resources.getDimension(R.dimen.rooms_for_spinner_container_width).toInt()
                )
            }

            // Add room click setup
            addRoomView.setOnClickListener {
                // The add control is visible only below the limit, but this check still shows a
                // toast at the limit.
                if (rooms.size == roomsMaxCount) {
                    ToastUtils.show(context, context.getString(R.string.rooms_max_limit_alert))
                } else {
                    // Inserts right after the tapped row. Because the control shows only on the
                    // last row, this appends: tag 2 with 3 rooms inserts at index 3. The full
                    // rebind renumbers and retags all rows before the listener is told.
                    rooms.add(itemView.tag as Int + 1, Room(1, ArrayList()))
                    notifyDataSetChanged()
                    onItemAddListener.onItemAdded()
                }
            }
            addRoomView.setCompoundDrawablesWithIntrinsicBounds(addIcon, null, null, null)

            // Remove room click setup
            removeRoomView.setOnClickListener {
                // The remove icon is hidden when only one room exists, and this guard also shows a
                // toast, so the list never becomes empty here.
                if (rooms.size == 1) {
                    ToastUtils.show(context, context.getString(R.string.rooms_min_limit_alert))
                } else {
                    // Removes by the row's tag. notifyDataSetChanged then retags the later rows,
                    // so room 3 becomes room 2.
                    rooms.removeAt(itemView.tag as Int)
                    notifyDataSetChanged()
                }
            }
        }

    }

    /**
     * Values run from start to end inclusive, so 1..10 gives ten entries with index 0 holding 1.
     * The listeners rely on this to turn an index into a count or an age.
     */
    private fun createSpinnerAdapter(context: Context, start: Int, end: Int): SpinnerAdapter {
        val list = ArrayList<Int>()
        list.addAll(start..end)
        val adapter = ArrayAdapter(context, R.layout.view_rooms_for_spinner_selected, list)
        adapter.setDropDownViewResource(R.layout.view_rooms_for_spinner_dropdown)
        return adapter
    }

    interface OnItemAddListener {
        fun onItemAdded()
    }

    /**
     * Spinner ranges are adults 1 to 10, children 0 to 4 and ages 0 to 17. childAgeSpinnerMaxCount
     * is used as an inclusive loop bound, giving age spinner indices 0 through 4.
     */
    companion object {
        private const val adultSpinnerStartValue = 1
        private const val adultSpinnerMaxValue = adultSpinnerStartValue + 9

        private const val childrenSpinnerStartValue = 0
        private const val childrenSpinnerMaxCount = 4
        private const val childrenSpinnerMaxValue = childrenSpinnerStartValue + childrenSpinnerMaxCount
        private const val childAgeSpinnerMaxCount = childrenSpinnerMaxValue

        private const val childAgeSpinnerStartValue = 0
        private const val childAgeSpinnerMaxValue = childAgeSpinnerStartValue + 17

        /**
         * Both the add control's visibility and its click handler compare against this cap.
         */
        private const val roomsMaxCount = 10
    }
}
