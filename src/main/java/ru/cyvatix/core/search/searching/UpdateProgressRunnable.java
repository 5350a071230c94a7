/*
 * Thread-based fallback progress. It sleeps 11 ms per step and posts a rising value through the
 * handler. It ends on reaching PROGRESS_MAX_VALUE, or when canceled or interrupted.
 */
package ru.cyvatix.core.search.searching;

import android.os.Handler;

public class UpdateProgressRunnable implements Runnable {

	private CyvatixInnerSearchListener listener;
	private Handler handler;
	public static final int PROGRESS_MAX_VALUE = 1000;
	/**
	 * With 0 or less, the loop never runs and nothing is posted.
	 */
	private int maxProgress = 0;
	private volatile boolean canceled = false;

	public UpdateProgressRunnable(int maxProgress, CyvatixInnerSearchListener listener, Handler handler) {
		this.maxProgress = maxProgress;
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			int i = 0;
			while (i < maxProgress * 90 && !canceled) {
				Thread.sleep(11);
				// Value is 1000 / maxProgress / 90 * step, truncated by the cast. With maxProgress
				// 30 there are 2700 steps of about 0.37 each, ending at or just below 1000 after
				// about 30 s of sleeps.
				handler.post(new OnUpdateRunnable((int) (PROGRESS_MAX_VALUE / (double) maxProgress / 90. * ++i)));
			}

		} catch (InterruptedException e) {
			// An interrupt from interruptThreads ends the loop at once, without a final update.
			return;
		}
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	public void cancelSearch() {
		this.canceled = true;
		// Clearing the listener turns updates already queued on the handler into no-ops.
		listener = null;
	}

	public class OnUpdateRunnable implements Runnable {

		private int progress;

		public OnUpdateRunnable(int progress) {
			this.progress = progress;
		}

		@Override
		public void run() {
			if (listener != null) {
				listener.onProgressUpdate(progress);
			}
		}
	}

}
