/*
 * Shows a Baidu map centred on a latitude and longitude passed in the launching intent, and marks
 * places matching a keyword within 5000 metres of that point. onCreate reads the parameters and
 * initMapInfo centres the map and installs click listeners. A deferred call through delayRunAction
 * then runs queryKeWord. A successful search makes a MyPoiOverlay the map's marker click listener;
 * it draws numbered markers and hands clicks on them back to the listener stored in
 * mMarkerClickListener, so the info window is built in one place. The activity forwards its
 * resume, pause and destroy calls to the MapView.
 */
package com.neusoft.hrssapp.nearAgency;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.neusoft.hrssapp.R;

import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class LocalAgencyMapActivity extends BaseActivity {
	
	BaiduMap mBaiduMap=null;
	MapView mMapView=null;
	
	private PoiSearch mPoiSearch = null;  
	private String keyWord="";
	private String cityName="";
	double latitude;
	double longitude;
	/**
	 * Holds the most recently inflated info window layout; each marker click replaces it.
	 */
	private static View viewCache = null;
	private static   PoiOverlay mPopupOverlay = null;
	/**
	 * Kept so MyPoiOverlay can reuse the same info window logic after it becomes the map's marker
	 * click listener.
	 */
	private BaiduMap.OnMarkerClickListener mMarkerClickListener = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before setContentView because the layout contains a MapView.
        SDKInitializer.initialize(getApplicationContext());
       
        setContentView(R.layout.activity_local_map);
        
        // All values come from the bundle stored under parameterBundle, so the intent must carry
        // it; a missing double key reads as 0.0.
        Bundle bundle = getIntent().getBundleExtra("parameterBundle");
		cityName=bundle.getString("cityName");
		keyWord=bundle.getString("keyWord");
		latitude=bundle.getDouble("latitude");
		longitude=bundle.getDouble("longitude");
		String addrStr=bundle.getString("addrStr");
		
        createTitle(keyWord+"---查询结果");
       
        
        initMapInfo();
        showToast("定位："+addrStr);
        
        // Defers the search; delayRunAction ignores the tag, so getData only labels the call.
        startDelayLanuch(100, "getData");
    }

	public void initMapInfo(){
		mMapView = (MapView) findViewById(R.id.groupmap);
		mBaiduMap=mMapView.getMap();
		mMapView.showZoomControls(false);
		mMapView.showScaleControl(true);
		mMapView.removeViewAt(1);
		// The map opens at zoom 18 on the passed-in point, before any search result moves it.
		LatLng cenpt = new LatLng( latitude,  longitude);
		  //定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder()
			      .target(cenpt)
			      .zoom(18)
			      .build();
		//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			  //改变地图状态
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		
		// Each click inflates a fresh layout and fills it from the marker's extra info keys name,
		// address and phoneNum, which getOverlayOptions puts there. Returning false leaves the
		// click unconsumed.
		mBaiduMap.setOnMarkerClickListener(mMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
		
			@Override
			public boolean onMarkerClick(Marker arg0) {
				
				viewCache = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_local_map_marker, null);
				TextView title=(TextView) viewCache.findViewById(R.id.marker_title); 
				TextView address=(TextView) viewCache.findViewById(R.id.marker_address); 
				TextView phoneNum=(TextView) viewCache.findViewById(R.id.marker_phone); 
				title.setText("名称:"+arg0.getExtraInfo().getString("name"));
				address.setText("地址:"+arg0.getExtraInfo().getString("address"));
				phoneNum.setText("电话:"+arg0.getExtraInfo().getString("phoneNum"));
				
				// The window is anchored at the marker position with a vertical offset of 10.
				InfoWindow mInfoWindow = new InfoWindow(viewCache, arg0.getPosition(), 10);
				mBaiduMap.showInfoWindow(mInfoWindow); 
				return false;
			}
		});
		
		// A tap on empty map closes any open info window; POI taps are not handled.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng arg0) {

				mBaiduMap.hideInfoWindow();
			}
			
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				
				return false;
			}
		});
	}


	@Override
	protected void delayRunAction(String TAG) {
		queryKeWord();
	}
	
	public void queryKeWord(){
		// A new PoiSearch is created on each call and kept in mPoiSearch so onDestroy can release
		// it.
		mPoiSearch = PoiSearch.newInstance();
		//创建PoiSearch实例
		
		OnGetPoiSearchResultListener poiListener=new OnGetPoiSearchResultListener() {
		
			@Override
			public void onGetPoiDetailResult(PoiDetailResult arg0) {}
			
			@Override
			public void onGetPoiResult(PoiResult poiResult) {
				//获取POI检索结果
				if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
					//提示用户
					Toast.makeText(LocalAgencyMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG) .show();
				} else if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
					//正常返回结果，处理POI检索结果
					mBaiduMap.clear();
					// The map is cleared of earlier overlays first. The overlay then replaces the
					// click listener set in initMapInfo and delegates back to it for markers with
					// extra info. zoomToSpan fits the view to the added markers.
					MyPoiOverlay overlay=new MyPoiOverlay(mBaiduMap);
					mBaiduMap.setOnMarkerClickListener(overlay);
					overlay.setData(poiResult);
					//将POI覆盖物添加至地图
					
					overlay.addToMap();
					overlay.zoomToSpan();
				
				} else if (poiResult.error ==SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
					//当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
				}
			}
		};
		
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
		
		PoiNearbySearchOption nearbyOption = new PoiNearbySearchOption();
		nearbyOption.keyword(keyWord);
		// The radius is in metres, so places up to 5 km from the passed-in point are searched.
		nearbyOption.radius(5000);
		nearbyOption.location(new LatLng(latitude,longitude));
		mPoiSearch.searchNearby(nearbyOption);
	}
	
	@Override
	protected void onDestroy() {
		// mPoiSearch is still null if the deferred search never ran.
		if (mPoiSearch != null) {
			mPoiSearch.destroy();
		}
		mBaiduMap.setMyLocationEnabled(false);
		// The MapView is destroyed before super.onDestroy, matching the resume and pause
		// forwarding below.
		mMapView.onDestroy();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	/**
	 * Supplies markers to OverlayManager from the search result given to setData; addToMap reads
	 * them through getOverlayOptions, so setData has to come first.
	 */
	private class MyPoiOverlay extends OverlayManager{
		private PoiResult poiResult=null;

		public MyPoiOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}
		
		public void setData(PoiResult poiResult){
			this.poiResult=poiResult;
		}

		@Override
		public List<OverlayOptions> getOverlayOptions() {
			// Returns null when no result or POI list has been set.
			if (poiResult != null && poiResult.getAllPoi() != null) {
				List<OverlayOptions> mOverlayOptions = new ArrayList<OverlayOptions>();
				// Every result gets a marker; the icon number equals the list index.
				for (int i = 0; i < poiResult.getAllPoi().size(); i++) {
					PoiInfo info = poiResult.getAllPoi().get(i);
					// Results without a location are skipped, but i still advances, so marker
					// numbers follow the position in the result list and can have gaps.
					if (info.location != null) {
						Bundle bundle = new Bundle();
						bundle.putInt("index", i);
						bundle.putString("name", info.name);
						bundle.putString("address", info.address);
						bundle.putString("phoneNum", info.phoneNum);
						bundle.putDouble("latitude", info.location.latitude);
						bundle.putDouble("longitude", info.location.longitude);
						
						// Each marker carries its POI fields in a bundle, which the info window
						// click handler reads back.
						mOverlayOptions.add((new MarkerOptions()) .icon(BitmapDescriptorFactory.fromBitmap(setNumToIcon(i)))
								.extraInfo(bundle).position(poiResult.getAllPoi().get(i).location));
					}
				}
				return mOverlayOptions;
			}
			return null;
		}
		
		/**
		 * Draws the index in white on a copy of the red marker drawable made mutable, since a
		 * Canvas can only draw on a mutable bitmap. Single digits use size 15 at x = width/2 - 8,
		 * y = height/2 + 6; for a 40x50 icon and i = 3 that gives (12, 31). From 10 up, size 10 is
		 * drawn at x = width/2 - 11, y = height/2.
		 */
		private Bitmap setNumToIcon(int i){
			BitmapDrawable bd=(BitmapDrawable) getResources().getDrawable(R.drawable.icon_maker_red);
			Bitmap bitmap=bd.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas=new Canvas(bitmap);
			Paint paint=new Paint();
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);
			paint.setFakeBoldText(true);
			int topset=0,leftset=0;
			if(i<10){
				paint.setTextSize(15);
				leftset=6;
				topset=8;
			}else{
				paint.setTextSize(10);
				topset=11;
			}
			canvas.drawText(String.valueOf(i), bitmap.getWidth()/2-topset, bitmap.getHeight()/2+leftset, paint);
			return bitmap;
		}

		/**
		 * Every marker built here has extra info, so their clicks show the marker's info window.
		 */
		@Override
		public boolean onMarkerClick(Marker marker) {
			// Markers without extra info are not handled here, and their click is left unconsumed.
			if(marker.getExtraInfo()!=null){
				return mMarkerClickListener.onMarkerClick(marker);
			}
			return false;
		}

		@Override
		public boolean onPolylineClick(Polyline arg0) {
			return false;
		}
	};
	
	/**
	 * Measures the view with no size limits, lays it out at its measured size and returns its
	 * drawing cache, so the bitmap belongs to the view's cache.
	 */
	public static Bitmap getBitmapFromView(View v) {  
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));  
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());  
		v.buildDrawingCache();  
		Bitmap bitmap = v.getDrawingCache();  
		return bitmap;  
	} 
}
