/*
 * Shows a flight search while it runs. It fills the header, background image and toolbar from the
 * parent fragment's form data, and mirrors the SDK's search progress on a seek bar the user cannot
 * move. While the SDK reports SEARCHING, a listener is registered that updates the bar and turns
 * errors into a toast followed by back navigation. On success, the listener sets up filters,
 * animates the bar to full and replaces this screen with the results screen. The paused and
 * awaitingResults flags match these callbacks to the lifecycle, so work blocked during a pause is
 * redone in onResume() from the SDK's current status.
 */
package com.obnodex.android.ui.editsearch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.obnodex.android.R;
import com.obnodex.android.notification.PushNotificationHandler;
import com.obnodex.android.search.filter.FilterManager;
import com.obnodex.android.ui.search.SearchFormData;
import com.obnodex.android.ui.view.SearchInfoView;
import com.obnodex.android.utils.LoadingUtils;
import com.obnodex.android.utils.Utils;
import com.obnodex.android.utils.Logger;
import com.obnodex.core.Analytics;
import com.obnodex.core.AppPreferences;
import com.toolbar.style.ToolbarStyler;

import ru.cyvatix.core.CyvatixSDK;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.searching.SearchListener;
import ru.cyvatix.core.search.searching.UpdateProgressRunnable;

public class SearchingFragment extends BaseFragment {

	private Toolbar toolbar;
	private TextView toolbarTitle;
	private AppCompatSeekBar progressBar;
	private ImageView backgroundImage;
	private SearchInfoView searchInfoView;
	private TextView destinationText;
	/**
	 * Set in onPause() and cleared in onResume(). While set, showToast does not go back and
	 * openResultsScreen does nothing; onResume() picks up the search status again.
	 */
	private boolean paused = false;
	/**
	 * Set from onSuccess until onSearchFinished(); while set, the finish animation opens the results
	 * screen and onResume() leaves it alone.
	 */
	private boolean awaitingResults = false;

