/*
 * Drawer header that switches between a signed-in profile and a login button. setListener wires
 * the button to a stored listener. bindUser hides the button, shows the profile container and
 * fills in the name, an optional email and an optional photo. showLoggedOut swaps the two
 * visibilities back but does not clear the bound text or image.
 */
package com.obnodex.android.ui.view

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.obnodex.android.ViewIds
import com.obnodex.android.auth.model.User
import com.obnodex.android.utils.RoundedImageTarget

class NavigationHeaderView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface NavigationListener {
        fun onLoginClick()
    }

    private var listener: NavigationListener? = null

    /**
     * The click lambda reads the field when tapped, so a later setListener call, including one
     * with null, changes the target without rebinding.
     */
    fun setListener(listener: NavigationListener?) {
        this.listener = listener

        // bind login button
        findViewById<Button>(ViewIds.btLogin)?.setOnClickListener { this.listener?.onLoginClick() }
    }

    fun bindUser(currentUser: User) {
        // setup login view visibility
        findViewById<LinearLayout>(ViewIds.llProfileContainer)?.visibility = View.VISIBLE
        findViewById<Button>(ViewIds.btLogin)?.visibility = View.GONE

        // setup user name
        findViewById<TextView>(ViewIds.tvName)?.text = currentUser.name

        // setup user email
        val email = currentUser.email
        // A null or empty email hides the field, so the header shows no blank line.
        if (!TextUtils.isEmpty(email)) {
            findViewById<TextView>(ViewIds.tvEmail)?.text = email
            findViewById<TextView>(ViewIds.tvEmail)?.visibility = View.VISIBLE
        } else {
            findViewById<TextView>(ViewIds.tvEmail)?.visibility = View.GONE
        }

        // setup profile
        val photoUrl: Uri? = currentUser.photoUrl
        if (photoUrl != null) {
            // show photo view
            findViewById<ImageView>(ViewIds.ivProfile)?.visibility = View.VISIBLE

            // load image
            findViewById<ImageView>(ViewIds.ivProfile)?.let {
                // Glide loads the photo as a center-cropped bitmap into a RoundedImageTarget built
                // around the image view. When the URL is null, the view is hidden and no load
                // starts.
                Glide.with(it.context).load(photoUrl
                ).asBitmap().centerCrop().into(RoundedImageTarget(it))
            }

        } else {
            findViewById<ImageView>(ViewIds.ivProfile)?.visibility = View.GONE
        }
    }

    fun showLoggedOut() {
        findViewById<LinearLayout>(ViewIds.llProfileContainer)?.visibility = View.GONE
        findViewById<Button>(ViewIds.btLogin)?.visibility = View.VISIBLE
    }
}
