// Stand-in for the UnionPay payment plugin's UPPayAssistEx: billing, so it never pays. The plugin
// counts as installed; startPay answers, posted on the main Looper, by handing the calling
// activity's onActivityResult an Intent whose "pay_result" is testResult ("cancel" = not paid).
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UPPayAssistEx {

	/** Request code the answer carries. */
	public static final int REQUEST_CODE = 10;

	/** What startPay answers. Only test code may set it, to "success" or "fail". */
	public static String testResult = "cancel";

	public static boolean checkInstalled(Context context) {
		return true;
	}

	public static void installUPPayPlugin(Context context) {
	}

	public static void startPay(final Activity activity, String spId, String sysProvider,
			String orderInfo, String mode) {
		final Intent data = new Intent();
		data.putExtra("pay_result", testResult);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				deliver(activity, data);
			}
		});
	}

	private static void deliver(Activity activity, Intent data) {
		for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
				m.setAccessible(true);
				m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
				return;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof RuntimeException) {
					throw (RuntimeException) e.getCause();
				}
				throw new RuntimeException(e.getCause());
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