	public static SearchingFragment newInstance() {
		return new SearchingFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.searching_fragment, container, false);
	}

	/**
	 * Must run before bindSearchInfo(), which writes into the toolbar title, info view and
	 * destination text found here.
	 */
	private void initViews(View getView) {
		toolbar = getView.findViewById(R.id.toolbar);

		toolbar.setNavigationOnClickListener(v -> {
			onNavigationClick(v);
		});
		ToolbarStyler.INSTANCE.apply(getActivity(), toolbar);

		toolbarTitle = getView.findViewById(R.id.toolbarTitle);
		progressBar = getView.findViewById(R.id.pb_searching);
		// Using the SDK's own maximum lets onProgressUpdate values go straight onto the bar, and
		// lets animateProgress() detect completion by comparing progress with getMax().
		progressBar.setMax(UpdateProgressRunnable.PROGRESS_MAX_VALUE);
		progressBar.setOnTouchListener((v, event) -> {
			return consumeTouch(v, event);
		});

		Drawable thumb = AppCompatResources.getDrawable(getContext(), R.drawable.ic_flight_facing_right);
		progressBar.setThumb(thumb);

		backgroundImage = getView.findViewById(R.id.iv_bg_image);
		searchInfoView = getView.findViewById(R.id.searchInfoView);
		destinationText = getView.findViewById(R.id.tv_destination);

		toggleBottomNavigation(false);
	}

	// The progress bar is display-only, so all touches are swallowed.
	private static boolean consumeTouch(View v, MotionEvent event) {
		return true;
	}

	private void onNavigationClick(View navigator) {
		getActivity().onBackPressed();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initViews(view);
		bindSearchInfo();

		// A listener is attached only while the search is still running; finished, failed or
		// canceled searches are handled in onResume().
		switch (CyvatixSDK.getInstance().getSearchingTicketsStatus()) {
			case SEARCHING:
				// The listener is replaced with null in onDestroyView(), so its callbacks stop
				// once the views are gone.
				CyvatixSDK.getInstance().setOnTicketsSearchListener(new SearchListener() {
					@Override
					public void onSuccess(final SearchData searchData) {
						LoadingUtils.hide();
						// Set before the asynchronous filter setup, so an onResume() that sees
						// FINISHED during that setup does not start a second navigation.
						awaitingResults = true;

						// startResults runs only after FilterManager has finished initializing
						// with the received search data.
						FilterManager.getInstance().initAsync(searchData, getActivity(), () -> {
							startResults();
						});
					}

					private void startResults() {
						animateProgress();
					}

					@Override
					public void onProgressUpdate(int progress) {
						progressBar.setProgress(progress);
					}

					@Override
					public void onError(int code, int status, String description) {
						// Returns early when getActivity() is null, so no toast or back navigation follows.
						if (getActivity() == null) {
							return;
						}
						// Every case that passes the checks ends in showToast, which also goes
						// back unless paused. Codes 34 and 43 share one message, and any unlisted
						// code gets the unknown-error text.
						switch (code) {
							case 35:
								// For code 35, no toast is shown while the fragment is detached.
								if (isDetached()) {
									return;
								} else {
									showToast(getString(R.string.toast_error_connection));
								}
								break;
							case 37:
								showToast(getString(R.string.alert_no_results));
								break;
							case 34:
							case 43:
								showToast(getString(R.string.toast_error_api));
								break;
							case 36:
								showToast(getString(R.string.signature_toast));
								break;
							default:
								showToast(getString(R.string.toast_error_unknown));
								break;
						}
					}

					// Nothing is done here; a CANCELED status is handled the next time onResume()
					// runs.
					@Override
					public void onCanceled() {

					}
				});
				break;
		}

		// The rating reminder is scheduled only while the stored searched flag is still unset, and
		// the flag is set first.
		if (!AppPreferences.isSearched()) {
			AppPreferences.setSearched(true);
			PushNotificationHandler.scheduleRatingReminder();
		}

		super.onViewCreated(view, savedInstanceState);
	}

	private void bindSearchInfo() {
		// Requires the parent fragment to be a CyvatixFragment; any other parent makes this cast
		// throw.
		SearchFormData formData = ((CyvatixFragment) getParentFragment()).getSearchFormData();
		searchInfoView.setData(formData);
		loadBackgroundImage(formData.getCityCode());
		destinationText.setText(formData.getDestinationName());
		toolbarTitle.setText(formData.getTitle());
	}

	@Override
	protected void onTitleChanged(String title) {

	}

	private void loadBackgroundImage(String originCode) {
		Glide.with(getContext())
				.load(buildImageUrl(originCode))
				.placeholder(R.drawable.flight_searching_default)
				.into(backgroundImage);
	}


	/**
	 * Both screen dimensions are scaled by 0.65 and truncated to int, so a 1080x1920 screen
	 * requests a 702x1248 image for the given code.
	 */
	private String buildImageUrl(String code) {
		double screenWidth = Utils.getScreenWidth(getActivity());
		double screenHeight = Utils.getScreenHeight(getActivity());

		double scale = 0.65;

		String imageUrl = "https://photo.hotellook.com/static/cities/"
				+ ((int) (screenWidth * scale)) + "x" + ((int) (screenHeight * scale))
				+ "/" + code
				+ ".jpg";

		Logger.log("Loading searching screen image from " + imageUrl);
		return imageUrl;
	}


	/**
	 * Returns early once detached from the activity. A full bar finishes at once; otherwise the
	 * bar animates from its current value to the max over one second and finishes when the
	 * animation ends. For example, at 400 of 1000 it sweeps from 400 to 1000.
	 */
	private void animateProgress() {
		if (getActivity() == null) {
			return;
		}

		if (progressBar.getProgress() == progressBar.getMax()) {
			onSearchFinished();
			return;
		}

		// Platforms below API 11 lack ValueAnimator, so they skip the animation and finish
		// immediately.
		if (Build.VERSION.SDK_INT >= 11) {
			ValueAnimator anim = ValueAnimator.ofInt(progressBar.getProgress(), progressBar.getMax());
			anim.setDuration(1000);
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int progress = (Integer) animation.getAnimatedValue();
					progressBar.setProgress(progress);
				}
			});
			anim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					onSearchFinished();
				}
			});
			anim.start();
		} else {
			onSearchFinished();
		}
	}

	private void showToast(String text) {
		if (getActivity() == null) {
			return;
		}
		Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
		// Going back is skipped while paused; onResume() goes back if the status is ERROR or
		// CANCELED.
		if (!paused) {
			getActivity().onBackPressed();
		}
	}

	private void navigateToResults() {
		openResultsScreen();
	}

	/**
	 * When delayed, navigation is posted 100 ms later through a Handler on the current thread's
	 * looper. onResume() uses that path, while the finish animation navigates immediately.
	 */
	private void scheduleNavigation(boolean delayed) {
		if (delayed) {
			new Handler().postDelayed(() -> navigateToResults(), 100);
		} else {
			openResultsScreen();
		}
	}

	private void openResultsScreen() {
		// While paused, nothing opens here; a FINISHED status seen in onResume() retries the
		// navigation. The searching screen leaves the back stack, so back from the results goes to
		// the form.
		if (!paused) {
			popBackStack();
			openFragment(FlightResultsFragment.newInstance(), true);
		}
	}

	private void onSearchFinished() {
		// Cleared before navigating. If the pause check in openResultsScreen blocks the
		// navigation, a later onResume() with FINISHED status is then allowed to retry it.
		awaitingResults = false;
		scheduleNavigation(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		hideActivityChrome();
		Analytics.getInstance().logEvent("show_flight_searching");
		Analytics.getInstance().setCurrentScreen(getActivity(), "flight_searching", getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;

		switch (CyvatixSDK.getInstance().getSearchingTicketsStatus()) {
			case SEARCHING:
				break;
			case ERROR:
			case CANCELED:
				getActivity().onBackPressed();
				break;
			case FINISHED:
				// While awaitingResults is set, the listener's own animation will navigate. Only a
				// finished search with nothing pending, or one whose navigation was blocked while
				// paused, is navigated from here.
				if (!awaitingResults) {
					scheduleNavigation(true);
				}
				break;
		}
	}

	@Override
	public void onPause() {
		// Set before super.onPause() so callbacks arriving during pausing already see it.
		paused = true;
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Detaches the listener so SDK callbacks arriving later no longer touch the destroyed
		// views.
		CyvatixSDK.getInstance().setOnTicketsSearchListener(null);
		super.onDestroyView();
	}

}
