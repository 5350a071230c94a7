package com.obnodex.android.ui.dialog;

import android.os.Bundle;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obnodex.android.ui.common.DialogLifecycle;

/**
 * Base for bottom-sheet dialogs; dismissDialog and onDestroyView() only act on getDialog() when it
 * returns non-null.
 */
public abstract class BottomSheetDialogBase extends BottomSheetDialogFragment implements DialogLifecycle {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	protected void dismissDialog() {
		if (getDialog() != null)
			getDialog().dismiss();
	}
	
	@Override
	public void onDestroyView() {
		// Keep the dialog from sending its dismiss message
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		// The dismiss message is cleared before super.onDestroyView() runs, so the parent never
		// sees the message.
		super.onDestroyView();
	}
}
