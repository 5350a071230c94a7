package com.obnodex.android.ui.dialog;

import android.os.Bundle;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obnodex.android.ui.common.DialogLifecycle;

/**
 * Base for bottom-sheet dialogs; dismissDialog and j() only act on c() when it returns non-null.
 */
public abstract class BottomSheetDialogBase extends BottomSheetDialogFragment implements DialogLifecycle {
	
	@Override
	public void b(Bundle savedInstanceState) {
		super.b(savedInstanceState);
	}
	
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
}
