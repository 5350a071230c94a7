/*
 * Shows the settings screen: the saved currency and country with a flag, rows that open selection
 * screens, a row that opens the system notification settings, and a logout row. onActivityCreated
 * sets row icons, fills the region labels, wires click listeners and starts observing the auth
 * view model. The selection activities return through onActivityResult, which re-reads the saved
 * values when the result is RESULT_OK. The view model's user LiveData shows or hides the logout
 * row, and its sending LiveData swaps the logout button for a progress bar. Logout runs as
 * confirmation dialog, then performLogout, then the signOut callback, which toasts and may finish
 * the activity.
 */
package com.obnodex.android.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.crashlytics.android.Crashlytics
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.auth.verify.VerifyEmailViewModel as AuthViewModel
import com.obnodex.android.region.model.Country
import com.obnodex.android.region.model.Currency
import com.obnodex.android.region.view.SelectCountryActivity
import com.obnodex.android.region.view.SelectCurrencyActivity
import com.obnodex.android.utils.CountryFlags
import com.obnodex.android.utils.CurrencyUtils
import com.obnodex.core.Analytics
import com.obnodex.core.AppPreferences
import com.obnodex.core.ToastUtils

class SettingsFragment : SubActivityFragment() {

    companion object Factory {
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.obnodex.android.R.layout.fragment_settings, container, false)
    }

    /**
     * The view already exists at this point, so the lookups below can find their rows; safe calls
     * skip any row the layout lacks.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setToolbarTitle(R.string.settings)
        context?.let {
            setStartDrawable(it, R.drawable.ic_country_selection, view?.findViewById(ViewIds.countryLabel))
            setStartDrawable(it, R.drawable.ic_settings_currency, view?.findViewById(ViewIds.currencyLabel))
            setEndDrawable(it, R.drawable.ic_track_flight_field_drawable, view?.findViewById(ViewIds.tvCurrencyValue))
            setStartDrawable(it, R.drawable.ic_settings_notification, view?.findViewById(ViewIds.notificationLabel))
        }
        refreshRegionLabels()
        view?.findViewById<RelativeLayout>(ViewIds.rlCurrency)?.setOnClickListener {
            // Request code 1 is currency and 2 is country; onActivityResult accepts only these two
            // codes.
            startActivityForResult(Intent(activity, SelectCurrencyActivity::class.java), 1)
        }
        view?.findViewById<RelativeLayout>(ViewIds.rlCountry)?.setOnClickListener {
            startActivityForResult(Intent(activity, SelectCountryActivity::class.java), 2)
        }
        observeAuthState()
        bindNotificationRow()
    }

    private fun bindNotificationRow() {
        view?.findViewById<LinearLayout>(ViewIds.llNotification)?.setOnClickListener {
            startNotificationSettings()
        }
    }

    /**
     * Picks the intent by OS level: Android O and later use the platform package extra, Lollipop
     * up to O sends the same action with "app_package" and "app_uid" extras, and older versions
     * open the app details screen instead. Any Throwable, such as startActivity finding no
     * handler, is logged and shown as a generic error toast.
     */
    private fun startNotificationSettings() {
        // Does nothing when the fragment is not attached to an activity.
        val activity = activity ?: return
        try {
            val intent = Intent()
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                    intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
                }
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                    intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                    intent.putExtra("app_package", activity.packageName)
                    intent.putExtra("app_uid", activity.applicationInfo.uid)
                }
                else -> {
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.data = Uri.parse("package:${activity.packageName}")
                }
            }
            startActivity(intent)
        } catch (t: Throwable) {
            Crashlytics.logException(t)
            ToastUtils.showToast(activity, getString(R.string.toast_error_unknown))
        }
    }

    /**
     * Lazy, so the view model is fetched on its first use in observeAuthState and scoped to this
     * fragment.
     */
    private val authViewModel by lazy { ViewModelProviders.of(this).get(AuthViewModel::class.java) }

    private fun observeAuthState() {
        authViewModel.sendTrackEvent()
        // A non-null user shows the logout container and wires its button; null hides it. The
        // observers are tied to the fragment's lifecycle, and view!! assumes the view exists
        // whenever a value arrives.
        authViewModel.user.observe(this, Observer { user ->
            if (user != null) {
                view!!.findViewById<Button>(ViewIds.btnLogout).setOnClickListener {
                    showLogoutConfirmation()
                }
                view!!.findViewById<RelativeLayout>(ViewIds.containerLogout).visibility = View.VISIBLE
            } else {
                view!!.findViewById<RelativeLayout>(ViewIds.containerLogout).visibility = View.GONE
            }
        })
        // A null sending value counts as false, so the button shows and the spinner hides.
        authViewModel.sending.observe(this, Observer { sending ->
            updateLogoutViews(sending ?: false)
        })
    }

    private fun showLogoutConfirmation() {
        val ctx = context ?: return
        AlertDialog.Builder(ctx)
            .setMessage(getString(R.string.logout_confirmation))
            .setPositiveButton(getString(R.string.logout_yes)) { _, _ ->
                performLogout()
            }
            .setNegativeButton(getString(R.string.logout_cancel), null)
            .create()
            .show()
    }

    private fun performLogout() {
        val ctx = context ?: return
        // The event is logged before sign-out starts, whatever the result.
        Analytics.getInstance().logSelectContentButton("auth_logout")
        authViewModel.signOut(ctx) { success ->
            val appContext = AppPreferences.getContext()
            if (success) {
                ToastUtils.showToast(appContext, appContext.getString(R.string.logout_success))
            }
            // Close the screen only if the fragment is still shown and the logout succeeded.
            if (activity != null && isAdded && isResumed && success) {
                activity?.finish()
            }
        }
    }

    /**
     * Keeps exactly one of the logout button and its progress bar visible.
     */
    private fun updateLogoutViews(sending: Boolean) {
        if (sending) {
            view!!.findViewById<Button>(ViewIds.btnLogout).visibility = View.GONE
            view!!.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
        } else {
            view!!.findViewById<Button>(ViewIds.btnLogout).visibility = View.VISIBLE
            view!!.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
        }
    }

    private fun setEndDrawable(context: Context, drawable: Int, tv: TextView?) {
        // Replaces all four compound drawables, so any other drawables on this TextView are
        // cleared; a null TextView is ignored.
        tv?.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(context, drawable), null)
    }

    private fun setStartDrawable(context: Context, drawable: Int, tv: TextView?) {
        // Same as setEndDrawable, but at the start; the other three positions are cleared.
        tv?.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, drawable), null, null, null)
    }

    /**
     * Updates the currency and country rows and the country flag from the saved values.
     */
    private fun refreshRegionLabels() {
        view?.findViewById<TextView>(ViewIds.tvCurrencyValue)?.let {
            // For example, a saved code is wrapped in Currency and shown with its symbol.
            val currencyCode = CurrencyUtils.getAppCurrency(context)
            it.text = Currency(currencyCode).getCodeWithSymbol()
        }

        view?.findViewById<TextView>(ViewIds.tvCountryValue)?.let {
            it.text = Country.getCurrentCountry().code
        }

        // Loads the flag image for the current country code with a cross-fade; this is skipped
        // when no context is available.
        context?.let { ctx ->
            Glide.with(ctx).load(CountryFlags.getFlagUrl(ctx, Country.getCurrentCountry().code)).crossFade().into(view?.findViewById<ImageView>(ViewIds.ivCountryFlag))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Refresh after returning from the currency or country selection screen.
        if ((requestCode == 1 || requestCode == 2) && resultCode == Activity.RESULT_OK) {
            refreshRegionLabels()
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.getInstance().logEvent("show_settings")
        // Runs on every resume, so returning from the selection screens logs the event again.
        Analytics.getInstance().setCurrentScreen(activity, "settings", this.javaClass.simpleName)
    }
}
