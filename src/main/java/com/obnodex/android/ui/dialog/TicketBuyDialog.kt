/*
 * Shows a loader with a transparent background while a CyvatixSDK buy process runs. Back is always
 * consumed. It first replaces the SDK's buy listener with one that ignores success, error and
 * cancellation, then cancels the buy process and dismisses the dialog. Theme, tag and dismissal
 * come from DialogFragmentBase, and the status bar style is applied in onStart.
 */
package com.obnodex.android.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obnodex.android.R
import ru.cyvatix.core.CyvatixSDK
import ru.cyvatix.core.buy.`object`.BuyData
import ru.cyvatix.core.buy.query.BuyProcessListener

class TicketBuyDialog : DialogFragmentBase() {

    /**
     * Every instance returns the same constant tag.
     */
    override fun getFragmentTag(): String {
        return "TicketBuyLoaderDialog"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyTheme()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_loader_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setOnKeyListener() { dialogInterface, keyCode, keyEvent -> if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) cancelBuyOnBack()
        else false }
    }

    private fun cancelBuyOnBack(): Boolean {
        // The no-op listener is set before cancelling, so any callback the SDK sends after the
        // cancel goes to it rather than to the listener set earlier.
        CyvatixSDK.getInstance().setOnBuyProcessListener(BuyProcessNoOpListener())
        CyvatixSDK.getInstance().cancelBuyProcess()
        dismissDialog()
        // Always true, so Back never reaches the dialog's default handling, whatever the
        // cancelable setting.
        return true
    }

    override fun onStart() {
        super.onStart()
        // By onStart the dialog and its window have been created, so a style applied to the window
        // now takes effect.
        applyStatusBarStyle()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Gives callbacks that arrive after the user backs out of a buy somewhere to go, and every one
     * of them does nothing.
     */
    private class BuyProcessNoOpListener : BuyProcessListener {
        override fun onSuccess(buyData: BuyData?, warning: String?) {
            // do nothing
        }

        override fun onError(error: Int) {
            // do nothing
        }

        override fun onCanceled() {
            // do nothing
        }
    }

    companion object Factory {
        /**
         * Takes no arguments, so each instance is the same as any other.
         */
        fun create(): TicketBuyDialog {
            val dialog = TicketBuyDialog()
            return dialog
        }
    }
}
