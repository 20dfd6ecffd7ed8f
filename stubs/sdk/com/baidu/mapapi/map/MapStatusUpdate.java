// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre and/or zoom for a BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	final LatLng target;
	final Float zoom;

	MapStatusUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	MapStatus applyTo(MapStatus status) {
		LatLng newTarget = target != null ? target : (status != null ? status.target : null);
		float newZoom = zoom != null ? zoom : (status != null ? status.zoom : 0);
		return new MapStatus(newTarget, newZoom);
	}
}
