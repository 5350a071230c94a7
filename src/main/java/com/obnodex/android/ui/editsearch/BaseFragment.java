package com.obnodex.android.ui.editsearch;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obnodex.android.ui.common.DialogLifecycle;
import com.obnodex.android.ui.search.SearchFormData;

import ru.cyvatix.core.CyvatixSDK;
import ru.cyvatix.core.search.params.SearchParams;

/**
 * Base of the screens of the flights tab (form, searching, results, ticket, history) and of the
 * in-app browser. A screen opens the next one in the container it sits in, and shows its dialogs
 * through {@link #showDialog}: a dialog still open when the screen is recreated is shown again
 * through {@link #restoreDialog}, because the recreated dialog would have lost its listener.
 */
public class BaseFragment extends com.obnodex.android.fragments.BaseFragment {

	private static final String KEY_RESTORE_DIALOG = "base_fragment_restore_dialog";

	/**
	 * Tag of the dialog to show again after the screen is recreated. Set when the screen pauses
	 * with a dialog open; a screen may set it itself before that.
	 */
	protected String restoreDialogTag;
	private String pendingRestoreTag;
	private DialogFragment currentDialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			pendingRestoreTag = savedInstanceState.getString(KEY_RESTORE_DIALOG);
		}
		observeData(savedInstanceState);
	}

	/**
	 * Where a screen starts observing its data; runs each time the screen's activity is created.
	 */
	protected void observeData(Bundle savedInstanceState) {
	}

	@Override
	public void onResume() {
		super.onResume();
		restoreDialogTag = null;
		final String tag = pendingRestoreTag;
		pendingRestoreTag = null;
		View view = getView();
		if (tag != null && view != null) {
			// Posted, so the screen's own onResume has finished before the dialog comes back.
			view.post(() -> {
				if (isAdded()) {
					restoreDialog(tag);
				}
			});
		}
	}

	@Override
	public void onPause() {
		if (restoreDialogTag == null && currentDialog != null && currentDialog.getDialog() != null
				&& currentDialog.getDialog().isShowing()) {
			restoreDialogTag = getDialogTag(currentDialog);
		}
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_RESTORE_DIALOG, restoreDialogTag);
	}

	/**
	 * Shows the dialog of this tag again after the screen was recreated.
	 */
	protected void restoreDialog(String tag) {
		onFragmentTagResult(tag);
	}

	/**
	 * A screen shows the dialog of this tag again here, if it has one.
	 */
	protected void onFragmentTagResult(String tag) {
	}

	// region dialogs

	private static String getDialogTag(DialogFragment dialog) {
		return dialog instanceof DialogLifecycle ? ((DialogLifecycle) dialog).getFragmentTag() : dialog.getClass().getSimpleName();
	}

	protected void showDialog(DialogFragment dialog) {
		hideDialog();
		String tag = getDialogTag(dialog);
		FragmentManager fragmentManager = getChildFragmentManager();
		// A dialog left from before a recreation has no listener any more.
		Fragment stale = fragmentManager.findFragmentByTag(tag);
		if (stale instanceof DialogFragment) {
			((DialogFragment) stale).dismissAllowingStateLoss();
		}
		currentDialog = dialog;
		dialog.show(fragmentManager, tag);
	}

	protected void hideDialog() {
		if (currentDialog != null && currentDialog.isAdded()) {
			currentDialog.dismissAllowingStateLoss();
		}
		currentDialog = null;
	}

	/**
	 * Closes the dialog for good: it is not shown again after a recreation.
	 */
	protected void dismissDialog() {
		hideDialog();
		restoreDialogTag = null;
	}

	protected void dismissLoaderDialog() {
		hideDialog();
	}

	// endregion

	// region navigation

	/**
	 * The name a screen has in the back stack; every results screen goes under one name, so that
	 * later screens can go back to it.
	 */
	private static String getBackStackName(Fragment fragment) {
		return fragment instanceof FlightResultsFragment
				? ResultsFragmentFactory.class.getSimpleName()
				: fragment.getClass().getSimpleName();
	}

	/**
	 * Puts the screen in place of this one, in the same container.
	 */
	protected void showFragment(Fragment fragment, boolean addToBackStack) {
		FragmentManager fragmentManager = getParentFragmentManager();
		androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction()
				.replace(getId(), fragment, fragment.getClass().getSimpleName());
		if (addToBackStack) {
			transaction.addToBackStack(getBackStackName(fragment));
		}
		transaction.commit();
	}

	protected void openFragment(Fragment fragment, boolean addToBackStack) {
		showFragment(fragment, addToBackStack);
	}

	protected void replaceFragment(Fragment fragment, boolean addToBackStack) {
		showFragment(fragment, addToBackStack);
	}

	protected void showSearchResults(Fragment fragment, boolean addToBackStack) {
		showFragment(fragment, addToBackStack);
	}

	/**
	 * Closes the screen of this tag when it is the one showing.
	 */
	protected void closeFragment(String tag) {
		FragmentManager fragmentManager = getParentFragmentManager();
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment != null && fragment == fragmentManager.findFragmentById(getId())
				&& fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStack();
		}
	}

	/**
	 * Goes back to the screen of this back stack name, which stays.
	 */
	protected void popBackStackTo(String name) {
		getParentFragmentManager().popBackStack(name, 0);
	}

	/**
	 * Takes this screen off the back stack, e.g. before the screen that replaces it for good.
	 */
	protected void popBackStack() {
		getParentFragmentManager().popBackStack();
	}

	/**
	 * Asks the screen to handle back itself; true when it did.
	 */
	public boolean handleBackPress() {
		return false;
	}

	// endregion

	// region activity

	protected void setTitle(String title) {
		onTitleChanged(title);
	}

	/**
	 * Shows the title in the activity's action bar; screens with their own toolbar override this.
	 */
	protected void onTitleChanged(String title) {
		setActionBarTitle(title);
	}

	/**
	 * Where a screen shows a message sent to it; a toast unless the screen shows it otherwise.
	 */
	protected void onMessage(String message) {
		if (message != null && getContext() != null) {
			com.obnodex.core.ToastUtils.showToast(getContext(), message);
		}
	}

	protected void setToolbarVisible(boolean visible) {
		if (getActivity() instanceof AppCompatActivity) {
			ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			if (actionBar != null) {
				if (visible) {
					actionBar.show();
				} else {
					actionBar.hide();
				}
			}
		}
	}

	/**
	 * Shows or hides the tabs of the main screen.
	 */
	protected void toggleBottomNavigation(boolean visible) {
		setTabsVisible(visible);
	}

	/**
	 * For screens that fill the window with their own toolbar: hides the activity's toolbar and
	 * the tabs.
	 */
	protected void hideActivityChrome() {
		setToolbarVisible(false);
		toggleBottomNavigation(false);
	}

	// endregion

	// region search

	/**
	 * Starts the legacy ticket search; the searching screen follows its progress.
	 */
	protected void startSearch(SearchParams searchParams) {
		CyvatixSDK.getInstance().startTicketsSearch(searchParams);
	}

	private SearchFormData getHostFormData() {
		return getParentFragment() instanceof CyvatixFragment
				? ((CyvatixFragment) getParentFragment()).getSearchFormData()
				: null;
	}

	/**
	 * Shares a screenshot of the screen; the listener runs when the share dialog closes.
	 */
	protected void share(ScreenshotDialog.DismissListener listener) {
		View view = getView();
		if (view == null) {
			return;
		}
		shareScreenshot(view, listener, false, view.getWidth(), view.getHeight());
	}

	/**
	 * Shares a screenshot of the view, of its whole content when fullPage is set, with a link to
	 * this search.
	 */
	protected void shareScreenshot(View view, ScreenshotDialog.DismissListener listener, boolean fullPage, int width, int height) {
		ScreenshotDialog.Companion
				.create(view, listener, fullPage, width, height, getHostFormData(), null)
				.show(getChildFragmentManager(), "fragment.ScreenshotDialog");
	}

	// endregion
}
