/*
 * TextView that opens a multi-choice dialog when clicked and shows the picked items joined by
 * commas. items and checked are parallel arrays. initContent replaces both and clears the text,
 * and showChoiceDialog seeds the list's checks from checked. Only the OK button copies the list's
 * checks back and rebuilds the text.
 */
package com.neusoft.hrssapp.complaint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.hrssapp.R;

/**
 * 多选下拉框：点击弹出可多选的列表，确定后显示所选项(以","分隔)，getText()即所选内容
 */
public class MultipleSpinner extends TextView {

	private String[] items = new String[0];
	/**
	 * Same length as items; entry i says whether items[i] is picked.
	 */
	private boolean[] checked = new boolean[0];

	public MultipleSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChoiceDialog();
			}
		});
	}

	/**
	 * 设置可选项
	 */
	public void initContent(String[] items) {
		this.items = items;
		// A fresh array, so all earlier picks are dropped.
		this.checked = new boolean[items.length];
		setText("");
	}

	private void showChoiceDialog() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.activity_complaint_type, null);
		final ListView listView = (ListView) view.findViewById(R.id.listView1);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_multiple_choice, items));
		for (int i = 0; i < items.length; i++) {
			// Restores earlier picks, so reopening the dialog shows them.
			listView.setItemChecked(i, checked[i]);
		}

		// 在导航控制器中运行的页面，对话框建在其父Activity上
		Context context = getContext();
		if (context instanceof Activity && ((Activity) context).getParent() != null) {
			context = ((Activity) context).getParent();
		}
		new AlertDialog.Builder(context)
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SparseBooleanArray positions = listView.getCheckedItemPositions();
						StringBuilder text = new StringBuilder();
						for (int i = 0; i < items.length; i++) {
							// SparseBooleanArray.get returns false for positions that were never
							// touched.
							checked[i] = positions.get(i);
							if (checked[i]) {
								if (text.length() > 0) {
									text.append(",");
								}
								text.append(items[i]);
							}
						}
						// Example: items {"A","B","C"} with 0 and 2 checked gives "A,C", and none
						// checked gives "". Cancel leaves both checked and the text as they were.
						setText(text.toString());
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
