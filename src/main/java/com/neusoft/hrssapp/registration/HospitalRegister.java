/*
 * Shows a paged list of hospitals for registration, filtered by the current city, an optional name
 * search and the device position. Startup starts the Baidu location client, and its first fix sets
 * the city label, the area code and the coordinates, then starts a query. Each query runs
 * call2system on a worker thread, which posts each parsed row to the main-thread handler; the
 * handler appends rows to listdate, refreshes MyAdapter and switches between the list and the
 * empty-result background. A page of exactly 10 rows enables pulling up for the next page.
 * Choosing a city in ChoiceCity re-queries for that city or restarts location, and tapping a row
 * opens ChoiceDepartment with the hospital id and name.
 */
package com.neusoft.hrssapp.registration;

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
import com.neusoft.hrssapp.util.Constant;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

//挂号-->3级，选择医院。
@SuppressLint({"WorldReadableFiles", "NewApi"}) public class HospitalRegister extends BaseActivity implements XListView.IXListViewListener{

	// 定位相关对象	
	LocationClient  mLocClient;	
	// Registered with the location client in initBDMap and unregistered in onDestroy before the
	// client is stopped.
	public MyLocationListenner myListener = new MyLocationListenner();
	private  LocationClientOption  option; 
	//地图相关变量
	double latitude,longitude;
	// Stays empty until a location fix or the city chooser supplies a name; it is shown in nowcity
	// and converted into areaCode.
	String cityName="";
	// Empty when transformCode finds no matching pattern, and it is still sent as "areacode" in
	// that case.
	String areaCode="";
	BitmapDescriptor mCurrentMarker;	
	private MyLocationConfiguration.LocationMode mCurrentMode;
	
	Bundle bundle=null;
	//一些服务和控件变量
	TextView nowcity=null;//当前城市的显示
	EditText search=null;//搜索医院的内容值。
	TextView queryhos=null;//点击查询医院。
	String searchTJ="";//搜索条件。

	// One packet object is reused for every request, and call2system sets all of its header fields
	// again before each send.
	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
	// Reset to 1 by a new search or city change and raised by onLoadMore; call2system sends it as
	// "pageno".
	int pageNum=1;//点击查询的页数。默认是1。2，3。
	//线程,数据放入到list中，再放到listview里面
	ArrayList<Hospital> listdate=null;//存放医院数据的List。
	//viewlist的定义和绑定数据。
	XListView hospitallist=null;
	MyAdapter ma=null;
	// Set to true only after a page returned exactly 10 rows, and cleared by onLoad, so a further
	// page is requested only after a full one.
	boolean onLoadMoreFlag=false;//滑动标签
	// Written by the worker thread just before it sends message 4, and shown by the handler in the
	// error dialog.
	String message=""; 
	RelativeLayout rl=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_hos);		
		createTitle("医院列表");

		// Must run before the next two lines, because initButton creates listdate and finds the
		// search field that they use.
		initButton();
		search.setText("");
		listdate.clear();
		pageNum=1;
		// No query starts here; the first query begins when the location listener receives its
		// first fix.
		initBDMap();
	}

	@Override
	protected void onDestroy() {
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
		}
		super.onDestroy();
	}

	// 方法initBDMap();初始化定位相关参数。
	// 方法initButton();初始化nowcity,search,queryhos等控件；
	@SuppressLint({ "WorldReadableFiles", "NewApi" })
	public void initBDMap() {
		// The listener is attached before start so that the first fix reaches onReceiveLocation.
		mLocClient = new LocationClient( this );
		mLocClient.registerLocationListener( myListener );
		//设置定位条件
		option = new LocationClientOption();
		option.setOpenGps(true);//是否打开GPS
		option.setAddrType("all");//返回的定位结果包含地址信息
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度,默认值gcj02
		// Fixes would repeat every second, but the listener stops the client after the first
		// non-null fix, so each start normally leads to one query.
		option.setScanSpan(1000);//设置发起定位请求的间隔时间为1000ms
		mLocClient.setLocOption(option);
		mLocClient.start();	
	}
	public void initButton(){
		listdate=new ArrayList<Hospital>();
		nowcity=(TextView)findViewById(R.id.nowcity);
		search=(EditText)findViewById(R.id.filter_edit);
		queryhos=(TextView)findViewById(R.id.queryhos);
		
		hospitallist=(XListView)findViewById(R.id.hoslist);	
		 rl=(RelativeLayout)findViewById(R.id.bgpic);
		// Only pull-up loading is enabled, which is why onRefresh is empty.
		hospitallist.setPullLoadEnable(true);
		hospitallist.setPullRefreshEnable(false);
		ma=new MyAdapter();
		hospitallist.setAdapter(ma);
		hospitallist.setXListViewListener(this);
		hospitallist.setOnItemClickListener(new onItemClickListener());
		
	}
	@Override
	public void onRefresh() {}

	@Override
	public void onLoadMore() {
		// Example: page 1 returned 10 rows, so the flag is true, pageNum becomes 2 and page 2 is
		// requested. After a short page the flag is false, so only a toast is shown and the footer
		// is reset.
		if(onLoadMoreFlag==true){
			pageNum++;
			queryhospital();
		}else{
			showToast("已加载全部数据");
			onLoad();
		}
	}
	private void onLoad() {
		// Clearing the flag makes the next pull-up show the "all loaded" toast until a full page
		// sets it again.
		onLoadMoreFlag=false;
		hospitallist.stopRefresh();
		hospitallist.stopLoadMore();
		hospitallist.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}
	
