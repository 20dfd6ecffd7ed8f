/*
 * Shows a paged list of hospitals for the user's city and opens SelectMember for the hospital the
 * user taps. onCreate builds the views and starts location; the first location fix (or a city
 * picked in ChoiceCity) sets cityName, areaCode and coordinates, then calls queryhospital.
 * queryhospital runs call2system on a worker thread, which fetches one page, downloads pictures
 * and posts rows and a status message to handler on the main thread. listdate, pageNum,
 * onLoadMoreFlag and message are shared between those threads, and listdate is only changed
 * through handler-posted work or main-thread callbacks.
 */
package com.neusoft.hrssapp.hospitalFee;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.registration.ChoiceCity;
import com.neusoft.hrssapp.util.Constant;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.uiComponent.XListView;
import framework.utilBase.uiBase.BaseActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 预缴金（挂号费）功能
 *
 */
@SuppressLint({ "WorldReadableFiles", "NewApi" })
public class HospitalFeeRegister extends BaseActivity implements XListView.IXListViewListener{

	// Coordinates come from the location callback or from the ChoiceCity result and are sent as
	// lng/lat with every page request.
	double latitude;
	double longitude;
	BitmapDescriptor mCurrentMarker;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	LocationClient mLocClient;

	private LocationClientOption option;
	String cityName = "";
	// Filled by transformCode from cityName; stays empty when no pattern matches.
	String areaCode = "";
	public MyLocationListenner myListener = new MyLocationListenner();
	Bundle bundle = null;
	TextView nowcity  =null;
	EditText search = null;
	TextView queryhos =null;
	String searchTJ = "";
	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
	// Page to request next; reset to 1 whenever listdate is cleared so pages line up with list
	// contents.
	int pageNum = 1;
	ArrayList<Hospital> listdate = null;
	XListView hospitallist = null;
	MyAdapter ma = null;
	// Set by call2system: true only when the last page held exactly 10 rows, which is what lets
	// onLoadMore ask for another page.
	boolean onLoadMoreFlag = false;
	// Written on the worker thread just before message 4 is sent, then read by the handler to fill
	// the error dialog.
	String message = "";
	RelativeLayout rl = null;

