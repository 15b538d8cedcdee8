package ru.belsania.plus.utils.concurrency;

/**
 * The platform's count-down on the thread that creates it (the main thread, as CTHandler's):
 * onTick every countDownInterval milliseconds, onFinish when the time is up. cancel() stops it;
 * calling it again, or from onTick or onFinish, does no harm.
 */
public abstract class CountDownTimer extends android.os.CountDownTimer {

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
}
