/*
 * Runs a task on the CTHandler thread, either once after a delay or repeatedly. A repeating
 * runnable re-posts itself after each run. Every runnable checks _cancelled before running, so
 * cancel() stops pending and repeating runs at their next turn. A cancelled timer throws on any
 * further scheduling call.
 */
package ru.belsania.plus.utils.concurrency;

public class MainThreadTimer {

	Runnable _task;
	boolean _cancelled;
	
	public MainThreadTimer(Runnable timerTask) {
		_task = timerTask;
		_cancelled = false;
	}
	
	public void runAfter(final long milliseconds){
		if (_cancelled)
			throw new IllegalStateException("Timer is cancelled and can not be restarted.");
		
		CTHandler.get().postDelayed(
				new Runnable(){
					@Override public void run(){
						if (!_cancelled)
							_task.run();
					}
				}
				, milliseconds);
	}

	public void runEvery(final long milliseconds){
		if (_cancelled)
			throw new IllegalStateException("Timer is cancelled and can not be restarted.");
		
		CTHandler.get().postDelayed(
				new Runnable(){
					@Override public void run(){
						if (!_cancelled){
							_task.run();
							CTHandler.get().postDelayed(this, milliseconds);
						}
					}
				}
				, milliseconds);
	}
	
	/**
	 * Works like runEvery, but the first run is posted with zero delay: with 500 ms the task runs
	 * at about 0, 500 and 1000 ms.
	 */
	public void runAndRunEvery(final long milliseconds){
		if (_cancelled)
			throw new IllegalStateException("Timer is cancelled and can not be restarted.");
		
		CTHandler.get().postDelayed(
				new Runnable(){
					@Override public void run(){
						if (!_cancelled){
							_task.run();
							CTHandler.get().postDelayed(this, milliseconds);
						}
					}
				}
				, 0);
	}

	public void cancel(){
		_cancelled = true;
	}
	
}