    // Created on the main thread, so every message and posted Runnable runs there. Message 1 means
    // a full page (more may follow), 2 a short last page, 3 an empty first page, 4 an error held
    // in message.
    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		if(msg.what==1){
    			ma.notifyDataSetChanged();
    			hospitallist.setVisibility(View.VISIBLE);
    			rl.setVisibility(View.GONE);
    			// A full page keeps pull-to-load enabled so onLoadMore can request the next page.
    			hospitallist.setPullLoadEnable(true);
    			dismissProgressIndicator(TAG);
    		}if(msg.what==2){
    			ma.notifyDataSetChanged();
    			hospitallist.setVisibility(View.VISIBLE);
    			rl.setVisibility(View.GONE);
    			// A short page turns pull-to-load off because no further page is expected.
    			hospitallist.setPullLoadEnable(false);
    			dismissProgressIndicator(TAG);
    		}
    		if(msg.what==3){
    			hospitallist.setVisibility(View.GONE);
    			rl.setVisibility(View.VISIBLE);
    			showToast("查询无数据");
    			ma.notifyDataSetChanged();
    			dismissProgressIndicator(TAG);
    		}if(msg.what==4){
    			showErrorDialog(message);
    			dismissProgressIndicator(TAG);
    		}
    	}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initButton must run before the next lines, because it creates listdate, search and the
        // list views they use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_hosfee);
        createTitle("医院列表");
        
        initButton();
        
        search.setText("");
        listdate.clear();
        pageNum=1;
        // Location starts last, since its callback calls queryhospital and needs every view
        // already in place.
        initBDMap();
    }

    @Override
    protected void onDestroy() {
        // Unregistering and stopping here keeps location callbacks from reaching views of a
        // destroyed activity.
        if (mLocClient != null) {
            mLocClient.unRegisterLocationListener(myListener);
            mLocClient.stop();
        }
        super.onDestroy();
    }

    /**
     * 初始化地图服务
     */
    public void initBDMap(){
    	/*调用百度地图获取城市名称*/
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        
        option = new LocationClientOption();
        option.setOpenGps(true);
        option.setAddrType("all");
        option.setCoorType("bd09ll");
        // Requests a fix every 1000 ms; the listener stops the client after the first non-null
        // fix, so normally only one query follows.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        
    }
    
    /**
     * 	初始化组件
     */
    public void initButton(){
    	// Creates listdate, which onCreate, the adapter and the handler all depend on.
    	listdate = new ArrayList<Hospital>();
    	nowcity = (TextView) findViewById(R.id.nowcity);
    	search = (EditText) findViewById(R.id.filter_edit);
    	queryhos = (TextView) findViewById(R.id.queryhos);
    	hospitallist = (XListView) findViewById(R.id.hoslist);
    	rl = (RelativeLayout) findViewById(R.id.bgpic);
    	
    	hospitallist.setPullLoadEnable(true);
		// Only loading more at the bottom is enabled; onRefresh has an empty body.
		hospitallist.setPullRefreshEnable(false);
		ma = new MyAdapter();
		hospitallist.setAdapter(ma);
		hospitallist.setXListViewListener(this);
		hospitallist.setOnItemClickListener(new onItemClickListener());
    }
    
	class onItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The code maps list position 1 to listdate index 0, so positions run one ahead of
			// listdate indices. The hospital id and name are passed on in a bundle under the key
			// "bundle".
			String hospid = listdate.get(position-1).getHos_hospid();
			Intent it = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("hospid", hospid);
			bundle.putString("hospname", listdate.get(position-1).getHos_hospname());
			it.putExtra("bundle", bundle);
			it.setClass(HospitalFeeRegister.this, SelectMember.class);
			startActivity(it);
		}
	}
    
	@Override
	public void onRefresh() {
	}
	
	@Override
	public void onLoadMore() {
		// When the previous page held 10 rows the page number advances and the next page is
		// fetched and appended; otherwise the footer is just reset.
		if (onLoadMoreFlag) {
			pageNum++;
			queryhospital();
		} else {
			showToast("已加载全部数据");
			onLoad();
		}
		
	}
	private void onLoad() {
		// Clearing the flag here means another load-more gesture also ends up in this branch until
		// a new full page arrives.
		onLoadMoreFlag = false;
		hospitallist.stopRefresh();
		hospitallist.stopLoadMore();
		hospitallist.setRefreshTime(Constant
				.getFormatedTimeString("HH:mm:ss"));
	}
	public void queryhospital() {
		showProgressIndicator(TAG, "数据加载中...");
		// The request and picture downloads block, so they run off the main thread; pageNum is
		// read when the thread runs.
		Thread queryt = new Thread(new Runnable() {
			public void run() {
				call2system(pageNum);
			}
		});
		queryt.start();
	}

	/**
	 * 查询医院功能
	 * @param v
	 */
	public void queryhosp(View v){
		// A new search starts from page 1 with an empty list, using the text currently in the
		// search box.
		listdate.clear();
		pageNum = 1;
		queryhospital();
	}
	/**
	 * 切换城市
	 * @param v
	 */
	public void chosecity(View v){
		Intent intt = new Intent(this,ChoiceCity.class);
		// Request code 10 is not checked in onActivityResult; any result carrying extras is
		// handled there.
		startActivityForResult(intt, 10);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning without extras keeps the current city and list unchanged.
		if (data == null || data.getExtras() == null) {
			return;
		}
		bundle = data.getExtras();
		String cN = bundle.getString("cityName");
		// A non-empty city name switches to that city and its coordinates and reloads from page 1.
		if(cN!=null&&!cN.equals("")){
			cityName = cN;
			latitude  = bundle.getDouble("latitude");
			longitude = bundle.getDouble("longitude");
			nowcity.setText(cityName);
			areaCode = transformCode(cityName);
			listdate.clear();
			pageNum = 1;
			ma.notifyDataSetChanged();
			queryhospital();
		}else{
			listdate.clear();
			pageNum = 1;
			ma.notifyDataSetChanged();
			// With no city name the list is emptied and location restarts, so the next fix sets
			// the city and queries again.
			mLocClient.start();
		}
	}

	/**
	 * 点击搜索框之外的地方，隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the initial press is checked, so the keyboard hides once per tap rather than on
		// every move.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isHideInput(v, ev)) {
				hideSoftInput(v);
			}
		}
		// The event is always passed on, so hiding the keyboard never consumes the tap.
		return super.dispatchTouchEvent(ev);
	}

	// Returns true only when the focused view is an EditText and the touch lies outside its
	// bounds. Example: left 20, top 100, width 300, height 40 gives right 320 and bottom 140; a
	// touch at (10, 120) is left of 20, so the keyboard hides.
	private boolean isHideInput(View v, MotionEvent ev) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top
					&& ev.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param view
	 */
	private void hideSoftInput(View view) {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE));
		if (manager != null) {
			manager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * 百度地图服务类
	 *
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location is ignored and the client keeps scanning until a usable fix arrives.
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				cityName = location.getCity();
				nowcity.setText(cityName);
				areaCode = transformCode(cityName);
				// Stopping after the first fix keeps repeated 1000 ms fixes from starting
				// duplicate queries.
				mLocClient.stop();
				queryhospital();
			}
		}
	}
	@Override  
    protected void onPause() {  
        super.onPause();  
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
        //隐藏键盘  
        imm.hideSoftInputFromWindow(search.getWindowToken(),  0);  
    } 
	

	/**
	 * 按页查询医院列表，解析返回数据并通知界面刷新
	 * 
	 * @param pageNum
	 */
	protected void call2system(int pageNum) {
		// The secret key id stored in the "lock" preferences goes into the header; an empty string
		// is sent when it was never saved.
		SharedPreferences read = getSharedPreferences("lock",MODE_PRIVATE);
		// 组建报文头
		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("SRCSYS_TOKEN_PLACEHOLDER");
		httpPacketsObject.setUserauthtype("0");
		httpPacketsObject.setUsertoken("");
		httpPacketsObject.setBatchno("x");
		httpPacketsObject.setSrcmsgid("x");
		httpPacketsObject.setDesmsgid("x");
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject.setSecretkeyid(secretkeyid);
		httpPacketsObject.setUserid("");
		httpPacketsObject.setServiceid("8008020001");
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		// 组建报文体
		
		HashMap<String, String> input = new HashMap<String, String>();
		input.clear();
		
		// The body carries the area code, the search text as a name filter, the page number and
		// the coordinates as strings.
		input.put("areacode", areaCode);
		input.put("hospname", search.getText().toString());
		input.put("pageno", String.valueOf(pageNum));
		input.put("lng", longitude+"");
		input.put("lat", latitude+"");
		// A null reply is treated like a failed query and shown as the generic error.
		JSONObject json = HttpRequestService.sendHttpRequest(this,
				httpPacketsObject, input);

		if (json != null) {
			JSONObject packetsJson;
			try {
				packetsJson = json.getJSONObject("pspenv");
				if (packetsJson != null) {
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
					String statuscode;
					// A missing status code becomes an empty string, which fails the 900000
					// comparison and goes to the error branch.
					if(pilotJson.get("statuscode")==null){
						statuscode = "";
					}else{
						statuscode = pilotJson.get("statuscode").toString();
					}
					ArrayList<HashMap<String, Object>> returnData = HttpRequestService
							.decryptBodyData(this, pilotJson, bodyJsonObject);
					// Only status 900000 leads to parsing rows; any other status shows the
					// server's statusmessage through message 4.
					if ("900000".equals(statuscode)) {
						for(HashMap<String, Object> h1:returnData){
							Hospital hos = new Hospital();
							hos.setHos_hospname((String)h1.get("hospname"));
							hos.setHos_description((String)h1.get("description"));
							hos.setHos_piclink((String)h1.get("piclink"));
							hos.setHos_abbrname((String)h1.get("abbrname"));
							hos.setHos_districtcode((String)h1.get("districtcode"));
							hos.setHos_grade((String)h1.get("grade"));
							hos.setHos_deptDesc((String)h1.get("deptDesc"));
							hos.setHos_hospid((String)h1.get("hospid"));
							hos.setHos_designcode((String)h1.get("designcode"));
							hos.setHos_level((String)h1.get("level"));
							hos.setHos_address((String)h1.get("address"));
							hos.setHos_ismobilereg((String)h1.get("ismobilereg"));
							hos.setHos_isapplysitpay((String)h1.get("isapplysitpay"));
							// The distance value is stored in the Hospital latitude field, which
							// the adapter shows with a km suffix.
							hos.setLatitude((String)h1.get("distance"));
							if(hos.getHos_piclink()!=null&&!hos.getHos_piclink().equals("")){
								// Pictures download one by one on this worker thread before the
								// row is posted, so a page appears only after all its pictures are
								// fetched or fail.
								Bitmap bitmap = getHttpBitmap(hos.getHos_piclink());
								hos.setBitmap(bitmap);
							}
							// Adding through the handler keeps listdate changes on the main
							// thread, where the adapter reads it; these posts are queued ahead of
							// the message sent below.
							handler.post(new Runnable() { public void run() { listdate.add(hos); } });
						}
						// Exactly 10 rows is taken as a full page. Example: 10 rows set the flag
						// and send 1, so more can load; 7 rows clear it and send 2.
						if (returnData.size() == 10) {
							onLoadMoreFlag = true;
							handler.sendEmptyMessage(1);
						} else {
							onLoadMoreFlag = false;
							handler.sendEmptyMessage(2);
						}
						// An empty first page sends 2 and then 3. Message 3 is handled last, so the list
						// stays hidden and the background picture shows.
						if (returnData.size() == 0 && pageNum == 1) {
							handler.sendEmptyMessage(3);
						}
					} else {
						message = pilotJson.optString("statusmessage")==null?"":pilotJson.optString("statusmessage");
						handler.sendEmptyMessage(4);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = "查询失败，请稍后重试";
				handler.sendEmptyMessage(4);
			}
		} else {
			message = "查询失败，请稍后重试";
			handler.sendEmptyMessage(4);
		}
	}
	
	  public void showErrorDialog(String msg){
      	// The dialog is built on the parent activity, and the empty listener means the OK button
      	// only closes it.
      	AlertDialog.Builder builer = new AlertDialog.Builder(getParent());
      	builer.setTitle("提示信息");
      	builer.setMessage(msg);
      	builer.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
			
      	});
      	builer.create().show();
      }
	  // Holds one hospital row. Fields start as empty strings, but the setters store whatever the
	  // response map held, including null.
	  class Hospital{
			String hos_hospname="";
			String hos_description="";//描述
			String hos_piclink="";//图片地址
			String hos_abbrname="";//医院别名
			String hos_districtcode="";//区域代码
			String hos_grade="";//等级
			String hos_deptDesc="";//科室
			String hos_hospid="";//医院ID
			String hos_designcode="";//特殊科室代码
			String hos_level="";
			String hos_address="";//医院地址
			Bitmap bitmap=null;
			String hos_ismobilereg="";
			String hos_isapplysitpay="";
			String latitude="";
			
			public String getLatitude() {
				return latitude;
			}
			public void setLatitude(String latitude) {
				this.latitude = latitude;
			}
			public String getHos_ismobilereg() {
				return hos_ismobilereg;
			}
			public void setHos_ismobilereg(String hos_ismobilereg) {
				this.hos_ismobilereg = hos_ismobilereg;
			}
			public String getHos_isapplysitpay() {
				return hos_isapplysitpay;
			}
			public void setHos_isapplysitpay(String hos_isapplysitpay) {
				this.hos_isapplysitpay = hos_isapplysitpay;
			}
			public Bitmap getBitmap() {
				return bitmap;
			}
			public void setBitmap(Bitmap bitmap) {
				this.bitmap = bitmap;
			}
			public String getHos_hospname() {
				return hos_hospname;
			}
			public void setHos_hospname(String hos_hospname) {
				this.hos_hospname = hos_hospname;
			}
			public String getHos_description() {
				return hos_description;
			}
			public void setHos_description(String hos_description) {
				this.hos_description = hos_description;
			}
			public String getHos_piclink() {
				return hos_piclink;
			}
			public void setHos_piclink(String hos_piclink) {
				this.hos_piclink = hos_piclink;
			}
			public String getHos_abbrname() {
				return hos_abbrname;
			}
			public void setHos_abbrname(String hos_abbrname) {
				this.hos_abbrname = hos_abbrname;
			}
			public String getHos_districtcode() {
				return hos_districtcode;
			}
			public void setHos_districtcode(String hos_districtcode) {
				this.hos_districtcode = hos_districtcode;
			}
			public String getHos_grade() {
				return hos_grade;
			}
			public void setHos_grade(String hos_grade) {
				this.hos_grade = hos_grade;
			}
			public String getHos_deptDesc() {
				return hos_deptDesc;
			}
			public void setHos_deptDesc(String hos_deptDesc) {
				this.hos_deptDesc = hos_deptDesc;
			}
			public String getHos_hospid() {
				return hos_hospid;
			}
			public void setHos_hospid(String hos_hospid) {
				this.hos_hospid = hos_hospid;
			}
			public String getHos_designcode() {
				return hos_designcode;
			}
			public void setHos_designcode(String hos_designcode) {
				this.hos_designcode = hos_designcode;
			}
			public String getHos_level() {
				return hos_level;
			}
			public void setHos_level(String hos_level) {
				this.hos_level = hos_level;
			}
			public String getHos_address() {
				return hos_address;
			}
			public void setHos_address(String hos_address) {
				this.hos_address = hos_address;
			}
	  }
		class MyAdapter extends BaseAdapter{
			@Override
			public int getCount() {
				return listdate.size();
			}
			@Override
			public Object getItem(int position) {
				return null;
			}
			@Override
			public long getItemId(int position) {
				return 0;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v;
				// Reuses a recycled row view when the list offers one and only inflates
				// cell_hospital otherwise.
				if(convertView==null){
					v=View.inflate(HospitalFeeRegister.this, R.layout.cell_hospital, null);
				}else{
					v=convertView;
				}
				if(listdate.size()>0){
					Hospital hs1 = listdate.get(position);
					String hos_hospname = hs1.getHos_hospname();
					String hos_description = hs1.getHos_description();
					String hos_piclink = hs1.getHos_piclink();
					String hos_abbrname = hs1.getHos_abbrname();
					String hos_grade = hs1.getHos_grade();
					String Latitude=hs1.getLatitude()+"km";
					String hos_address = hs1.getHos_address();
					Bitmap b1 = hs1.getBitmap();
					// A non-empty abbreviation is appended in parentheses: name "A" with
					// abbreviation "B" shows as "A(B)".
					if(!hos_abbrname.equals("")){
						hos_hospname += "(" + hos_abbrname + ")";
					}
					hos_address = "地址:"+hos_address;
					hos_description = "简介:"+hos_description;
					
					TextView hosname = (TextView) v.findViewById(R.id.hosname);
					hosname.setText(hos_hospname);
					TextView rank = (TextView) v.findViewById(R.id.rank);
					rank.setText(hos_grade);
					TextView address = (TextView) v.findViewById(R.id.address);
					address.setText(hos_address);
					TextView distance= (TextView) v.findViewById(R.id.distance);
					distance.setText(Latitude);
					TextView jianjie = (TextView) v.findViewById(R.id.jianjie);
					jianjie.setText(hos_description);
					ImageView hospic = (ImageView) v.findViewById(R.id.cell_image);
					// The downloaded bitmap is used only when a picture link exists; rows without
					// one show the pic1 drawable.
					if(hos_piclink!=null&&!hos_piclink.equals("")){
						hospic.setImageBitmap(b1);
					}else{
						hospic.setImageResource(R.drawable.pic1);
					}
				}
				return v;
			}
		}
		/** 
		 * 获取网落图片资源 
		 * @param url 
		 * @return 
		 */  
		public Bitmap getHttpBitmap(String url){  
		    URL myFileURL;  
		    Bitmap bitmap=null;  
		    HttpURLConnection conn=null;
		    InputStream is=null;
		    try{  
		        // Returns null on any failure, such as a bad URL, a connect timeout or data that
		        // cannot be decoded.
		        myFileURL = new URL(url);  
		        //获得连接  
		        conn=(HttpURLConnection)myFileURL.openConnection();  
		        // Only the connect phase is limited to 6000 ms; no read timeout is set here.
		        conn.setConnectTimeout(6000);//设置超时时间  
		        conn.setDoInput(true);  
		        conn.setUseCaches(false);//不缓存  
		        is = conn.getInputStream();//获得图片的数据流  
		        bitmap = BitmapFactory.decodeStream(is);  
		    }catch(Exception e){  
		        e.printStackTrace();  
		    }finally{
		        // The stream is closed and the connection released even when decoding throws.
		        if(is!=null){
		            try{
		                is.close();
		            }catch(Exception e){
		                e.printStackTrace();
		            }
		        }
		        if(conn!=null){
		            conn.disconnect();
		        }
		    }  
		    return bitmap;  
		}
		
		/**
		 * 根据城市名称返回城市对应代码
		 * @param cityname
		 * @return
		 */
		public String transformCode(String cityname){
			String code = "";
			// Patterns are tried in order and the first match wins. Example: "昆明市" matches
			// ".*昆明.*" and yields "5301".
			String [][] comparison = {{".*省直.*","5300"},{".*昆明.*","5301"},{".*曲靖.*","5303"},{".*玉溪.*","5304"},{".*保山.*","5305"},
					{".*昭通.*","5306"},{".*丽江.*","5307"},{".*普洱.*","5308"},{".*临沧.*","5309"},{".*楚雄.*","5323"},
					{".*红河.*","5325"},{".*文山.*","5326"},{".*西双版纳.*","5328"},{".*大理.*","5329"},{".*德宏.*","5331"},
					{".*怒江.*","5333"},{".*迪庆.*","5334"}};
			for(int v=0;v<comparison.length;v++){
				// A null city name matches nothing, so the result stays an empty string.
				if(cityname!=null&&cityname.matches(comparison[v][0])){
					code = comparison[v][1];
					break;
				}
			}
			return code;
		}
}
