/*
 * Shows the details of one offer. The offer comes from a Parcelable extra set by createIntent;
 * failing that, an offer id is read from a "notification_data" bundle and OfferDetailsViewModel
 * fetches the offer, and the activity finishes if neither is present. bindOffer fills the title,
 * HTML description, validity, promo code chips, Glide-loaded images and a button that opens the
 * deal URL. After binding, a one-shot layout listener measures the bottom bar, pads the content by
 * that height and stores it for CopyTagClickListener's toast offset. LiveData observers and login
 * callbacks switch the progress bar, the retry view and the blur overlay.
 */
package com.obnodex.android.offers.view

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.app.res.ToolbarBuilder
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout
import com.obnodex.android.MainActivity
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.auth.login.LoginPromptFragment.LoginPromptListener
import com.obnodex.android.auth.login.LoginPromptHostActivity
import com.obnodex.android.offers.model.pojo.Offer
import com.obnodex.android.offers.viewmodel.OfferDetailsViewModel
import com.obnodex.android.ui.view.GenericInfoView
import com.obnodex.android.utils.BrowserLauncher
import com.obnodex.android.utils.DateUtils
import com.obnodex.android.utils.Utils
import com.obnodex.core.Analytics
import com.obnodex.core.ToastUtils

class OfferDetailsActivity : LoginPromptHostActivity() {
    /**
     * Holds the measured height of rlTakeMeThere in pixels. It stays 0 until the first global
     * layout after bindOffer, and only this class can set it.
     */
    internal var takeMeThereHeight: Int = 0
        private set
    /**
     * The lazy delegate means the ViewModel is first obtained on the notification path, when its
     * observers are registered.
     */
    private val offerDetailsViewModel: OfferDetailsViewModel by lazy {
        ViewModelProviders.of(this).get(OfferDetailsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offer_details)
        setupToolbar()

        // The Parcelable extra takes priority, and the notification bundle is only consulted when
        // that extra is absent.
        loadOfferFromIntent()

        logOfferDetailsShown()
    }

    override fun onStart() {
        super.onStart()
        Analytics.getInstance().setCurrentScreen(this, "offer_details", javaClass.simpleName)
    }

    private fun logOfferDetailsShown() {
        Analytics.getInstance().logEvent("show_offer_details")
    }

