/*
 * Fragment that pages through image views with dot indicators, optional wrap-around and optional
 * timed advance. setData must run after onCreateView, because it uses the pager and dot container
 * found there; it rebuilds the dots, installs a page listener and adapter, and moves to the first
 * real page. In cycle mode the caller supplies one extra view at each end, and the listener maps a
 * landing on either extra to its real twin, making the jump once scrolling goes idle. setWheel
 * starts a self-reposting runnable that advances one page per interval and skips while the user
 * drags.
 */
package com.neusoft.hrssapp.util;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.neusoft.hrssapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播：循环时views首尾各多一张(最后一张在前、第一张在后)，
 * 滑到这两张时跳回对应的真实页；可定时自动翻页；下方圆点指示当前页
 */
public class CycleViewPager extends Fragment {

	/**
	 * Pages exactly as the adapter shows them, including the two extras in cycle mode; infos holds
	 * only the real items.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private ImageView[] indicators;
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private ImageCycleViewListener mImageCycleViewListener;

	/** 是否循环 */
	private boolean isCycle = false;
	/** 是否自动轮播 */
	private boolean isWheel = false;
	/** 自动轮播间隔(毫秒) */
	private int time = 5000;
	/** 当前页(含首尾补充的页) */
	private int currentPosition = 0;
	/** 正在手指滑动 */
	private boolean isScrolling = false;

	private Handler handler = new Handler();

	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (isWheel && imageViews.size() > 1) {
				if (!isScrolling) {
					// Without cycle mode, four pages wrap from 3 back to 0. In cycle mode with 5
					// views, moving from 3 lands on extra view 4, which onPageSelected maps back
					// to 1.
					viewPager.setCurrentItem((currentPosition + 1) % imageViews.size(), true);
				}
				// Re-posting only inside the check ends the loop once isWheel is false or there is
				// at most one page; setWheel(true) starts it again.
				handler.postDelayed(runnable, time);
			}
		}
	};

	public interface ImageCycleViewListener {
		void onImageClick(ADInfo info, int position, View imageView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_cycle_viewpager_contet, null);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.layout_viewpager_indicator);
		return view;
	}

	/**
	 * @param views 图片视图，循环时首尾各多一张
	 * @param list 图片信息(不含补充页)
	 * @param listener 点击回调
	 */
	public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
		mImageCycleViewListener = listener;
		infos = list;
		imageViews.clear();
		imageViews.addAll(views);

		// 指示圆点，每张真实图片一个
		int ivSize = isCycle ? views.size() - 2 : views.size();
		// Cycle mode assumes views has two more entries than there are real images: 3 images plus
		// 2 extras give 5 views and 3 dots.
		indicators = new ImageView[ivSize];
		indicatorLayout.removeAllViews();
		for (int i = 0; i < indicators.length; i++) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_cycle_viewpager_indicator, null);
			indicators[i] = (ImageView) view.findViewById(R.id.image_indicator);
			indicatorLayout.addView(view);
		}

		// Keeps up to three pages on each side of the current one attached, so small carousels
		// rarely reach destroyItem.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int max = imageViews.size() - 1;
				currentPosition = position;
				if (isCycle) {
					// With 5 views (max 4), landing on 0 maps to 3, the last real page, and
					// landing on 4 maps to 1, the first real page.
					if (position == 0) {
						currentPosition = max - 1;
					} else if (position == max) {
						currentPosition = 1;
					}
				}
				// Dots index real pages only, so cycle mode subtracts the leading extra and view 1
				// lights dot 0.
				setIndicator(isCycle ? currentPosition - 1 : currentPosition);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					isScrolling = true;
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					isScrolling = false;
					// 停在补充页时跳到对应的真实页
					if (viewPager.getCurrentItem() != currentPosition) {
						// The jump waits for idle so it does not interrupt the slide, and it is
						// not animated so the swap to the twin page cannot be seen.
						viewPager.setCurrentItem(currentPosition, false);
					}
				}
			}
		});
		viewPager.setAdapter(new ViewPagerAdapter());

		// Starts on the first real page; setIndicator(0) lights the first dot directly instead of
		// relying on the listener.
		currentPosition = isCycle ? 1 : 0;
		viewPager.setCurrentItem(currentPosition);
		setIndicator(0);
	}

	private void setIndicator(int selectedPosition) {
		// Exactly one dot gets the selected drawable, and an index outside the array leaves every
		// dot unselected.
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setBackgroundResource(i == selectedPosition ? R.drawable.dot_selected
					: R.drawable.dot_unselected);
		}
	}

	/** 指示圆点居中显示 */
	public void setIndicatorCenter() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		indicatorLayout.setLayoutParams(params);
		indicatorLayout.setGravity(Gravity.CENTER);
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	/** 是否自动轮播，在setData之后设置 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// Removing first stops repeated calls from stacking runnables; the first advance comes one
		// interval after this call, and each later post reads the current time value.
		handler.removeCallbacks(runnable);
		if (isWheel) {
			handler.postDelayed(runnable, time);
		}
	}

	/** 自动轮播间隔(毫秒) */
	public void setTime(int time) {
		this.time = time;
	}

	@Override
	public void onDestroy() {
		// Stopping the loop here keeps the runnable from moving the pager after the fragment is
		// destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are the same ImageView objects each time, so removal only detaches a view, and
			// instantiateItem can add it back later.
			container.removeView((View) object);
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			ImageView v = imageViews.get(position);
			if (mImageCycleViewListener != null) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tap reports the page currently shown rather than the position
						// captured here; cycle mode subtracts the leading extra to index infos.
						int index = isCycle ? currentPosition - 1 : currentPosition;
						mImageCycleViewListener.onImageClick(infos.get(index), currentPosition, v);
					}
				});
			}
			container.addView(v);
			return v;
		}
	}
}
