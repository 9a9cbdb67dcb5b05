/*
 * Runs submitted tasks one at a time, in the order they are submitted, on one shared pool thread.
 */
package com.zebra.test.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Worker {
	private static ExecutorService fixedThreadPool = Executors.newFixedThreadPool(1);
	
	public static void execute(Runnable runnable){
		fixedThreadPool.execute(runnable);
	}
}
