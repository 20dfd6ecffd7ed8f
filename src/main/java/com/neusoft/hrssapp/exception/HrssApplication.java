/*
 * Installs the ExceptionHandler singleton with the application context when the application
 * process starts, before any activity runs.
 */
package com.neusoft.hrssapp.exception;

import android.app.Application;

/**
 * 顶层异常处理机制 获取应用程序发生异常的信息
 */
public class HrssApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		ExceptionHandler handler = ExceptionHandler.getInstance();
		handler.init(getApplicationContext());
	}
}
