// Stand-in for the Baidu map SDK's MapView: a plain FrameLayout with two children, a blank map area
// (child 0) and a "百度地图" label (child 1, which the app removes); it holds one BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap();
	private boolean zoomControlsShown = true;
	private boolean scaleControlShown = true;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View mapArea = new View(context);
		mapArea.setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
		addView(mapArea, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		TextView label = new TextView(context);
		label.setText("百度地图");
		label.setTextColor(Color.DKGRAY);
		addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.LEFT));
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		zoomControlsShown = show;
	}

	public void showScaleControl(boolean show) {
		scaleControlShown = show;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
