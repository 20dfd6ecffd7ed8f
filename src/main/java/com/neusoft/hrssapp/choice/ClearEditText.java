/*
 * Text field that shows a clear icon on its right while it has focus and text, and empties itself
 * when that icon is tapped. Focus changes and text changes both call setClearIconVisible, which
 * puts the right compound drawable in or takes it out. onTouchEvent only reacts while that
 * drawable is present.
 */
package com.neusoft.hrssapp.choice;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.neusoft.hrssapp.R;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点击图标清空内容
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A drawableRight given in the layout is used in place of the default clear image.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.clear);
		}
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
		// before it is first shown.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The hit band lies between the total right padding and the plain right padding.
			// Example: with width 400, total right padding 60 and right padding 10, x must be
			// between 340 and 390.
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (touchable) {
				this.setText("");
			}
		}
		// The event still reaches EditText, so taps keep moving the cursor and focus.
		return super.onTouchEvent(event);
	}

	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	private void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		// Left, top and bottom drawables are passed back as they are; only the right slot changes.
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	public void onTextChanged(CharSequence s, int start, int count, int after) {
		if (hasFocus()) {
			// No icon is shown while the field is unfocused, even when text is set in code.
			setClearIconVisible(s.length() > 0);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void afterTextChanged(Editable s) {
	}
}
