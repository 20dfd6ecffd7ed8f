/*
 * Process-wide uncaught exception handler. init installs the single instance as the default
 * handler and remembers whichever handler was there before. uncaughtException logs the crash, then
 * passes it to that earlier handler.
 */
package com.neusoft.hrssapp.exception;

import android.content.Context;
import android.util.Log;

/**
 * 全局未捕获异常处理：记录异常信息后交给系统默认处理
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "ExceptionHandler";

	private static ExceptionHandler instance = new ExceptionHandler();

	private Context mContext;
	/** 系统默认的处理 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private ExceptionHandler() {
	}

	public static ExceptionHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Guards against repeated init: installing over itself would make mDefaultHandler point to
		// this instance and loop forever.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// init must have run first, since mContext is read here.
		Log.e(TAG, "uncaught exception in thread " + thread.getName() + " ("
				+ mContext.getPackageName() + ")", ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}
}
