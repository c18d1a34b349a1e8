/*
 * Repeats a task on the main looper at a fixed delay until stopped. The first run comes one
 * interval after start.
 */
package com.evsaria.orderdishapp.common;

import android.os.Handler;
import android.os.Looper;

/**
 * 在UI线程上每隔 ms 毫秒运行一次 task，直到 stop
 */
public class Timer {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final long ms;
	private final Runnable tick;

	public Timer(long ms, final Runnable task) {
		this.ms = ms;
		this.tick = new Runnable() {
			@Override
			public void run() {
				task.run();
				// Reschedules only after the task returns, so the gap is measured from the end of
				// each run. If the task throws, the chain stops.
				handler.postDelayed(this, Timer.this.ms);
			}
		};
	}

	public void start() {
		// Removing any pending tick first keeps a second start from running two chains at once.
		stop();
		handler.postDelayed(tick, ms);
	}

	public void stop() {
		handler.removeCallbacks(tick);
	}
}
