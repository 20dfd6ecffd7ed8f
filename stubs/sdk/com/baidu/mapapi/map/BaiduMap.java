// Stand-in for the Baidu map SDK's BaiduMap: draws nothing; it keeps what is put on it (overlays,
// the markers made from them, the map status, the info window shown) so tests can read it back.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private final List<Marker> markers = new ArrayList<Marker>();
	private MapStatus mapStatus;
	private InfoWindow infoWindow;
	private boolean myLocationEnabled;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;

	BaiduMap() {
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
		if (options instanceof MarkerOptions) {
			markers.add(new Marker((MarkerOptions) options));
		}
	}

	public void clear() {
		overlays.clear();
		markers.clear();
		infoWindow = null;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	/** What addOverlay has put on the map since the last clear(). */
	public List<OverlayOptions> getOverlays() {
		return overlays;
	}

	/** The markers made from the MarkerOptions among the overlays. */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** The status last set or animated to; null before any. */
	public MapStatus getMapStatus() {
		return mapStatus;
	}

	/** The info window shown; null when none is shown. */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	public interface OnMapClickListener {

		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {

		boolean onMarkerClick(Marker marker);
	}

	public interface OnPolylineClickListener {

		boolean onPolylineClick(Polyline polyline);
	}
}
