/*
 * Counts down a fixed span on the main thread, calling onTick with the time left and the percent
 * elapsed, then onFinish once. start stamps an end time from elapsedRealtime and posts mTick,
 * which re-posts itself after at most one interval until the end is reached; cancel sets a flag
 * and removes pending posts. start, cancel and each tick all lock the timer object.
 */
package com.neusoft.hrssapp.setting;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 倒计时(如短信验证码重新获取)：每隔countDownInterval在主线程回调onTick，
 * 带剩余时间和已过时间的百分比，到时回调onFinish
 */
public abstract class MyCountTimer {

	private final long mMillisInFuture;
	private final long mCountdownInterval;
	private long mStopTimeInFuture;
	private boolean mCancelled = false;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			synchronized (MyCountTimer.this) {
				if (mCancelled) {
					return;
				}
				long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
				if (millisLeft <= 0) {
					onFinish();
				} else {
					// Example: a 60000 ms total with 15000 ms left gives (45000 * 100) / 60000 =
					// 75.
					int percent = (int) ((mMillisInFuture - millisLeft) * 100 / mMillisInFuture);
					onTick(millisLeft, percent);
					// Waiting for the shorter of time left and interval makes the last tick land
					// on the end time instead of past it.
					mHandler.postDelayed(this, Math.min(millisLeft, mCountdownInterval));
				}
			}
		}
	};

	/**
	 * @param millisInFuture 总时间(毫秒)
	 * @param countDownInterval 回调间隔(毫秒)
	 */
	public MyCountTimer(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
	}

	/** 开始(或重新开始)倒计时 */
	public synchronized final void start() {
		mCancelled = false;
		// Removing any pending tick first means a restart never leaves two tick chains running.
		mHandler.removeCallbacks(mTick);
		mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
		mHandler.post(mTick);
	}

	/** 取消倒计时，之后不再回调 */
	public synchronized final void cancel() {
		mCancelled = true;
		mHandler.removeCallbacks(mTick);
	}

	/** 到时 */
	public abstract void onFinish();

	/**
	 * @param millisUntilFinished 剩余时间(毫秒)
	 * @param percent 已过时间占总时间的百分比(0-100)
	 */
	public abstract void onTick(long millisUntilFinished, int percent);
}
