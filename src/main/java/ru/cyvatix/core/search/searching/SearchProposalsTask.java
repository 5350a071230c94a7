/*
 * Runs one ticket search at a time and stands between the background work and the caller's
 * listener. It starts a SearchingRunnable on a new thread and a progress source. Both report
 * through a Handler created in the constructor, so the task must be built on a thread with a
 * Looper, and callbacks arrive on that thread. Cancel, error and magic-fare events stop the
 * threads and clear the listener, so later posts reach nobody. onSuccess forwards without clearing
 * it. Starting a search first cancels the current one.
 */
package ru.cyvatix.core.search.searching;

import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Handler;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import ru.cyvatix.core.http.runnable.ErrorRunnable;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.params.SearchParams;

public class SearchProposalsTask implements CyvatixInnerSearchListener {

	private Thread searchThread;
	private SearchingRunnable searchingRunnable;
	private CyvatixInnerSearchListener listener;
	private Handler handler;
	private Thread progressThread;
	private UpdateProgressRunnable progressRunnable;
	private ValueAnimator animator;
	/**
	 * Static, so it is shared by every instance; within this class it is touched only by the two
	 * static accessors.
	 */
	private static String lastSearchStatusCode;

	public SearchProposalsTask() {
		handler = new Handler();
	}

	@Override
	public void onSuccess(SearchData searchData) {
		if (listener != null) {
			listener.onSuccess(searchData);
		}
	}

	@Override
	public void onProgressUpdate(int progress) {
		if (listener != null) {
			listener.onProgressUpdate(progress);
		}
	}

	@Override
	public void onCanceled() {
		// Threads are stopped before the caller is told. Clearing the listener afterwards makes
		// anything still queued on the handler a no-op.
		interruptThreads();
		if (listener != null) {
			listener.onCanceled();
			listener = null;
		}

	}

	@Override
	public void onMagicFareLoaded(SearchData searchData, boolean isGates) {
		interruptThreads();
		if (listener != null) {
			listener.onMagicFareLoaded(searchData, isGates);
			listener = null;
		}

	}

	@Override
	public void onTicketCountChanged(int ticketCount, int minPrice, Map<String, Double> currencyRates, boolean finished) {
		if (listener != null)
			listener.onTicketCountChanged(ticketCount, minPrice, currencyRates, finished);
	}

	@Override
	public void onError(int errorCode, int respCode, String statusCode) {
		interruptThreads();
		if (listener != null) {
			listener.onError(errorCode, respCode, statusCode);
			listener = null;
		}
	}

	public static void setLastSearchStatusCode(String searchStatusCode) {
		SearchProposalsTask.lastSearchStatusCode = searchStatusCode;
	}

	public static String getLastTicketsSearchStatusCode() {
		return lastSearchStatusCode;
	}

	public void startTicketsSearch(SearchParams searchParams, String searchId, OkHttpClient client, CyvatixInnerSearchListener listener) {
		// Default cap: 1000 * 3 / 100 = 30. UpdateProgressRunnable turns that into 30 * 90 = 2700
		// steps. It is used only on the pre-Honeycomb path.
		startTicketsSearch(searchParams, searchId, client, UpdateProgressRunnable.PROGRESS_MAX_VALUE * 3 / 100, listener);
	}

	public void startTicketsSearch(SearchParams searchParams, String searchId, OkHttpClient client, int maxProgress, CyvatixInnerSearchListener listener) {
		// The previous listener gets onCanceled and its runnables are flagged to stop before the
		// new listener is stored.
		cancelCurrentSearch();
		this.listener = listener;
		searchingRunnable = new SearchingRunnable(searchParams, searchId, client, handler, this);
		searchThread = new Thread(searchingRunnable);
		// A crash inside the search thread is turned into error code 34 posted on the handler, so
		// it reaches onError like any other failure.
		searchThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				ex.printStackTrace();
				handler.post(new ErrorRunnable(34, SearchProposalsTask.this));
			}
		});
		searchThread.start();
		startProgressUpdate(maxProgress);

	}

	public void cancelCurrentSearch() {
		if (listener != null) {
			listener.onCanceled();
			listener = null;
		}
		cancelProgressAndSearch();
	}

	private void startProgressUpdate(int maxProgress) {
		// On API 11 and later, progress is a 30-second animation from 0 to 1000 and maxProgress is
		// not used. Older devices get the thread-based UpdateProgressRunnable driven by
		// maxProgress.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			animator = ValueAnimator.ofInt(0, UpdateProgressRunnable.PROGRESS_MAX_VALUE);
			animator.setDuration(TimeUnit.SECONDS.toMillis(30));
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					listener.onProgressUpdate((Integer) animation.getAnimatedValue());
				}
			});
			animator.start();
		} else {
			// The progress runnable receives the caller's listener directly, not this task, and
			// posts through the same handler.
			progressRunnable = new UpdateProgressRunnable(maxProgress, listener, handler);
			progressThread = new Thread(progressRunnable);
			progressThread.start();
		}
	}

	/**
	 * Only sets flags and cancels the animator. The threads themselves are interrupted in
	 * interruptThreads.
	 */
	private void cancelProgressAndSearch() {
		if (animator != null) {
			animator.cancel();
		}
		if (searchingRunnable != null) {
			searchingRunnable.stop();
		}
		if (progressRunnable != null) {
			progressRunnable.cancelSearch();
		}
	}

	/**
	 * Interrupting ends the search thread's sleep and the progress thread's loop. stop(), reached
	 * through cancelProgressAndSearch, clears the search runnable's running flag and listener, so
	 * its loop ends at the next check and its queued inner-class posts are dropped.
	 */
	private void interruptThreads() {
		if (searchThread != null) {
			searchThread.interrupt();
			searchThread = null;
		}

		if (progressThread != null) {
			progressThread.interrupt();
			progressThread = null;
		}
		cancelProgressAndSearch();
	}

}
