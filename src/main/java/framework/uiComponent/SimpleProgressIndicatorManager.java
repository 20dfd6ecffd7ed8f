/*
 * Tracks full-screen progress overlays in one shared map keyed by a caller-chosen message. Each
 * overlay is added on top of an Activity's content and later removed from whatever parent it has.
 * show creates or reuses the overlay for a key, setMessage and dismiss act only on keys already
 * present, and dismissAll removes every overlay whichever Activity holds it.
 */
package framework.uiComponent;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alleria.R;

import java.util.HashMap;

/**
 * 等待进度框管理
 * 
 * 进度框按message区分，盖在Activity的内容上，description为显示的文本。
 */
public class SimpleProgressIndicatorManager {

	private static SimpleProgressIndicatorManager instance = null;

	// message -> 进度框视图
	private HashMap<String, View> indicators = new HashMap<String, View>();

	public static synchronized SimpleProgressIndicatorManager getInstance() {
		if (instance == null) {
			instance = new SimpleProgressIndicatorManager();
		}
		return instance;
	}

	/**
	 * 显示进度框，同一message已显示时只更新文本
	 */
	public void show(Activity activity, String message, String description) {
		View indicator = indicators.get(message);
		// An overlay still attached to a different Activity is detached and recreated, so the key
		// moves to the Activity now asked for.
		if (indicator != null && indicator.getContext() != activity) {
			removeIndicator(indicator);
			indicator = null;
		}
		if (indicator == null) {
			indicator = activity.getLayoutInflater().inflate(R.layout.simple_progress_indicator, null);
			activity.addContentView(indicator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			indicators.put(message, indicator);
		}
		setText(indicator, description);
	}

	/**
	 * 设置进度框的显示文本
	 */
	public void setMessage(Activity activity, String message, String description) {
		View indicator = indicators.get(message);
		if (indicator != null) {
			setText(indicator, description);
		}
	}

	/**
	 * 关闭进度框
	 */
	public void dismiss(Activity activity, String message) {
		// An unknown key makes remove return null, which removeIndicator skips.
		removeIndicator(indicators.remove(message));
	}

	/**
	 * 关闭所有进度框，activity可为空
	 */
	public void dismissAll(Activity activity) {
		for (View indicator : indicators.values()) {
			removeIndicator(indicator);
		}
		indicators.clear();
	}

	private void setText(View indicator, String description) {
		TextView title = (TextView) indicator.findViewById(R.id.tv_simple_progress_indicator_title);
		title.setText(description);
	}

	private void removeIndicator(View indicator) {
		// Null views and views that are already detached are skipped.
		if (indicator != null && indicator.getParent() != null) {
			((ViewGroup) indicator.getParent()).removeView(indicator);
		}
	}
}
