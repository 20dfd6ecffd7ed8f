/*
 * One-method helper that measures the bottom navigation bar.
 */
package com.neusoft.hrssapp.registration;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 计算屏幕底部虚拟按键(导航栏)的高度
 */
public class CalculateUseableHeight {

	/**
	 * @return 虚拟按键高度(像素)，没有虚拟按键时为0
	 */
	public int getVirtuakeyHight(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics realMetrics = new DisplayMetrics();
		display.getRealMetrics(realMetrics);
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Real metrics cover the whole screen, while getMetrics leaves out the navigation bar:
		// 1920 - 1794 gives 126. getRealMetrics needs API 17 or later.
		return realMetrics.heightPixels - metrics.heightPixels;
	}
}
