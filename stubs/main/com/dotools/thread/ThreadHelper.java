// Stand-in for com.dotools (the lock-screen maker's library, not published): background work.
package com.dotools.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadHelper {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public static void runAsync(Runnable task) {
		POOL.execute(task);
	}

	public static void execute(Runnable task) {
		runAsync(task);
	}
}
