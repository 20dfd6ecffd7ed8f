/*
 * An activity that lists one doctor's bookable schedule slots. onCreate reads the hospital,
 * department, doctor and date from the intent, then asks the base class for a delayed launch whose
 * callback calls sendrequest. sendrequest fetches and decrypts the doctor's schedule rows into
 * listData. initlistdata then gathers the doctor's distinct dates and filters the rows for the
 * chosen date, and only after that does init build the date strip and the list. Tapping a date
 * filters the list again; tapping a row opens ReservationList with that row plus the hospital and
 * department data.
 */
package com.neusoft.hrssapp.registration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PointInfo extends BaseActivity{
	/**
	 * The arrows are changed only when there are more than five dates.
	 */
	private  ImageView leftArrow;
	private  ImageView rightArrow;
	private ExtendedHorizontalScrollView hsv;
	/**
	 * All decrypted schedule rows from the response, replaced as a whole by sendrequest.
	 */
	private ArrayList<HashMap<String, Object>> listData=new ArrayList<HashMap<String,Object>>();
	private LinearLayout croin;
	private LayoutInflater inflater;
	/**
	 * The rows on screen for the chosen date and doctor; the same object backs mAdapter, so it is
	 * refilled in place, never reassigned.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
	/**
	 * Distinct scheduledate strings for drid, in response order.
	 */
	private ArrayList<String> datelist=new ArrayList<String>();
	private ListView listview;
	private Myadpter mAdapter;
	/**
	 * These default to ""; onCreate closes the page if any of these four is still empty after
	 * reading the parameters.
	 */
	private String hospid="",deptid="",drid="",clickdate="";
	String drname="";
	private String hospname="";
	private RelativeLayout infoheader;
	private TextView drnameview;
	private HashMap<String,Object> par=new HashMap<String,Object>();//从intent的Bundle中取出的参数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_info);
		createTitle("预约时间");

		// Each field below is copied only when its key is present, so a missing key keeps the ""
		// default.
		par=(HashMap<String, Object>) this.getIntent().getBundleExtra("parameterBundle").getSerializable("parmap");
		if(par.get("hospid")!=null){
			hospid=(String) par.get("hospid");
		}
		if(par.get("deptid")!=null){
			deptid=(String) par.get("deptid");
		}
		if(par.get("drid")!=null){
			drid=(String) par.get("drid");
		}
		if(par.get("scheduledate")!=null){
			clickdate=(String) par.get("scheduledate");
		}
		if(par.get("drname")!=null){
			drname=(String) par.get("drname");
		}
		if(par.get("hospname")!=null){
			hospname=(String) par.get("hospname");
		}
		// drname and hospname are optional; the other four are needed for the request and the
		// filtering.
		if(clickdate.equals("")||drid.equals("")||hospid.equals("")||deptid.equals("")){
			showToast("网络错误，请稍后再试！");
			this.pop();
			return;
		}
		// The indicator stays up until sendrequest dismisses it on each of its exit paths.
		this.showProgressIndicator(TAG, "数据加载中...");
		this.startDelayLanuch(500, "initGetData");
	}
	@Override
	protected void delayRunAction(String tag) {
		super.delayRunAction(tag);
		// The request is sent whatever tag arrives.
		sendrequest();
	}
	@SuppressLint("ResourceAsColor")//初始化
	public void init(){
		drnameview=(TextView) findViewById(R.id.drname);
		drnameview.setText(drname);
		rightArrow=(ImageView) findViewById(R.id.r);
		leftArrow=(ImageView) findViewById(R.id.l);
		// With more than five dates the strip starts at the left end, so only the right arrow
		// shows; with five or fewer the arrows keep their layout visibility.
		if(datelist.size()>5){
			leftArrow.setVisibility(View.INVISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
		}

		hsv=(ExtendedHorizontalScrollView) findViewById(R.id.scroll);

		listview=(ListView) findViewById(R.id.doclist);

		// from and to are empty because getView binds the fields itself.
		mAdapter=new Myadpter(this, list, R.layout.doctor_info_item, new String[] {},new int[] {});
		listview.setAdapter(mAdapter);
		infoheader=(RelativeLayout) findViewById(R.id.infoheader);
		infoheader.setOnClickListener(new View.OnClickListener() {//跳转医生详细信息

public void onClick(View v) {
Intent it=new Intent();//forward the data
Bundle bundle=new Bundle();
bundle.putString("HospId", hospid);
bundle.putString("DeptId", deptid);
bundle.putString("doctorId", drid);
it.putExtra("doc_info", bundle);

it.setClass(PointInfo.this, DoctorInfo.class);
startActivity(it);
}
});


		listview.setOnItemClickListener(new myonItemClickListener());//列表的点击事件
		// At the right end the right arrow hides, at the left end the left arrow hides, and
		// leaving either end shows both again.
		hsv.setScrollStateListener(new ExtendedHorizontalScrollView.IScrollStateListener() {//滑动后左右键的显示

public void onScrollFromMostRight() {
if(datelist.size()>5){
leftArrow.setVisibility(View.VISIBLE);
rightArrow.setVisibility(View.VISIBLE);
}
}

public void onScrollFromMostLeft() {
if(datelist.size()>5){
leftArrow.setVisibility(View.VISIBLE);
rightArrow.setVisibility(View.VISIBLE);
}
}

public void onScrollMostRight() {
if(datelist.size()>5){
leftArrow.setVisibility(View.VISIBLE);
rightArrow.setVisibility(View.INVISIBLE);
}
}

public void onScrollMostLeft() {
if(datelist.size()>5){
leftArrow.setVisibility(View.INVISIBLE);
rightArrow.setVisibility(View.VISIBLE);
}
}
});
		croin=(LinearLayout) findViewById(R.id.scroin);
		inflater=LayoutInflater.from(this);//填充一个视图
		for(int i=0;i<datelist.size();i++)
		{
			View itemView=inflater.inflate(R.layout.datelist_item, null);

			final Button dateno=(Button) itemView.findViewById(R.id.dateno);
			final TextView zhou=(TextView) itemView.findViewById(R.id.zhou);
			final TextView yue=(TextView) itemView.findViewById(R.id.yue);
			// The date is split on "-", and the day and month go through parseInt, so leading
			// zeros drop: a month of "05" and a day of "07" show as 5月 and 7.
			String[] date=SplitDate(datelist.get(i));//截取日期
			// A date that does not split into three parts adds no item to croin, but the click
			// listener is still set on its button.
			if(date.length==3){
				if(datelist.get(i).equals(clickdate))
					dateno.setBackgroundResource(R.drawable.circle);
				dateno.setText(new StringBuilder().append(Integer.parseInt(date[2])));
				yue.setText(new StringBuilder().append(Integer.parseInt(date[1])).append("月"));
				zhou.setText(getWeekOfDate(datelist.get(i)));//显示星期
				croin.addView(itemView);
			}
			final int index=i;
			dateno.setOnClickListener(new View.OnClickListener() {

@SuppressLint("ResourceAsColor")
public void onClick(View v) {
// Child j is matched to date j, and getChildAt(2) expects the button to be the third child of a
// RelativeLayout root.
for(int j=0;j<croin.getChildCount();j++)//点击后先将其他日期的背景恢复为初始状态
{
if(index!=j){
((RelativeLayout)croin.getChildAt(j)).getChildAt(2).setBackgroundResource(0);
}
}

// Refilter list first, then notify, so the list shows the new date's rows.
clicklist(datelist.get(index));
mAdapter.notifyDataSetChanged();

v.setBackgroundResource(R.drawable.circle);

}
});
		}
	}
	public void left(View v)
	{
		hsv.arrowScroll(View.FOCUS_LEFT);
	}
	public void right(View v)
	{
		hsv.arrowScroll(View.FOCUS_RIGHT);
	}
	/**
	 * Must run after listData is set and before init, which reads datelist and list.
	 */
	public void initlistdata(){//收集该医生的排班日期

		for (int j = 0; j < listData.size(); j++) {
			HashMap<String, Object> dateMap = listData.get(j);
			// contains drops repeat dates, and rows of other doctors are skipped.
			if(!datelist.contains(dateMap.get("scheduledate"))&&listData.get(j).get("drid").equals(drid)){
				datelist.add((String) dateMap.get("scheduledate"));
			}
		}
		// The first list shows the date that was passed in.
		clicklist(clickdate);//按选中的日期筛选列表

	}
	public void clicklist(String date)//按日期和医生筛选列表中显示的排班
	{
		list.clear();//将listview中的数据先清空
		for (int i = 0; i < listData.size(); i++) {
			// Each row must carry scheduledate and drid, since equals is called on their values.
			if(listData.get(i).get("scheduledate").equals(date)&&listData.get(i).get("drid").equals(drid))
				list.add(listData.get(i));
		}
	}
	public void sendrequest(){
		// The "lock" preferences supply the key id set below; the other header fields are fixed
		// for this request.
		SharedPreferences read=getSharedPreferences("lock", MODE_PRIVATE);//获取保存的值
		HttpPacketsObject packetsObject = new HttpPacketsObject();//封包头中的数据打包
		packetsObject.setUserid("");//用户标识
		packetsObject.setServiceid("8008020004");
		packetsObject.setEncryptkeymode("2");// 加密密钥模式
		packetsObject.setBodyencryptedflag("1");//包体是否加密（1：是；0：否）; 1表示加密，0表示不加密
		packetsObject.setHeaderencryptedflag("1");//报文头是否加密
		packetsObject.setSrcsysauthtype("1");
		packetsObject.setSrcsystoken("SRC_SYS_TOKEN_PLACEHOLDER");// 保密
		packetsObject.setUserauthtype("1");//用户认证类型
		packetsObject.setUsertoken("");//用户令牌
		packetsObject.setBatchno("x");//批次号
		packetsObject.setSrcmsgid("x");//消息Id
		packetsObject.setDesmsgid("x");
		String secretkeyid=read.getString("secretkeyid","");
		packetsObject.setSecretkeyid(secretkeyid);//密钥编号
		HashMap<String, String> bodyMap = new HashMap<String, String>();//包体参数打包
		bodyMap.put("hospid",hospid );//医院标识
		bodyMap.put("deptid",deptid);//科室标识
		bodyMap.put("drid",drid);//医生标识
		// The body holds only the hospital, department and doctor; filtering by date is done
		// locally afterwards.
		JSONObject returnJson=HttpRequestService.sendHttpRequest
		(this, packetsObject, bodyMap);
		try {
			// A null response only removes the indicator and leaves the page open, with no toast.
			if(returnJson==null){
				this.dismissProgressIndicator(TAG);
				return;
			}
			JSONObject packetsJson = returnJson.getJSONObject("pspenv");
			if (packetsJson == null) {
				this.dismissProgressIndicator(TAG);
				return;
			}
			JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
			JSONObject bodyJson = packetsJson.getJSONObject("pspbody");
			String statuscode = pilotJson.optString("statuscode");
			// The body is decrypted before the status is checked, so listData is replaced even on
			// failure.
			listData = HttpRequestService.decryptBodyData(this, pilotJson, bodyJson);
			// On success with rows, initlistdata must run before init.
			if ("900000".equals(statuscode)) {
				this.dismissProgressIndicator(TAG);
				// A success with no rows shows 网络异常 and closes the page, as DoctorList does.
				if(listData!=null&&listData.size()>0){
					initlistdata();
					init();
				}
				else{
					showToast("网络异常");
					this.pop();
				}
			} else {
				this.dismissProgressIndicator(TAG);
				// Any other status shows the server's message and closes the page.
				showToast(pilotJson.optString("statusmessage")==null?"":pilotJson.optString("statusmessage"));
				this.pop();
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.dismissProgressIndicator(TAG);
			showToast("网络异常");
			this.pop();
		}
	}
	/**
	 * Returns an array of three nulls when there is no "-", otherwise the split of any length;
	 * init checks that the length is 3.
	 */
	private String[] SplitDate(String date)//截取日期
	{
		String[] returnstr = new String[3]; 
		if(date.contains("-"))
		{
			String[] datea = date.split("-");
			returnstr=datea;
		}
		return returnstr;
	}
	class Myadpter extends SimpleAdapter{
		public Myadpter(Context context,List<? extends Map<String, ?>> data,int resource, String[] from, int[] to){
			super(context, data, resource, from, to);
		}
		/**
		 * Inflates a new row for each call instead of reusing v. Type "1" shows noonname, type "2"
		 * shows begintime, and other types leave the layout's text. A 19-character begintime in
		 * the form yyyy-MM-dd HH:mm:ss is cut by substring(11, 16) to HH:mm.
		 */
		public View getView(int position,View v,ViewGroup parent){
			ViewHolder holder=new ViewHolder();
			View view=LayoutInflater.from(PointInfo.this).inflate(R.layout.doctor_info_item, null);
			holder.jiuzhengdate=(TextView) view.findViewById(R.id.jiuzhengdate);
			holder.fee=(TextView) view.findViewById(R.id.fee);
			if(list.size()>0){
				if(list.get(position).get("scheduletype").equals("1")){
					holder.jiuzhengdate.setText((String)list.get(position).get("noonname"));
					holder.fee.setText(list.get(position).get("totalfee")+"元");
				}
				if(list.get(position).get("scheduletype").equals("2")){
					String begintime=(String) list.get(position).get("begintime");
					if( begintime.length()==19){
						begintime=begintime.substring(11, 16);

					}
					holder.jiuzhengdate.setText(begintime);
					holder.fee.setText(list.get(position).get("totalfee")+"元");
				}
			}
			view.setTag(holder);
			return view;
		}
	}

	/**
	 * Holds the two text fields that getView fills in for a row.
	 */
	class ViewHolder{
		TextView jiuzhengdate;
		TextView fee;
	}

	class myonItemClickListener implements AdapterView.OnItemClickListener{//列表中每一项的点击事件


		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(position>=0&&position<=list.size()){
				// The map is shared with listData, so the added hospital and department keys stay
				// in that row.
				HashMap<String,Object> putnext=list.get(position);
				putnext.put("hospid", hospid);
				putnext.put("hospname", hospname);
				putnext.put("deptid", deptid);
				Bundle bundle=new Bundle();
				// ReservationList receives the whole row, serialized under "putnext".
				bundle.putSerializable("putnext", putnext);//传递给预约页面的排班信息
				SimpleActivityLaunchManager.getInstance().lanunch(ReservationList.class, bundle);

			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Parses yyyy-MM-dd. DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1
	 * indexes the names: Sunday gives 0, 周日, and Saturday gives 6, 周六.
	 */
	public static String getWeekOfDate(String datestr) {//获取星期
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//把字符串转换为日期
	    Date date = null;
	    try {
	        date = sdf.parse(datestr);
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
	    String[] weekDaysName = {"周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(date);
	    int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
	    String s=weekDaysName[intWeek];
	    return s;
	}
}
