/*
 * Six-digit PIN entry with its own keypad grid. A grid tap either appends a digit at currentIndex,
 * showing a dot in the matching box, or deletes the last digit. Reaching six digits calls the
 * finish callback. getStrPassword reads back what was typed, and resetAfterCancel clears it.
 */
package com.neusoft.hrssapp.registration;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.hrssapp.R;

/**
 * 6位数字支付密码输入框，带自己的数字键盘；输满6位时回调OnPasswordInputFinish
 */
public class PasswordView extends RelativeLayout {

	/**
	 * Grid order is 1 to 9, a blank, 0, then delete. The two constants below are the positions of
	 * the blank and delete keys.
	 */
	private static final String[] KEYS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除" };
	private static final int KEY_EMPTY = 9;
	private static final int KEY_DELETE = 11;

	/**
	 * digits[i] holds the key typed into box i; only indexes below currentIndex are filled.
	 */
	private String[] digits = new String[6];
	private TextView[] tvList = new TextView[6];
	private ImageView imgCancel;
	private GridView gridView;
	/** 下一个要输入的位置 */
	private int currentIndex = 0;
	private OnPasswordInputFinish onPasswordInputFinish;

	public PasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(R.layout.layout_popup_bottom, this, true);

		imgCancel = (ImageView) view.findViewById(R.id.img_cancel);
		tvList[0] = (TextView) view.findViewById(R.id.tv_pass1);
		tvList[1] = (TextView) view.findViewById(R.id.tv_pass2);
		tvList[2] = (TextView) view.findViewById(R.id.tv_pass3);
		tvList[3] = (TextView) view.findViewById(R.id.tv_pass4);
		tvList[4] = (TextView) view.findViewById(R.id.tv_pass5);
		tvList[5] = (TextView) view.findViewById(R.id.tv_pass6);

		gridView = (GridView) view.findViewById(R.id.gv_keybord);
		gridView.setAdapter(new KeyAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (position == KEY_DELETE) {
					if (currentIndex > 0) {
						// Delete does nothing when nothing has been typed.
						currentIndex--;
						digits[currentIndex] = null;
						tvList[currentIndex].setText("");
					}
				} else if (position != KEY_EMPTY && currentIndex < 6) {
					digits[currentIndex] = KEYS[position];
					tvList[currentIndex].setText("●");
					currentIndex++;
					// Example: the sixth tap moves currentIndex from 5 to 6 and fires the callback
					// once. Deleting and typing again fires it again.
					if (currentIndex == 6 && onPasswordInputFinish != null) {
						onPasswordInputFinish.inputFinish();
					}
				}
			}
		});
	}

	public void setOnFinishInput(OnPasswordInputFinish pass) {
		this.onPasswordInputFinish = pass;
	}

	/** 已输入的密码 */
	public String getStrPassword() {
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < currentIndex; i++) {
			// Example: after taps on 1, 2 and 3 this returns "123".
			password.append(digits[i]);
		}
		return password.toString();
	}

	/** 关闭按钮 */
	public ImageView getCancelImageView() {
		return imgCancel;
	}

	/** 清空已输入的密码 */
	public void resetAfterCancel() {
		// Also clears the dots, so the boxes match the empty state.
		for (int i = 0; i < 6; i++) {
			digits[i] = null;
			tvList[i].setText("");
		}
		currentIndex = 0;
	}

	private class KeyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return KEYS.length;
		}

		@Override
		public Object getItem(int position) {
			return KEYS[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// The disabled blank key gets no click or press feedback; onItemClick skips it as
			// well.
			return position != KEY_EMPTY;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_gride, parent, false);
			}
			TextView btnKey = (TextView) convertView.findViewById(R.id.btn_keys);
			btnKey.setText(KEYS[position]);
			// Backgrounds are set in every branch because grid cells are recycled; 0 removes any
			// earlier background.
			if (position == KEY_DELETE) {
				btnKey.setBackgroundResource(R.drawable.selector_key_del);
			} else if (position == KEY_EMPTY) {
				btnKey.setBackgroundResource(0);
			} else {
				btnKey.setBackgroundResource(R.drawable.selector_gride);
			}
			return convertView;
		}
	}
}
