/*
 * Wraps an AlertDialog with a custom layout holding a message and two buttons. Each button
 * dismisses the dialog and reports its result to an IbaseNavigationController. The handler and the
 * optional tag are fixed at construction, and each showDialog call builds a new dialog, with only
 * the latest one kept in the dialog field.
 */
package framework.uiComponent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alleria.R;

import framework.utilBase.uiBase.IbaseNavigationController;

/**
 * 确认对话框(确定/取消)
 * 
 * 确定回报DialogInterface.BUTTON_POSITIVE(-1)，取消回报DialogInterface.BUTTON_NEGATIVE(-2)，
 * 带tag创建时回报dialogResult(result, tag)，否则dialogResult(result)。
 */
public class SimpleModalessDialog {

	private Context context = null;
	private IbaseNavigationController resultHandler = null;
	private boolean hasTag = false;
	private int tag = 0;
	private AlertDialog dialog = null;

	public SimpleModalessDialog(Context context, IbaseNavigationController resultHandler) {
		// ActivityGroup中的子Activity没有自己的窗口，对话框显示在父Activity上
		if (context instanceof Activity && ((Activity) context).getParent() != null) {
			context = ((Activity) context).getParent();
		}
		this.context = context;
		this.resultHandler = resultHandler;
	}

	/**
	 * A tag lets one handler tell several dialogs apart; for example, with tag 3, OK calls
	 * dialogResult(-1, 3).
	 */
	public SimpleModalessDialog(Context context, IbaseNavigationController resultHandler, int tag) {
		this(context, resultHandler);
		this.hasTag = true;
		this.tag = tag;
	}

	/**
	 * 显示对话框
	 * @param containerView 所在的视图
	 * @param message       提示信息
	 */
	public void showDialog(View containerView, String message) {
		View view = LayoutInflater.from(context).inflate(R.layout.simple_modaless_dialog, null);
		TextView detail = (TextView) view.findViewById(R.id.tv_simple_modaless_dialog_detail);
		detail.setText(message);

		view.findViewById(R.id.bt_simple_modal_dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportResult(DialogInterface.BUTTON_POSITIVE);
			}
		});
		view.findViewById(R.id.bt_simple_modal_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportResult(DialogInterface.BUTTON_NEGATIVE);
			}
		});

		// Not cancelable, so the back key does not close it, and the handler hears back only
		// through one of the two buttons.
		dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
		dialog.show();
	}

	/**
	 * Acts on the dialog from the most recent showDialog call, so showDialog must have run before
	 * any button fires.
	 */
	private void reportResult(int result) {
		dialog.dismiss();
		if (hasTag) {
			resultHandler.dialogResult(result, tag);
		} else {
			resultHandler.dialogResult(result);
		}
	}
}
