/*
 * Date picker dialog helper. dateTimePicKDialog seeds a DatePicker from initDateTime or from the
 * target field, shows it in an AlertDialog, and on OK writes the picked day back to the field as
 * yyyy-MM-dd.
 */
package com.neusoft.hrssapp.mine.ylbx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.neusoft.hrssapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期选择对话框：选定的日期以yyyy-MM-dd写入输入框
 */
public class DatePickDialogUtil {

	/**
	 * Lenient by default, so an out-of-range value such as month 13 rolls over instead of failing.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private Activity activity;
	/** 初始日期(yyyy-MM-dd)，为空时取输入框中的日期，再没有则取今天 */
	private String initDateTime;

	public DatePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * 弹出日期选择框，确定后把日期写入inputDate
	 */
	public void dateTimePicKDialog(final EditText inputDate) {
		View dateLayout = activity.getLayoutInflater().inflate(R.layout.dialog_date_picker, null);
		final DatePicker datePicker = (DatePicker) dateLayout.findViewById(R.id.datepicker);

		Calendar calendar = Calendar.getInstance();
		// A valid yyyy-MM-dd value in the field seeds that day when initDateTime is null or empty.
		// An empty or unreadable value makes parse throw, and the calendar stays on today.
		String init = initDateTime != null && !"".equals(initDateTime) ? initDateTime
				: inputDate.getText().toString();
		try {
			calendar.setTime(sdf.parse(init));
		} catch (ParseException e) {
			// 无法识别时用今天
		}
		// The listener is null because the picker's value is read only when OK is pressed.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);

		// 在导航控制器中运行的页面，对话框建在其父Activity上
		Activity owner = activity.getParent() != null ? activity.getParent() : activity;
		new AlertDialog.Builder(owner)
				.setTitle("请选择日期")
				.setView(dateLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Calendar selected = Calendar.getInstance();
						// The picker's month is 0-based like Calendar's. The time of day stays as
						// now but is not part of the format.
						selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
						inputDate.setText(sdf.format(selected.getTime()));
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
