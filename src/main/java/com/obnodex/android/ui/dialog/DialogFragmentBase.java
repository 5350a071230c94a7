package com.obnodex.android.ui.dialog;

import android.os.Bundle;

import com.obnodex.android.ui.common.DialogLifecycle;

public abstract class DialogFragmentBase extends BaseDialogFragment implements DialogLifecycle {
	
	@Override
	public void G() {
		super.G();
	}
	
	@Override
	public void e(Bundle savedInstanceState) {
		super.e(savedInstanceState);
	}
	
	protected void dismissDialog() {
		if (c() != null)
			c().dismiss();
	}
	
	@Override
	public void j() {
		// Keep the dialog from sending its dismiss message
		if (c() != null && E())
			c().setDismissMessage(null);
		// The dismiss message is cleared before super.j() runs, so the parent never sees the
		// message.
		super.j();
	}
	
	/**
	 * True when either r() returns null or y() is false.
	 */
	protected boolean isNotAttached() {
		return r() == null || !y();
	}
}
