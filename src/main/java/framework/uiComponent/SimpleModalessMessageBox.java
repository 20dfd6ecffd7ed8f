/*
 * Shows a message dialog as soon as it is constructed and closes it when OK is tapped, when the
 * timer runs out, or, if cancelable, on the back key or a touch outside. The button and the timer
 * both go through dismissDialog, which also cancels the pending timer.
 */
package framework.uiComponent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alleria.R;

/**
 * 提示信息框：创建即显示，点击确定或到时自动关闭
 */
public class SimpleModalessMessageBox {

	private AlertDialog dialog = null;
	/**
	 * The handler uses the main looper, so the timed dismiss runs on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable dismissTask = new Runnable() {
		@Override
		public void run() {
			dismissDialog();
		}
	};

	/**
	 * @param context    所在的Activity
	 * @param rootView   所在的视图
	 * @param message    提示信息
	 * @param cancelable 返回键或点击框外可关闭
	 * @param delayTime  自动关闭的秒数
	 */
	public SimpleModalessMessageBox(Context context, View rootView, String message, boolean cancelable, int delayTime) {
		View view = LayoutInflater.from(context).inflate(R.layout.simple_modaless_message_box, null);
		TextView detail = (TextView) view.findViewById(R.id.tv_simple_modaless_message_box_detail);
		detail.setText(message);
		view.findViewById(R.id.bt_simple_modaless_message_box_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});

		dialog = new AlertDialog.Builder(context).setView(view).setCancelable(cancelable).create();
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.show();

		if (delayTime > 0) {
			// Seconds become milliseconds as a long; for example, 3 becomes 3000. Zero or a
			// negative value sets no timer.
			handler.postDelayed(dismissTask, delayTime * 1000L);
		}
	}

	/**
	 * 关闭提示信息框
	 */
	public void dismissDialog() {
		// A second call does nothing more, because the callback is already removed and isShowing
		// is false.
		handler.removeCallbacks(dismissTask);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
