package com.obnodex.android.ui.common;

/**
 * A dialog fragment that can be shown again after its host is recreated: the host shows it under
 * {@link #getFragmentTag()} and, when it comes back, asks for the dialog of the same tag again.
 */
public interface DialogLifecycle {

	/**
	 * The tag the dialog is shown under. Defaults to the screen name.
	 */
	default String getFragmentTag() {
		return getScreenName();
	}

	/**
	 * The name the dialog is known by; the class name unless a dialog names itself.
	 */
	default String getScreenName() {
		return getClass().getSimpleName();
	}
}
