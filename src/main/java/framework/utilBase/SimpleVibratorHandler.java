/*
 * Wraps the system vibrator service in two static helpers: one vibrates for a set time, the other
 * plays an on/off timing pattern.
 */
package framework.utilBase;

import android.app.Service;
import android.content.Context;
import android.os.Vibrator;

/**
 * 简单封装手机震动功能。
 *
 */
public class SimpleVibratorHandler
{
	/**
	 * 手机震动所要求的权限设置参考信息. <uses-permission
	 * android:name="android.permission.VIBRATE" />
	 */
	public static void Vibrate(final Context context, long milliseconds)
	{
		Vibrator vib = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}

	public static void Vibrate(final Context context, long[] pattern,
            boolean isRepeat)
	{
		Vibrator vib = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
		// A repeat index of 0 loops the whole pattern until it is cancelled; -1 plays it once.
		vib.vibrate(pattern, isRepeat ? 0 : -1);
	}
}
