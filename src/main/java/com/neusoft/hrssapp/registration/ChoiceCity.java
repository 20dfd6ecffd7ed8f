/*
 * Lets the user pick a city and returns it to the calling activity as a result. The city comes
 * either from an alphabetised list built from a string array resource or from the Baidu location
 * client. initBDMap starts periodic location requests; the listener keeps latitude, longitude and
 * cityName current and shows the city in nowcity. initButton builds the sorted list and wires up
 * the side bar and item clicks. Every exit path puts cityName, latitude and longitude into a
 * Bundle, sets result code 0, stops the location client and finishes; the two cancel paths send an
 * empty name and zero coordinates.
 */
package com.neusoft.hrssapp.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.choice.CharacterParser;
import com.neusoft.hrssapp.choice.PinyinComparator;
import com.neusoft.hrssapp.choice.SideBar;
import com.neusoft.hrssapp.choice.SortAdapter;
import com.neusoft.hrssapp.choice.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint({ "WorldReadableFiles", "NewApi" }) 
public class ChoiceCity extends Activity {
	private SortAdapter adapter;
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private CharacterParser characterParser;
	private List<SortModel> SourceDateList;
	private PinyinComparator pinyinComparator;
	// Shared by the location listener and the list click handler; gpscity returns whichever value
	// was written last.
	String cityName="";
	//定位
	double latitude;
	double longitude;
	// The same instance is registered in initBDMap and unregistered in onDestroy, so it must not
	// be replaced.
	public MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;
	private LocationClientOption option;
	BitmapDescriptor mCurrentMarker;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	// Assigned in initButton and written by the location listener on every fix.
	private TextView nowcity=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choicecity);
		initBDMap();
		initButton();
	}
	
	@Override
	public void onBackPressed(){
		// Back sends the same cancel payload as return1: an empty name and zero coordinates.
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("cityName", "");
		bundle.putDouble("latitude", 0.00);
		bundle.putDouble("longitude", 0.00);
		data.putExtras(bundle);
		// Result code 0 is used for both cancel and selection, so the caller can only tell them
		// apart by the empty name and zero coordinates.
		setResult(0, data);
		// Stopping here ends location callbacks before the activity finishes.
		mLocClient.stop();
		finish();
	}
	@Override
	protected void onDestroy() {
		// Unregister before stopping so the listener holds no further reference to this activity.
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		super.onDestroy();
	}
	public void initBDMap() {
		
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener( myListener);
		option = new LocationClientOption();
        option.setOpenGps(true);//打开gps
        option.setAddrType("all");//返回的定位结果包含地址信息 
        option.setCoorType("bd09ll");//设置坐标类型
        option.setScanSpan(1000);//设置发起定位请求的间隔时间为1000ms  
        mLocClient.setLocOption(option);
        // From here fixes arrive in MyLocationListenner.onReceiveLocation, once per scan interval.
        mLocClient.start();
		
	}
	
	public void initButton(){
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		nowcity=(TextView)findViewById(R.id.nowcity);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// getPositionForSection returns -1 when no list item has the touched
						// letter, so the list only scrolls on a match.
						int position = adapter.getPositionForSection(s
								.charAt(0));
						if (position != -1) {
							sortListView.setSelection(position);
						}
					}

				});
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				// Positions index the sorted list, because the adapter is built from
				// SourceDateList after sorting.
				cityName=((SortModel) adapter.getItem(position)).getName();
				// Known names replace the GPS coordinates with fixed ones; for any other name the
				// last fix stays in latitude and longitude.
				getDefaultcCoord(cityName);
				bundle.putString("cityName", cityName);
				bundle.putDouble("latitude", latitude);
				bundle.putDouble("longitude", longitude);
				data.putExtras(bundle);
				setResult(0, data);
				mLocClient.stop();
				finish();
			}
		});

		getResources().getStringArray(R.array.date);

		SourceDateList = filledData(getResources().getStringArray(R.array.date));
		// Sorting must happen before the adapter is built, so that section positions match the
		// displayed order.
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);
	}
	
	// Returns the most recent location-derived city and coordinates; before the first fix these
	// are the initial empty name and 0.0 values.
	public void gpscity(View v){
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("cityName", cityName);
		bundle.putDouble("latitude", latitude);
		bundle.putDouble("longitude", longitude);
		data.putExtras(bundle);
		setResult(0, data);
		mLocClient.stop();
		finish();
	}
	
	public void return1(View v) {
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("cityName","");
		bundle.putDouble("latitude", 0.00);
		bundle.putDouble("longitude", 0.00);
		data.putExtras(bundle);
		setResult(0, data);
		mLocClient.stop();
		finish();
	}
	
	// Builds one SortModel per array entry, in array order. The sort letter is the first pinyin
	// character, uppercased; for example, if getSelling returns "kunming" the letter is "K". A
	// first character outside A–Z becomes "#".
	private List<SortModel> filledData(String[] date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			String pinyin = characterParser.getSelling(date[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	 // Inner, non-static listener that writes straight into the activity's latitude, longitude and
	 // cityName fields and updates nowcity.
	 public class MyLocationListenner implements BDLocationListener {
	        @Override
	        public void onReceiveLocation(BDLocation location) {
	            // A null fix is ignored, so the previous coordinates and city stay in place.
	            if (location == null)
	                return ;
	            {
	            	latitude=location.getLatitude();
	            	longitude=location.getLongitude();
	            	cityName=location.getCity();
	            	nowcity.setText(cityName);
	            }
	        }
	        
	 }
	 
	 // Looks up fixed coordinates by exact name match in a chain of equals checks. For example,
	 // "曲靖" sets longitude 103.801535 and latitude 25.493197. "省直" and "昆明" share one pair. An
	 // unmatched name changes neither field.
	 public void getDefaultcCoord(String cityname){
		 if (cityname.equals("省直"))
			{
				longitude=102.714335;
				latitude=25.046593;
			}
		 else if (cityname.equals("昆明"))
			{
				longitude=102.714335;
				latitude=25.046593;
			}
			else if (cityname.equals("曲靖"))
			{
				longitude=103.801535;
				latitude=25.493197;
			}
			else if (cityname.equals("玉溪"))
			{
				longitude=102.539040;
				latitude=24.355274;
			}
			else if (cityname.equals("昭通"))
			{
				longitude=103.723024;
				latitude=27.342645;
			}
			else if (cityname.equals("丽江"))
			{
				longitude=100.232420;
				latitude=26.859040;
			}
			else if (cityname.equals("楚雄"))
			{
				longitude=101.534082;
				latitude=25.050048;
			}
			else if (cityname.equals("红河"))
			{
				longitude=103.381000;
				latitude=23.375752;
			}
			else if (cityname.equals("文山"))
			{
				longitude=104.237488;
				latitude=23.391783;
			}
			else if (cityname.equals("普洱"))
			{
				longitude=100.972954;
				latitude=22.827856;
			}
			else if (cityname.equals("西双版纳"))
			{
				longitude=100.803405;
				latitude=22.014663;
			}
			else if (cityname.equals("大理"))
			{
				longitude=100.254244;
				latitude=25.603259;
			}
			else if (cityname.equals("保山"))
			{
				longitude=99.177284;
				latitude=25.137379;
			}
			else if (cityname.equals("德宏"))
			{
				longitude=98.590924;
				latitude=24.440610;
			}
			else if (cityname.equals("怒江"))
			{
				longitude=98.863045;
				latitude=25.826013;
			}
			else if (cityname.equals("迪庆"))
			{
				longitude=99.709624;
				latitude=27.823539;
			}
			else if (cityname.equals("临沧"))
			{
				longitude=100.094749;
				latitude=23.888847;
			}
	 }
}
