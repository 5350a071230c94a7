/*
 * Shows a booking page in a WebView with a progress bar fed by both the page client and the chrome
 * client. Web addresses load in place, and any other scheme is handed to an app. On a fresh open
 * the redirection dialog may cover the page until the first page finishes loading. After a
 * recreation the WebView's saved pages come back instead of a new load. Back steps through the
 * page history before it leaves the screen.
 */
package com.obnodex.android.ui.editsearch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.obnodex.android.R;
import com.obnodex.android.ui.dialog.RedirectionProgressDialog;
import com.obnodex.android.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The partner's booking page in a WebView. BrowserLauncher leaves the page's address and title in
 * the preferences ("BROWSER_URL", "BROWSER_TITLE"); the page is opened with the app's host as
 * referer. While the first page loads, the redirection dialog can show the booking details.
 */
public class BrowserFragment extends BaseFragment {

	/**
	 * Arguments set by newInstance: the first is whether to show the dialog, the host builds the
	 * Referer, and the last four only fill the redirection dialog.
	 */
	private static final String ARG_SHOW_LOADING_DIALOG = "show_loading_dialog";
	private static final String ARG_HOST = "host";
	private static final String ARG_BRAND_NAME = "brand_name";
	private static final String ARG_DATE = "date";
	private static final String ARG_PRICE = "price";
	private static final String ARG_IATAS = "iatas";
	/**
	 * onFragmentTagResult brings the redirection dialog back only for a restore request with this
	 * tag.
	 */
	private static final String TAG_REDIRECTION_DIALOG = "fragment.ProgressDialogWindow";

	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * Set once the first page has finished loading; the redirection dialog shows only before that.
	 */
	private boolean firstPageLoaded;

	public static BrowserFragment newInstance(boolean showLoadingDialog, String host, String brandName, String date, String price, String iatas) {
		BrowserFragment fragment = new BrowserFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_SHOW_LOADING_DIALOG, showLoadingDialog);
		args.putString(ARG_HOST, host);
		args.putString(ARG_BRAND_NAME, brandName);
		args.putString(ARG_DATE, date);
		args.putString(ARG_PRICE, price);
		args.putString(ARG_IATAS, iatas);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_browser, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		webView = view.findViewById(R.id.webView);
		progressBar = view.findViewById(R.id.progressbar);
		setupWebView();

		String title = Utils.getPreferences(requireContext()).getString("BROWSER_TITLE", null);
		if (title != null) {
			setTitle(title);
		}

		// A recreated screen restores the WebView's pages instead of reloading them, and marking
		// the first page as loaded keeps the redirection dialog from coming back over them.
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
			firstPageLoaded = true;
			return;
		}
		String url = Utils.getPreferences(requireContext()).getString("BROWSER_URL", null);
		// Without an address there is nothing to show, so the whole activity closes, not just this
		// screen.
		if (url == null) {
			requireActivity().finish();
			return;
		}
		if (requireArguments().getBoolean(ARG_SHOW_LOADING_DIALOG, false)) {
			showRedirectionDialog();
		}
		// The extra headers go with this first request only; pages followed later are loaded by
		// the WebView on its own.
		webView.loadUrl(url, buildHeaders());
	}

	private Map<String, String> buildHeaders() {
		Map<String, String> headers = new HashMap<>();
		String host = requireArguments().getString(ARG_HOST);
		if (host != null) {
			headers.put("Referer", "http://" + host);
		}
		return headers;
	}

	private void setupWebView() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// The page is laid out at its own width and zoomed out to fit, and pinch zoom works while
		// the on-screen zoom buttons stay hidden.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setSupportZoom(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return openOutside(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
				// Only the first finished page closes the dialog, and dismissDialog also clears
				// the restore tag so a later recreation does not bring it back.
				if (!firstPageLoaded) {
					firstPageLoaded = true;
					dismissDialog();
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
			}
		});
	}

	/**
	 * Web pages stay in the WebView; any other scheme (tel:, mailto:, intent: ...) goes to the app
	 * that handles it. Returns true when the WebView must not load the address.
	 */
	private boolean openOutside(String url) {
		// A null address returns false and is left to the WebView; an address such as "tel:123"
		// goes on to the intent below.
		if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// When no app handles the scheme, nothing opens, but true is still returned so the WebView
		// does not try to load it.
		if (getActivity() != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivity(intent);
		}
		return true;
	}

	private void showRedirectionDialog() {
		Bundle args = requireArguments();
		RedirectionProgressDialog dialog = RedirectionProgressDialog.newInstance(
				args.getString(ARG_BRAND_NAME), args.getString(ARG_DATE), args.getString(ARG_PRICE), args.getString(ARG_IATAS));
		// Back and outside touches do not dismiss it, so the page can only be left through the
		// back listener.
		dialog.setCancelable(false);
		// Backing out of the dialog leaves the booking page.
		dialog.setBackListener(this::onRedirectionCanceled);
		showDialog(dialog);
	}

	private void onRedirectionCanceled() {
		dismissDialog();
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	@Override
	protected void onFragmentTagResult(String tag) {
		// The dialog comes back only while the first page is still loading.
		if (TAG_REDIRECTION_DIALOG.equals(tag) && !firstPageLoaded) {
			showRedirectionDialog();
		}
	}

	/**
	 * Back goes back in the page history first.
	 */
	@Override
	public boolean handleBackPress() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			webView.saveState(outState);
		}
	}

	@Override
	public void onDestroyView() {
		// The WebView is stopped and destroyed along with the view. Clearing the field makes
		// handleBackPress and onSaveInstanceState skip it until onViewCreated runs again.
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
			webView = null;
		}
		super.onDestroyView();
	}
}
