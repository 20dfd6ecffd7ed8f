/*
 * After each horizontal scroll, compares the old and new x offsets with both ends of the scroll
 * range, and calls the listener for being at an end or leaving one.
 */
package com.neusoft.hrssapp.registration;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 可通知滚动到最左、最右以及离开最左、最右的横向滚动视图
 */
public class ExtendedHorizontalScrollView extends HorizontalScrollView {

	private IScrollStateListener scrollStateListener;

	public interface IScrollStateListener {
		void onScrollMostLeft();

		void onScrollFromMostLeft();

		void onScrollFromMostRight();

		void onScrollMostRight();
	}

	public ExtendedHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollStateListener(IScrollStateListener listener) {
		scrollStateListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollStateListener == null) {
			return;
		}
		View child = getChildAt(0);
		// The largest x offset is the child's width minus the inner width. Example: a child of
		// 1000 in a view of 400 with no padding gives 600.
		int mostRight = child == null ? 0
				: child.getMeasuredWidth() - (getWidth() - getPaddingLeft() - getPaddingRight());

		// Fires on every scroll change while at an end, not only on arrival. The "from" call fires
		// once, on the first change away from the end.
		if (l <= 0) {
			scrollStateListener.onScrollMostLeft();
		} else if (oldl <= 0) {
			scrollStateListener.onScrollFromMostLeft();
		}

		// A child no wider than the view makes mostRight 0 or less, so MostLeft and MostRight both
		// fire.
		if (l >= mostRight) {
			scrollStateListener.onScrollMostRight();
		} else if (oldl >= mostRight) {
			scrollStateListener.onScrollFromMostRight();
		}
	}
}
