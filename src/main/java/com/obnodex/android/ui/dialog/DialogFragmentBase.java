package com.obnodex.android.ui.dialog;

import android.os.Bundle;

import com.obnodex.android.ui.common.DialogLifecycle;

public abstract class DialogFragmentBase extends BaseDialogFragment implements DialogLifecycle {
	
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
	
	/**
	 * True when either getActivity() returns null or isAdded() is false.
	 */
	protected boolean isNotAttached() {
		return getActivity() == null || !isAdded();
	}
}
