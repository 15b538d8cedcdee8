/*
 * Delays a text query until typing pauses: every edit cancels the pending timer and, if the text
 * has at least three characters, starts a new one holding a snapshot of that text. When that
 * timer's onFinish runs, the listener gets the snapshot through onDelayExpire, while emptying the
 * field reports onTextCleared at once.
 */
package ru.belsania.plus.helpers;

import android.text.Editable;
import android.text.TextWatcher;

import ru.belsania.plus.utils.concurrency.CountDownTimer;

public class DelayedActionTextWatcher implements TextWatcher {
	
	/**
	 * Both are 2000 ms, so the timer runs a single two-second span and onTick does nothing.
	 */
	private int millisInFuture = 2000;
	private int countDownInterval = 2000;
	
	private CountDownTimer timer = null;
	
	private OnDelayedActionListener listener;
	
	public DelayedActionTextWatcher(OnDelayedActionListener listener) {
		this.listener = listener;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if(timer != null) {
			timer.cancel();
		}
		// One or two characters only cancel the pending query and start nothing.
		if(s.toString().length() >= 3) {
			timer = new GeocodeCountdownTimer(millisInFuture, countDownInterval, s.toString());
			timer.start();
		}
		if(s.toString().length() == 0) {
			listener.onTextCleared();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	/**
	 * Call when the watcher is no longer needed, so a pending timer cannot deliver an old query.
	 */
	public void removeUpdates() {
		if(timer != null) {
			timer.cancel();
		}
	}
	
	public interface OnDelayedActionListener {
		public void onDelayExpire(String query);
		public void onTextCleared();
	}
	
	private class GeocodeCountdownTimer extends CountDownTimer {
		
		private String text;
		
		public GeocodeCountdownTimer(long millisInFuture, long countDownInterval, String text) {
			super(millisInFuture, countDownInterval);
			this.text = text;
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			if(text != null && listener != null) {
				listener.onDelayExpire(text);				
			}
			cancel();
		}
		
	}

}
