package ru.belsania.plus.utils.concurrency;

import android.os.SystemClock;

/**
 * Counts down to a time in the future on the CTHandler thread, calling onTick every
 * countDownInterval milliseconds (first right after start) and onFinish when the time is up.
 * cancel() stops it; calling it again, or from onTick or onFinish, does no harm.
 */
public abstract class CountDownTimer {

	private final long _millisInFuture;
	private final long _countDownInterval;
	private long _stopTime;
	private boolean _cancelled = false;

	private final Runnable _tick = new Runnable() {
		@Override
		public void run() {
			if (_cancelled) {
				return;
			}
			long millisLeft = _stopTime - SystemClock.elapsedRealtime();
			if (millisLeft <= 0) {
				_cancelled = true;
				onFinish();
			} else if (millisLeft < _countDownInterval) {
				// No tick for the remainder, only the wait until the finish.
				CTHandler.get().postDelayed(this, millisLeft);
			} else {
				long tickStart = SystemClock.elapsedRealtime();
				onTick(millisLeft);
				// The time onTick took is taken off the next delay; whole intervals it overran
				// are skipped.
				long delay = tickStart + _countDownInterval - SystemClock.elapsedRealtime();
				while (delay < 0) {
					delay += _countDownInterval;
				}
				if (!_cancelled) {
					CTHandler.get().postDelayed(this, delay);
				}
			}
		}
	};

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		_millisInFuture = millisInFuture;
		_countDownInterval = countDownInterval;
	}

	public final CountDownTimer start() {
		_cancelled = false;
		CTHandler.get().removeCallbacks(_tick);
		if (_millisInFuture <= 0) {
			_cancelled = true;
			onFinish();
			return this;
		}
		_stopTime = SystemClock.elapsedRealtime() + _millisInFuture;
		CTHandler.get().post(_tick);
		return this;
	}

	public final void cancel() {
		_cancelled = true;
		CTHandler.get().removeCallbacks(_tick);
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();
}