    private fun loadOfferFromIntent() {
        intent?.let {
            val offer = it.getParcelableExtra<Offer?>(EXTRA_OFFER)
            if (offer != null) {
                bindOffer(offer)
                return
            }
        }

        // Reached when there is no intent or the extra is null.
        loadOfferFromNotification()
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            ToolbarBuilder.create(this, it, findViewById(ViewIds.toolbar))
                    .setTitle(getString(R.string.offer_details))
                    .showHomeAsUp().apply()
        }
    }

    private fun loadOfferFromNotification() {
        // The prefix is set before the id check, so it is applied even when the activity then
        // finishes.
        setAnalyticsPrefix("offer_noti")
        // A missing bundle or a missing "offer_id" finishes the activity and returns before any
        // observer is registered. An empty string still passes this check.
        val offerId = intent?.getBundleExtra("notification_data")
                ?.getString("offer_id") ?: run {
            finish()
            return
        }

        // The observers are registered before setOfferId and loadOfferDetails, so they are in
        // place when loading starts. A null offer is ignored.
        offerDetailsViewModel.offerLiveData.observe(this, Observer { offer ->
            offer?.let { bindOffer(it) }
        })
        offerDetailsViewModel.isLoading.observe(this, Observer<Boolean> { isLoading ->
            if (isLoading == true) {
                findViewById<RelativeLayout?>(ViewIds.rlProgressbar)?.visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout?>(ViewIds.rlProgressbar)?.visibility = View.GONE
            }
        })
        offerDetailsViewModel.errorMessage.observe(this, Observer { error -> showError(error) })
        offerDetailsViewModel.setOfferId(offerId)
        loadOfferDetails()
    }

    private fun loadOfferDetails() {
        // The offer item width and the offer_icon_size dimension are both truncated to whole
        // pixels before being passed to the ViewModel. Retries reuse this method, so they request
        // the same sizes.
        val width = Utils.getOfferItemWidth(this).toInt()
        val height = resources.getDimension(R.dimen.offer_icon_size).toInt()
        offerDetailsViewModel.loadOfferDetails(width, height)
    }

    private fun showError(error: String?) {
        // A null or empty message means there is no error. It clears the info view and shows the
        // content again.
        if (TextUtils.isEmpty(error)) {
            findViewById<GenericInfoView?>(ViewIds.llNoData)?.clear()
            setContentVisible(true)
        } else {
            // TextUtils.isEmpty returned false, so error is non-null here.
            ToastUtils.showToast(this, error!!)

            // Only show the retry view when no offer has been loaded yet
            if (offerDetailsViewModel.offerLiveData.value == null &&
                    (error.startsWith(getString(R.string.server_error))
                            || error.startsWith(getString(R.string.no_internet_connection_available)))) {
                findViewById<GenericInfoView?>(ViewIds.llNoData)?.showNoInternet(error, getString(R.string.retry), object : GenericInfoView.OnButtonClickListener {
                    override fun onClick() {
                        findViewById<GenericInfoView?>(ViewIds.llNoData)?.clear()
                        // Retry clears the info view and reloads. The content is hidden until a
                        // later empty error message makes it visible again.
                        loadOfferDetails()
                    }

                })
                setContentVisible(false)
            }
        }
    }

    private fun setContentVisible(visible: Boolean) {
        findViewById<ScrollView?>(ViewIds.svOfferDetails)?.visibility = if (visible) View.VISIBLE else View.GONE
        findViewById<Button?>(ViewIds.buttonTakeMeThere)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * This can run more than once, because offerLiveData may emit again. Clearing tagContainer
     * first keeps the chips from being duplicated.
     */
    private fun bindOffer(offer: Offer) {
        findViewById<TextView?>(ViewIds.tvTitle)?.text = offer.title
        findViewById<TextView?>(ViewIds.tvDescription)?.let { textView ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // FROM_HTML_MODE_COMPACT is used on Android N and later, and the single-argument
                // form on older versions.
                textView.text = Html.fromHtml(offer.description, Html.FROM_HTML_MODE_COMPACT)
            } else {
                textView.text = Html.fromHtml(offer.description)
            }
        }
        findViewById<TextView?>(ViewIds.tvValidity)?.text = DateUtils.getValidityText(this, offer.expiresAt)
        val tagContainer = findViewById<FlexboxLayout?>(ViewIds.tagContainer)
        tagContainer?.removeAllViews()
        if (offer.promoCodes.isNotEmpty()) {
            tagContainer?.visibility = View.VISIBLE
            offer.promoCodes.forEach { promoCode ->
                val promoCodeView = LayoutInflater.from(this).inflate(R.layout.view_offer_tag_item, null, false)
                // Each chip shows the use_code text around the code, with the code itself
                // highlighted in colorPrimaryMedium. Tapping the chip copies only the bare code.
                val stringCode = getString(R.string.use_code, promoCode)
                Utils.highlightMatch(promoCode, stringCode, promoCodeView.findViewById(ViewIds.tvTag), R.color.colorPrimaryMedium)
                promoCodeView.findViewById<TextView>(ViewIds.tvTag).setOnClickListener(CopyTagClickListener(promoCode, this@OfferDetailsActivity))
                tagContainer?.addView(promoCodeView)
            }
        } else {
            tagContainer?.visibility = View.GONE
        }

        findViewById<ImageView>(ViewIds.ivBannerImage)?.apply {
            // The banner's height is set to the same pixel value as the offer item width; for
            // example, 360px gives a 360px-tall banner.
            layoutParams = layoutParams.apply {
                height = Utils.getOfferItemWidth(this@OfferDetailsActivity).toInt()
            }
        }

        Glide.with(this)
                .load(offer.bannerImageUrl)
                .centerCrop()
                .crossFade()
                .into(findViewById<ImageView>(ViewIds.ivBannerImage))

        Glide.with(this)
                .load(offer.iconImageUrl)
                .placeholder(R.drawable.ff_image_place_holder)
                .centerCrop()
                .crossFade()
                .into(findViewById<ImageView>(ViewIds.ivIcon))

        // This is an 8dp elevation converted to pixels. The !! fails if rlTakeMeThere is missing
        // from the layout.
        val dpToPx = Utils.dpToPx(this, 8f).toFloat()
        ViewCompat.setElevation(findViewById<RelativeLayout>(ViewIds.rlTakeMeThere)!!, dpToPx)

        findViewById<Button?>(ViewIds.buttonTakeMeThere)?.apply {
            val transparentOpenInNewIconDrawable = AppCompatResources.getDrawable(this@OfferDetailsActivity, R.drawable.ic_open_in_new_transparent)
            val darkOpenInNewIconDrawable = AppCompatResources.getDrawable(this@OfferDetailsActivity, R.drawable.ic_open_in_new_black_24dp)
            // The transparent drawable goes on the start side and the dark open-in-new icon on the
            // end side.
            this.setCompoundDrawablesWithIntrinsicBounds(transparentOpenInNewIconDrawable, null, darkOpenInNewIconDrawable, null)
            text = getString(R.string.open_offer_partner, offer.brandName)
            // The browser opens first, and then the click is logged with the offer's id and deal
            // URL.
            setOnClickListener {
                BrowserLauncher.openUrl(this@OfferDetailsActivity, offer.dealUrl)
                val parcel = Bundle()
                parcel.putInt("offer_id", offer.id)
                parcel.putString("deal_url", offer.dealUrl)
                Analytics.getInstance().logEventWithParams("offer_take_me_there_clicked", parcel)
            }
        }

        // The bar is measured only after binding, so takeMeThereHeight stays 0 before that.
        observeTakeMeThereLayout()

        registerLoginListener()
    }

    private fun registerLoginListener() {
        // A successful login removes the blur overlay. Both Home and Back leave through
        // returnToPrevious.
        observeAuthResult(object : LoginPromptListener {
            override fun onLoginSucceeded() {
                findViewById<RelativeLayout?>(ViewIds.blurOverlay)?.visibility = View.GONE
            }

            override fun onHomeRequested() {
                returnToPrevious()
            }

            override fun onBackRequested() {
                returnToPrevious()
            }
        })
    }

    override fun showLoginPrompt(loginPromptListener: LoginPromptListener) {
        super.showLoginPrompt(loginPromptListener)
        // Shows the blur overlay while the login prompt is up. onLoginSucceeded hides it again.
        findViewById<RelativeLayout?>(ViewIds.blurOverlay)?.visibility = View.VISIBLE
    }

    // Pads the content by the height of the bottom "take me there" bar once it has been measured
    private fun observeTakeMeThereLayout() {
        // The listener removes itself after its first callback, so the padding and the height are
        // set once per registration.
        findViewById<RelativeLayout>(ViewIds.rlTakeMeThere).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // If the bar measures 140px, the content gets 140px of bottom padding and copy
                // toasts are offset from that value.
                takeMeThereHeight = findViewById<RelativeLayout>(ViewIds.rlTakeMeThere).measuredHeight
                findViewById<RelativeLayout?>(ViewIds.rlContentContainer)?.setPadding(0, 0, 0, takeMeThereHeight)
                Utils.removeGlobalLayoutListener(findViewById<RelativeLayout>(ViewIds.rlTakeMeThere), this)
            }
        })
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun returnToPrevious() {
        // When the activity was opened from a notification, MainActivity is started with CLEAR_TOP
        // and SINGLE_TOP. This reuses an existing instance and clears the activities above it,
        // instead of going back.
        if (hasNotificationData()) {
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
        } else {
            onBackPressed()
        }
    }

    // True when the activity was opened from a notification carrying an offer id
    override fun hasNotificationData(): Boolean {
        val offerId = intent?.getBundleExtra("notification_data")?.getString("offer_id")
        // Unlike the check in loadOfferFromNotification, an empty id counts as absent here.
        return offerId != null && offerId.isNotEmpty()
    }

    companion object {
        private const val EXTRA_OFFER = "Offer"

        /**
         * The offer is stored under EXTRA_OFFER, which loadOfferFromIntent checks first.
         */
        fun createIntent(context: Context, offer: Offer): Intent {
            val intent = Intent(context, OfferDetailsActivity::class.java)
            intent.putExtra(EXTRA_OFFER, offer)
            return intent
        }
    }
}