//	新建方法queryhospital();提供查询医院时的线程入口。
	public void queryhospital(){
		// The handler dismisses this indicator on each of messages 1 to 4.
		showProgressIndicator(TAG, "数据加载中...");
		Thread queryt=new Thread(new Runnable() {
			@Override
			public void run() {
				// Reads the field when the thread runs, so it uses the page number set just before
				// queryhospital was called.
				call2system(pageNum);
			}
		});
		queryt.start();
	}
//	新建方法queryhosp(View v)等同于点击查询医院的button的事件监听器。
	public void queryhosp(View v){
		// A new search starts from page 1 with an empty list, so results from earlier pages and
		// searches are not kept.
		listdate.clear();
		pageNum=1;
		queryhospital();
	}
	//调整城市的按钮监听方法，直接跳到选择城市的列表界面。
	public void chosecity(View v){
		Intent intt=new Intent(this,ChoiceCity.class);
		startActivityForResult(intt, 10);
	}
	//重写onActivityResult方法得到城市的名字，并在文本框中显示。
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A return without an Intent or extras changes nothing.
		if (data == null || data.getExtras() == null) {
			return;
		}
		bundle=data.getExtras();	
		
		String cN=bundle.getString("cityName");
		//选择了城市则按该城市查询，否则重新定位。
		if(cN!=null&&!cN.equals("")){
			cityName=cN;
			// Coordinates from the chooser replace the located ones, so lng and lat in the next
			// query belong to the chosen city.
			latitude=bundle.getDouble("latitude");;
			longitude=bundle.getDouble("longitude");
			nowcity.setText(cityName);
			areaCode=transformCode(cityName);
			listdate.clear();
			pageNum=1;
			ma.notifyDataSetChanged();
			queryhospital();
		}else{
			listdate.clear();
			pageNum=1;
			ma.notifyDataSetChanged();
			// Restarting the client leads to a new fix, and the listener then queries again with
			// the located city.
			mLocClient.start();
		}
	}
	//在onpause()中收缩软键盘
	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		//隐藏软键盘
		imm.hideSoftInputFromWindow(search.getWindowToken(), 0); 
	}
	//重写dispatchTouchEvent（MotionEvent ev）在里面写隐藏软键盘的方法。（如果editText不在屏幕上或隐藏时，则不作处理）
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				View view = getCurrentFocus();
				// The keyboard is hidden only when the focused view is an EditText and the touch
				// falls outside its bounds.
				if (isHideInput(view, ev)) {
					hideSoftInput(view);
				}
			}
			// The event is always passed on, so the tap still reaches its target after the
			// keyboard is hidden.
			return super.dispatchTouchEvent(ev);
	}

	private boolean isHideInput(View v, MotionEvent ev) {
		boolean re = false;
		if (v != null && (v instanceof EditText)) {
		int[] l = { 0, 0 };
		v.getLocationInWindow(l);
		// Example: an EditText at window position (20,100) of size 300x50 gives right 320 and
		// bottom 150. A touch at (10,120) is outside, so the method returns true.
		int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
				+ v.getWidth();

			if (!(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev
					.getY() < bottom)) {
				// 点击位置在EditText之外
				re = true;
			}
		}
		return re;
	}

	private void hideSoftInput(View view) {
		InputMethodManager manager = ((InputMethodManager) this
		.getSystemService(INPUT_METHOD_SERVICE));
		if (manager != null) {
				// HIDE_NOT_ALWAYS asks the input method to hide the keyboard unless the user
				// forced it open.
				manager.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	//创建与服务器交互的方法：
	protected void call2system(int pageNum){
		// The secret key id is read from the private "lock" preferences and is empty when it was
		// never stored.
		SharedPreferences read = getSharedPreferences("lock",MODE_PRIVATE);
		httpPacketsObject.setSrcsysauthtype("1");//源系统认证信息类型srcsysauthtype  
		httpPacketsObject.setSrcsystoken("1233333321");//源系统认证信息srcsystoken  
		httpPacketsObject.setUserauthtype("0");//用户认证信息类型userauthtype  
		httpPacketsObject.setUsertoken("");//用户认证信息usertoken  
		httpPacketsObject.setBatchno("x");//批次号编号；batchno  
		httpPacketsObject.setSrcmsgid("x");//报文唯一标识srcmsgid  
		httpPacketsObject.setDesmsgid("x");//报文来源唯一标识desmsgid  
		String secretkeyid=read.getString("secretkeyid", "");
		httpPacketsObject.setSecretkeyid(secretkeyid);//密钥标记secretkeyid  
		httpPacketsObject.setUserid("");//平台发放的用户标识id userid  
		httpPacketsObject.setServiceid("8008020001");//平台交易流水号：  servicecode serviceid  
		httpPacketsObject.setEncryptkeymode("2");//报文加密密钥方式0：无plain1：DES2：3DES encryptkeymode  
		httpPacketsObject.setBodyencryptedflag("1");//"主体报文中敏感节点是否加密：0：未加密1：加密" bodyencryptedflag  
		httpPacketsObject.setHeaderencryptedflag("1");//"报文头信息是否加密：0：未加密1：加密" headerencryptedflag  
        
        // The body carries the area code, the search text, the page number and the current
        // coordinates as strings.
        HashMap<String, String> input = new HashMap<String, String>();
        input.clear();
        input.put("areacode", areaCode);
        input.put("hospname", search.getText().toString());
        input.put("pageno", String.valueOf(pageNum));
        input.put("lng", longitude+"");
        input.put("lat", latitude+"");
        // A null result takes the final else branch and shows the generic load-failure message.
        JSONObject json = HttpRequestService.sendHttpRequest(this, httpPacketsObject, input);
        if(json!=null){
        	try {
        		JSONObject packetsJson = json.getJSONObject("pspenv");
    			if(packetsJson!=null){
    				JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
    				JSONObject bodyJsonObject  = packetsJson.getJSONObject("pspbody");
    				
    				String statuscode;
    				// With org.json, get throws when the key is absent, so a response without
    				// statuscode ends in the catch block and message 4.
    				if(pilotJson.get("statuscode")==null){
    					statuscode ="";
    				}else{
    					statuscode=pilotJson.get("statuscode").toString();     		
    				}
    				// The body rows are decoded before the status check, so a body that fails to
    				// decode also ends in the catch block.
    				ArrayList<HashMap<String, Object>> returnData = HttpRequestService.decryptBodyData(this, pilotJson, bodyJsonObject);
    				// Only "900000" is handled as success; any other status code shows the
    				// server's statusmessage.
    				if("900000".equals(statuscode)){
    					for (HashMap<String, Object> h1 : returnData) {
                        	Hospital hos=new Hospital();
    						hos.setHos_hospname((String) h1.get("hospname"));
    						hos.setHos_description((String) h1.get("description"));
    						hos.setHos_piclink((String) h1.get("piclink"));
    						hos.setHos_abbrname((String) h1.get("abbrname"));
    						hos.setHos_districtcode((String) h1.get("districtcode"));
    						hos.setHos_grade((String) h1.get("grade"));
    						hos.setHos_deptDesc((String) h1.get("deptDesc"));
    						hos.setHos_hospid((String) h1.get("hospid"));
    						hos.setHos_designcode((String) h1.get("designcode"));
    						hos.setHos_level((String) h1.get("level"));
    						hos.setHos_address((String) h1.get("address"));
    						hos.setHos_ismobilereg((String) h1.get("ismobilereg"));
    						hos.setHos_isapplysitpay((String) h1.get("isapplysitpay"));
    						hos.setLatitude((String) h1.get("distance"));
    						if(hos.getHos_piclink()!=null&&!hos.getHos_piclink().equals("")){
    							// The picture is downloaded on this worker thread before the row
    							// is posted, so each row waits for its image or for a null bitmap
    							// after a failure.
    							Bitmap bitmap=getHttpBitmap(hos.getHos_piclink());
    							hos.setBitmap(bitmap);
    						}
    						// Appending through the handler keeps the worker from touching
    						// listdate. These posts are queued before the message sent below, so
    						// all rows of the page are in the list before the adapter is notified.
    						handler.post(new Runnable() { public void run() { listdate.add(hos); } });                        		
                        }
    					// Example: 10 rows send message 1 and keep pull-up loading enabled; 7 rows
    					// send message 2, which disables it.
    					if(returnData.size()==10){
    						onLoadMoreFlag=true;
    						handler.sendEmptyMessage(1);//1正常查询
    					}else{
    						onLoadMoreFlag=false;
    						handler.sendEmptyMessage(2);//2查询当次10条以下
    					}
    					// An empty first page sends 2 and then 3. Message 3 is handled last, so the
    					// background view replaces the list.
    					if(returnData.size()==0&&pageNum==1){
    						handler.sendEmptyMessage(3);//查询为0
    					}
    				}else{
                		// optString returns an empty string for a missing key, so the dialog may
                		// show an empty message.
                		message=(pilotJson.optString("statusmessage")==null?"":pilotJson.optString("statusmessage"));                		
                		handler.sendEmptyMessage(4);//statuscode不是成功状态;弹出消息框
    				}
    			}
			} catch (Exception e) {
				e.printStackTrace();
				// Any parse or decode failure shows the same generic message as a missing
				// response.
				message="数据加载失败，请稍后重试";
				handler.sendEmptyMessage(4);
			}
        }else{
        	message="数据加载失败，请稍后重试";
        	handler.sendEmptyMessage(4);
        }
	}
	// Created on the main thread, so these messages run there. The worker thread posts each row
	// here to be appended to listdate, and the adapter is notified only from here.
	private Handler handler=new Handler() {
		public void handleMessage(android.os.Message msg) {
			
				// Message 1 is a full page, 2 is a short page, 3 is an empty first page and 4 is
				// an error. The checks are separate ifs, but each message carries one code.
				if (msg.what == 1) {
					ma.notifyDataSetChanged();
					// 0 is View.VISIBLE and 8 is View.GONE: the list is shown and the background
					// picture is hidden.
					hospitallist.setVisibility(0);
					rl.setVisibility(8);
					hospitallist.setPullLoadEnable(true);
					dismissProgressIndicator(TAG);
				}
				if (msg.what == 2) {
					ma.notifyDataSetChanged();
					hospitallist.setVisibility(0);
					rl.setVisibility(8);
					hospitallist.setPullLoadEnable(false);
					dismissProgressIndicator(TAG);
				}
				if (msg.what == 3) {
					hospitallist.setVisibility(8);
					rl.setVisibility(0);
					showToast("查询无数据");
					ma.notifyDataSetChanged();
					dismissProgressIndicator(TAG);
				}
				if(msg.what==4){
					showErrorDialog(message);
					dismissProgressIndicator(TAG);
				}
		};
	};
	
	public void showErrorDialog(String msg){
		// The dialog is built on the parent activity. Its only button has an empty listener
		// because a dialog button closes the dialog by itself.
		AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent()) ;
		builer.setTitle("提示信息");
		builer.setMessage(msg);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog dialog =  builer.create();
		dialog.show();
	}
	//数据匹配
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The count follows listdate directly, so the list must be changed on the main thread
			// before notifyDataSetChanged is called.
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
			View v=convertView;
			// A recycled row view is refilled in place; a new one is inflated only when none is
			// offered.
			if(v==null)
			{
				 v=View.inflate(HospitalRegister.this, R.layout.cell_hospital, null);	
			}

			if (listdate.size()>0) {
					Hospital hs1=listdate.get(position);
					String hos_hospname=hs1.getHos_hospname();
					String hos_description=hs1.getHos_description();
					String hos_piclink=hs1.getHos_piclink();
					String hos_abbrname=hs1.getHos_abbrname();
					String hos_grade=hs1.getHos_grade();
					// The "distance" value from the response is kept in the latitude field; for
					// example "2.5" is displayed as "2.5km".
					String Latitude=hs1.getLatitude()+"km";
					String hos_address=hs1.getHos_address();
					Bitmap b1=hs1.getBitmap();
					// Example: name "A" with abbreviation "B" is shown as "A(B)"; with an empty
					// abbreviation only the name is shown.
					if(hos_abbrname!=null&&!hos_abbrname.equals(""))
					hos_hospname=hos_hospname+"("+hos_abbrname+")";
					hos_address="地址:"+hos_address;
					hos_description="简介:"+hos_description;

					TextView hosname=(TextView)v.findViewById(R.id.hosname);
					hosname.setText(hos_hospname);
					TextView rank=(TextView)v.findViewById(R.id.rank);
					rank.setText(hos_grade);
					TextView address=(TextView)v.findViewById(R.id.address);
					address.setText(hos_address);
					TextView distance=(TextView)v.findViewById(R.id.distance);
					distance.setText(Latitude);
					TextView jianjie=(TextView)v.findViewById(R.id.jianjie);
					jianjie.setText(hos_description);
					
					ImageView hospic=(ImageView)v.findViewById(R.id.cell_image);
					// Rows without a picture link use the bundled pic1 drawable. Rows with a link
					// show the downloaded bitmap, which is null if the download failed.
					if(hos_piclink==null||hos_piclink.equals("")){
						hospic.setImageResource(R.drawable.pic1);
					}else{
						hospic.setImageBitmap(b1);
					}
					
			}
			return v;
		}		
	}
	 /**  
	  * http请求下载图片并转换成bitmap
	  * @param url
	  * @return  
	  */  
	 public Bitmap getHttpBitmap(String url) {
	  URL myFileURL;
	  Bitmap bitmap=null;
	  HttpURLConnection conn=null;
	  InputStream is=null;
	  try{
	  
	   myFileURL = new URL(url);
	   // 获得连接
	   conn = (HttpURLConnection) myFileURL.openConnection();
	   // Only the connect phase has this 6-second limit; no read timeout is set.
	   conn.setConnectTimeout(6000);//设置超时时间为6000毫秒，conn.setConnectionTiem(0);表示没有时间限制
	   conn.setDoInput(true);
	   conn.setUseCaches(false);//不缓存
	   is = conn.getInputStream();
	   // decodeStream returns null for data it cannot decode, and any exception also leaves the
	   // result null.
	   bitmap = BitmapFactory.decodeStream(is);
	   
	  }catch(Exception e){
	   e.printStackTrace();
	  }finally{
	   // The stream is closed and the connection dropped whether decoding succeeded or not.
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
	 //转换城市名的方法:
	public String transformCode(String cityname){
		// Each city name is tested against the patterns in order. matches must cover the whole
		// string, so ".*X.*" means the name contains X. The first match supplies the code.
		String[][] comparison=new String[][]{
			{".*省直.*","5300"},
			{".*昆明.*","5301"},
			{".*曲靖.*","5303"},
			{".*玉溪.*","5304"},
			{".*保山.*","5305"},
			{".*昭通.*","5306"},
			{".*丽江.*","5307"},
			{".*普洱.*","5308"},
			{".*临沧.*","5309"},
			{".*楚雄.*","5323"},
			{".*红河.*","5325"},
			{".*文山.*","5326"},
			{".*西双版纳.*","5328"},
			{".*大理.*","5329"},
			{".*德宏.*","5331"},
			{".*怒江.*","5333"},
			{".*迪庆.*","5334"},
		};
		// The result stays empty when no pattern matches.
		String code="";
		for(int v=0;v<comparison.length;v++){
			if(cityname.matches(comparison[v][0])){
				code=comparison[v][1];
				break;
			}
		}
		return code;
	}
	
	// Holds one row as filled by call2system. The string fields start empty, and bitmap stays null
	// unless a picture link was downloaded.
	class Hospital{
		String hos_hospname="";
		String hos_description="";
		String hos_piclink="";
		String hos_abbrname="";
		String hos_districtcode="";
		String hos_grade="";
		String hos_deptDesc="";
		String hos_hospid="";
		String hos_designcode="";
		String hos_level="";
		String hos_address="";
		Bitmap bitmap=null;
		String hos_ismobilereg="";//是否开通手机挂号
		String hos_isapplysitpay="";//是否支持市民卡支付
		/**
		 * Holds the distance value from the response, not a coordinate.
		 */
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
	
	// 百度地图的监听器
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {			
			//定位结果为空时不处理
			if (location == null)
				return;			
			{
				// Coordinates are stored before the query so that call2system sends this fix as
				// lng and lat.
				latitude=location.getLatitude();
				longitude=location.getLongitude();
				// A missing city becomes an empty string, which transformCode maps to an empty
				// area code.
				cityName=location.getCity()==null?"":location.getCity();
				nowcity.setText(cityName);
				areaCode=transformCode(cityName);
				// The client is stopped before querying so that the one-second repeat does not
				// start more queries.
				mLocClient.stop();
				queryhospital();
			}
		}
	}
	class onItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// List positions are one ahead of listdate indexes, so position 1 opens the first
			// hospital.
			String hospid=listdate.get(arg2-1).getHos_hospid();
			Bundle bundle=new Bundle();
			bundle.putString("hospid", hospid);
			bundle.putString("hospname", listdate.get(arg2-1).getHos_hospname());
			// Passes the hospital id and the displayed name, without the abbreviation suffix, to
			// the department screen.
			SimpleActivityLaunchManager.getInstance().lanunch(ChoiceDepartment.class,bundle);
		}
	}
}
