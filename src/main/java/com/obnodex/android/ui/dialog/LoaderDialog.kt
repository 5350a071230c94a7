/*
 * Shows a loader with a transparent background as a full-screen dialog. Back is intercepted by the
 * key listener: if the fragment is cancelable, the stored CancelListener is told and the dialog is
 * dismissed; if not, the key falls through to the dialog's own handling. Factory.newInstance
 * builds the fragment and stores the listener in one step.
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

class LoaderDialog : BaseDialogFragment() {

    private var cancelListener: CancelListener? = null

    interface CancelListener {
        fun cancel()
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
        // Returning true consumes Back; returning false leaves it to the dialog, which does not
        // close a dialog that is not cancelable.
        dialog?.setOnKeyListener { dialogInterface, keyCode, keyEvent -> if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) cancelIfPossible()
        else false }
    }

    private fun cancelIfPossible(): Boolean {
        if (isCancelable) {
            // The listener is told before dismiss() runs, and a null listener is skipped while the
            // dialog still closes.
            cancelListener?.cancel()
            dismiss()
            return true
        }
        return false
    }

    fun setCancelListener(cancelListener: CancelListener?) {
        this.cancelListener = cancelListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * The listener lives only in this field, not in the fragment arguments.
         */
        fun newInstance(listener: CancelListener?): LoaderDialog {
            val dialog = LoaderDialog()
            dialog.setCancelListener(listener)
            return dialog
        }
    }
}
