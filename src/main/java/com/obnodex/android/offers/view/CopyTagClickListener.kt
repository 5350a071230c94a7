/*
 * Copies one promo code to the clipboard when its chip is tapped, then shows a confirmation toast
 * placed above the activity's bottom bar.
 */
package com.obnodex.android.offers.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View

import com.obnodex.android.R
import com.obnodex.core.ToastUtils

internal class CopyTagClickListener(private val promoCode: String, private val activity: OfferDetailsActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        activity.getSystemService(Context.CLIPBOARD_SERVICE).let {
            val clipboardManager = it as ClipboardManager
            val clipData = ClipData.newPlainText(promoCode, promoCode)
            clipboardManager.setPrimaryClip(clipData)
            // The toast offset is the bottom bar's height plus twice the offer_item_spacing
            // dimension, truncated to whole pixels. For a 120px bar and 8px spacing that is 120 +
            // 16 = 136. The height is 0 until the activity's layout listener has run.
            ToastUtils.showAtOffset(activity,
                    activity.getString(R.string.copied_to_clipboard, promoCode),
                    activity.takeMeThereHeight + activity.resources.getDimension(R.dimen.offer_item_spacing).toInt() * 2)
        }
    }
}
