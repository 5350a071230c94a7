/*
 * Inflates the ticket note layout and places an info outline icon, at its intrinsic size, on the
 * left of the note text.
 */
package com.obnodex.android.nomad.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources

import com.obnodex.android.R
import com.obnodex.android.ViewIds

class TicketDetailsNoteView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.view_nomad_ticket_details_note, this, true)

        // The arguments are in left, top, right, bottom order, so only the left slot gets the icon
        // and the other three are cleared.
        findViewById<TextView>(ViewIds.tvNote)?.setCompoundDrawablesWithIntrinsicBounds(
            AppCompatResources.getDrawable(context, R.drawable.ic_info_outline_black_14dp),
            null, null, null
        )
    }
}
