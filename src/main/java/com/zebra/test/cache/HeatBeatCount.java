/*
 * Keeps a process-wide call count and the time of the last increment in atomics, so any thread may
 * call in; decrement and reset both set the count back to zero.
 */
package com.zebra.test.cache;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class HeatBeatCount {
	private static AtomicInteger count = new AtomicInteger(0);
	
	private static AtomicLong lastTime = new AtomicLong();
	
	public static void increment(){
		count.incrementAndGet();
		// Retries the compare-and-set until it succeeds, so the latest clock reading is stored.
		for(;;){
			long time = lastTime.get();
			if(lastTime.compareAndSet(time, System.currentTimeMillis())){
				break;
			}
		}
		
	}
	
	public static void decrement(){
		reset();
	}
	
	public static int get(){
		return count.get();
	}
	
	public static long getLastTime(){
		return lastTime.get();
	}
	
	public static void reset(){
		for(;;){
			int n = count.get();
			if(count.compareAndSet(n, 0)){
				break;
			}
		}
	}
	
}
