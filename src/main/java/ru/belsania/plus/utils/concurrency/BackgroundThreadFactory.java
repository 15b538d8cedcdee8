package ru.belsania.plus.utils.concurrency;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes daemon threads for background pools, named "<name> #<n>" and run at background priority.
 */
public class BackgroundThreadFactory implements ThreadFactory {

	private final String _name;
	private final AtomicInteger _count = new AtomicInteger(1);

	/**
	 * Each call gives a new factory with its own thread numbering.
	 */
	public static BackgroundThreadFactory instance(String name) {
		return new BackgroundThreadFactory(name);
	}

	private BackgroundThreadFactory(String name) {
		_name = name;
	}

	@Override
	public Thread newThread(final Runnable r) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				r.run();
			}
		}, _name + " #" + _count.getAndIncrement());
		thread.setDaemon(true);
		return thread;
	}
}
