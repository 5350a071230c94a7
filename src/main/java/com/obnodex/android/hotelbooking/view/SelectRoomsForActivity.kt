/*
 * Shows the rooms passed in the launching intent's "RoomsData" parcelable list through a
 * RoomsAdapter. When Done is pressed, it returns the adapter's current room list under the same
 * key with RESULT_OK. The adapter is created only when that extra exists; otherwise the list stays
 * empty and the result holds a null list. When the adapter reports an added item, the list scrolls
 * to its last row.
 */
package com.obnodex.android.hotelbooking.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.res.ToolbarBuilder
import com.obnodex.android.BaseActivity
import com.obnodex.android.R
import com.obnodex.android.hotelbooking.adapter.RoomsAdapter
import com.obnodex.android.hotelbooking.model.pojo.Room
import com.obnodex.core.Analytics
import kotlinx.android.synthetic.main.activity_select_rooms_for.*

class SelectRoomsForActivity : BaseActivity() {

    // Readable inside the module but assigned only by setupRecyclerView. It stays null when no
    // rooms were passed.
    internal var roomsAdapter: RoomsAdapter? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_rooms_for)
        setupToolbar()
        setupRecyclerView()
        setupDoneButton()
    }

    private fun setupDoneButton() {
        btDone.setOnClickListener {
            Analytics.getInstance().logSelectContentButton("hotel_room_selection_done_button_clicked")
            returnSelectedRooms()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            ToolbarBuilder.create(this, it, toolbar)
                .showHomeAsUp()
                .useCloseIcon()
                .apply()
        }
    }

    private fun setupRecyclerView() {
        rvRooms.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )

        if (intent != null && intent.hasExtra("RoomsData")) {
            val rooms = intent.getParcelableArrayListExtra<Room>("RoomsData")

            roomsAdapter = RoomsAdapter(this, rooms, object : RoomsAdapter.OnItemAddListener {
                override fun onItemAdded() {
                    // Scrolls to index size minus one, so with 3 rooms it shows position 2, the
                    // last row. The size check prevents scrolling to -1 on an empty list.
                    if ((roomsAdapter?.rooms?.size ?: 0) > 0) {
                        (rvRooms.layoutManager as LinearLayoutManager).scrollToPosition(
                            (roomsAdapter?.rooms?.size ?: 1) - 1
                        )
                    }
                }
            })
            rvRooms.adapter = roomsAdapter
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun returnSelectedRooms(): Boolean {
        val returnIntent = Intent()
        // Sends the adapter's list, with any changes made through it, under the same key the
        // caller supplied.
        returnIntent.putParcelableArrayListExtra("RoomsData", roomsAdapter?.rooms)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
        return true
    }

    companion object {}

    // Every exit, whether from Done or back navigation, plays the exit animation after the base
    // finish.
    override fun finish() {
        super.finish()
        animateTransition(false)
    }

    override fun onStart() {
        super.onStart()
        Analytics.getInstance().logEvent("show_hotel_room_selection")
        Analytics.getInstance().setCurrentScreen(this, "hotel_room_selection", this.javaClass.simpleName)
    }
}
