/*
 * Background thread that wakes every 10 ms until the given milliseconds have passed since
 * construction, then posts a single invalidate of the view to the activity's UI thread and ends.
 */
package com.belnevo.cameraprank.utils;

import android.app.Activity;
import android.view.View;

public class ViewTimer extends Thread {

	private long timeToWait;
	private View viewToUpdate;
	private long initialTime;
	private Activity activity;

	public ViewTimer(long timeToWaitMillis, View viewToUpdate, Activity activity) {
		// Milliseconds become nanoseconds to match System.nanoTime, e.g. 1500 becomes
		// 1,500,000,000.
		this.timeToWait = 1000000*timeToWaitMillis;
		this.viewToUpdate = viewToUpdate;
		// The clock starts at construction, so any delay before start() counts toward the wait.
		this.initialTime = System.nanoTime();
		this.activity = activity;
	}

	@Override
	public void run() {

		boolean finished = false;

		while (!finished) {

			try {
				Thread.sleep(10);
				long realTime = System.nanoTime() - initialTime;
				if (realTime >= timeToWait) {
					finished = true;
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							viewToUpdate.invalidate();
						}

					});
				}
			} catch (InterruptedException e) {

			}
		}

	}

}
