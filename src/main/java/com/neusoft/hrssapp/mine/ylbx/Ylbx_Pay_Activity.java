/*
 * Shows a date-filtered list of records for the category passed in the launching intent as AKA130,
 * fetched from a remote service and drawn one card per row. onCreate reads the bundle, fills the
 * date fields through initBtnOrtext and builds the list adapter in init. Tapping search validates
 * the dates, fills the shared request map, shows a progress indicator and schedules a delayed
 * "getData" launch. delayRunAction then sends that map through sendRequest1, whose decrypted rows
 * replace listmap before the adapter is rebuilt around the new list.
 */
package com.neusoft.hrssapp.mine.ylbx;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.setting.BindingActivity;
import com.neusoft.hrssapp.util.Constant;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 医保缴费记录
 */
public class Ylbx_Pay_Activity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Rows shown by the list, one map per record. sendRequest1 replaces this reference with each
	 * response, so any adapter built on the old list stops seeing new data.
	 */
	private ArrayList<HashMap<String, Object>> listmap = new ArrayList<HashMap<String, Object>>();
	SimpleAdapter adapter;
	XListView listview;
	/**
	 * Paging counters updated after each non-empty response. The request itself always asks for
	 * pageno "1".
	 */
	private int oldPageNum = 1;
	private int onLoadMoreNum = 1;
	EditText aae030;
	EditText aae031;
	/**
	 * Category code from the launching bundle. It is sent as the aka130 request field and chooses
	 * which card sections are visible.
	 */
	String aKA130;
	/**
	 * Request body reused across searches. Each search overwrites all five keys before the delayed
	 * request reads them.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();

	private int year,mon,day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is read without a null check, so the activity must be started with a
		// "parameterBundle" extra.
		setContentView(R.layout.activity_ylbx__pay_);
		Bundle bundle = getIntent().getBundleExtra("parameterBundle");
		aKA130 = bundle.getString("AKA130");
		createTitle(bundle.getString("TITLE"));
		// Date fields must be set up before init, and both run before any request can be made.
		initBtnOrtext();
		init();
		
	}

	private void init() {
		listview = (XListView) findViewById(R.id.listview);
		// Pull-to-refresh and load-more are both switched off, so onRefresh and onLoadMore are
		// only reached if something else enables them.
		listview.setPullRefreshEnable(false);
		listview.setPullLoadEnable(false);
		// The eleven keys map in order onto the eleven TextView ids. getView below sets the same
		// fields itself rather than relying on this binding.
		adapter = new SimpleAdapter(this, listmap, R.layout.activity_mine_ylbx_cell, new String[] {
				"akb021", "aka130", "akc264",
				"ake034", "bkc029",
				"ake039", "ake029", "ake035", "bkc037", "ake072", "ake010" },
				new int[] { R.id.akb021,R.id.aka130,R.id.akc264,R.id.ake034,R.id.bkc029,R.id.ake039,R.id.ake029,R.id.ake035,R.id.bkc037,R.id.ake072,R.id.ake010}) {
			// A single holder shared by every getView call. It only holds references for the row
			// currently being built.
			ViewHolder holder = new ViewHolder();

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each call inflates a fresh row and ignores convertView, so views are looked up
				// again for every position.
				convertView = LayoutInflater.from(Ylbx_Pay_Activity.this).inflate(R.layout.activity_mine_ylbx_cell, null);

				holder.grxxinfo_srje_rel = (RelativeLayout) convertView.findViewById(R.id.grxxinfo_srje); 
				holder.grxxinfo_zcjez_rel = (RelativeLayout) convertView.findViewById(R.id.grxxinfo_zcje); 
				holder.grxxinfo_dbtc_rel = (RelativeLayout) convertView.findViewById(R.id.grxxinfo_dbtc); 
				holder.grxxinfo_sex = (RelativeLayout) convertView.findViewById(R.id.grxxinfo_sex); 
				holder.grxxinfo_sr = (RelativeLayout) convertView.findViewById(R.id.grxxinfo_sr); 
				holder.grxxinfo_gwy = (RelativeLayout) convertView.findViewById(R.id.grxxinfo_gwy); 
				holder.grxxinfo_zxbz = (RelativeLayout) convertView.findViewById(R.id.grxxinfo_zxbz); 
				holder.grxxinfo_qtbz = (RelativeLayout) convertView.findViewById(R.id.grxxinfo_qtbz); 

				holder.jg_text = (TextView) convertView.findViewById(R.id.akb021); 
				holder.yllb_text = (TextView) convertView.findViewById(R.id.aka130); 
				holder.ylze_text = (TextView) convertView.findViewById(R.id.akc264); 
				holder.zhzf_text = (TextView) convertView.findViewById(R.id.ake034); 
				holder.qfx_text = (TextView) convertView.findViewById(R.id.bkc029); 
				holder.tczf_text = (TextView) convertView.findViewById(R.id.ake039); 
				holder.dbzf_text = (TextView) convertView.findViewById(R.id.ake029); 
				holder.gwy_text = (TextView) convertView.findViewById(R.id.ake035); 
				holder.zxbz_text = (TextView) convertView.findViewById(R.id.bkc037); 
				holder.qtbz_text = (TextView) convertView.findViewById(R.id.ake072); 
				holder.seeDate_text = (TextView) convertView.findViewById(R.id.ake010); 

				// When the category is "14", eight sections of the card are hidden. Any other
				// value, including null, shows them all.
				if ("14".equals(aKA130)) {
					holder.grxxinfo_srje_rel.setVisibility(View.GONE);
					holder.grxxinfo_zcjez_rel.setVisibility(View.GONE);
					holder.grxxinfo_dbtc_rel.setVisibility(View.GONE);
					holder.grxxinfo_sex.setVisibility(View.GONE);
					holder.grxxinfo_sr.setVisibility(View.GONE);
					holder.grxxinfo_gwy.setVisibility(View.GONE);
					holder.grxxinfo_zxbz.setVisibility(View.GONE);
					holder.grxxinfo_qtbz.setVisibility(View.GONE);

				}else {
					holder.grxxinfo_srje_rel.setVisibility(View.VISIBLE);
					holder.grxxinfo_zcjez_rel.setVisibility(View.VISIBLE);
					holder.grxxinfo_dbtc_rel.setVisibility(View.VISIBLE);
					holder.grxxinfo_sex.setVisibility(View.VISIBLE);
					holder.grxxinfo_sr.setVisibility(View.VISIBLE);
					holder.grxxinfo_gwy.setVisibility(View.VISIBLE);
					holder.grxxinfo_zxbz.setVisibility(View.VISIBLE);
					holder.grxxinfo_qtbz.setVisibility(View.VISIBLE);


				}


				// Each of the eleven keys must be present with a non-null value in every row map,
				// or toString throws a NullPointerException.
				holder.jg_text.setText(listmap.get(position).get("akb021").toString()); 
				holder.yllb_text
						.setText(listmap.get(position).get("aka130").toString()); 
				holder.ylze_text
						.setText(listmap.get(position).get("akc264").toString());
				holder.zhzf_text
						.setText(listmap.get(position).get("ake034").toString());
				holder.qfx_text
						.setText(listmap.get(position).get("bkc029").toString());
				holder.tczf_text
						.setText(listmap.get(position).get("ake039").toString());
				holder.dbzf_text
						.setText(listmap.get(position).get("ake029").toString());
				holder.gwy_text
						.setText(listmap.get(position).get("ake035").toString());
				holder.zxbz_text
						.setText(listmap.get(position).get("bkc037").toString());
				holder.qtbz_text
						.setText(listmap.get(position).get("ake072").toString());
				holder.seeDate_text
						.setText(listmap.get(position).get("ake010").toString()); 

				return convertView;
			}
			
		};
		// Called again after each non-empty response, so the list is rebound to whatever listmap
		// currently refers to.
		listview.setAdapter(adapter);
		
	}

	private void initBtnOrtext() {
		// year, mon and day hold today's date, with mon zero-based as Calendar returns it.
		Calendar cal=Calendar.getInstance();
		year=cal.get(Calendar.YEAR);
		mon=cal.get(Calendar.MONTH);
		day=cal.get(Calendar.DAY_OF_MONTH);
		Button query = (Button) findViewById(R.id.seach);
		query.setOnClickListener(onClickListener);
		aae030 = (EditText) findViewById(R.id.aae030);
		aae031 = (EditText) findViewById(R.id.aae031);
		// 设置开始日期为当前日期的前一个月
		Calendar ca = Calendar.getInstance();
		Date now = ca.getTime();
		// Subtracting one month clamps the day when the previous month is shorter, for example a
		// 31st becomes that month's last day.
		ca.add(Calendar.MONTH, -1);
		Date lastMonth = ca.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		aae030.setText(sdf.format(lastMonth));
		aae031.setText(sdf.format(now));
		// Turning off focus stops the keyboard from editing the dates, so a tap reaches the click
		// listener and opens the date picker instead.
		aae030.setFocusable(false);
		aae031.setFocusable(false);
		aae030.setOnClickListener(onClickListener);
		aae031.setOnClickListener(onClickListener);
	}

	@Override
	protected void onClickEvent(View v) {
		// A new picker helper is made on every click, including search clicks that never use it.
		DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(Ylbx_Pay_Activity.this, null);
		switch (v.getId()) {
		case R.id.aae030:
			dateTimePicKDialog.dateTimePicKDialog(aae030);
			break;
		case R.id.aae031:
			dateTimePicKDialog.dateTimePicKDialog(aae031);
			break;
		case R.id.seach:
			String aae030Str = aae030.getText().toString();
			String aae031Str = aae031.getText().toString();
			// Only empty text is rejected. The order of the two dates is not checked before
			// sending.
			if(aae030Str.equals("")||aae031Str.equals("")){
				showToast("开始期号或结束期号不能为空");
				break;
			}
			
			SharedPreferences read = getSharedPreferences("lock", Context.MODE_PRIVATE);
			// "x" is sent as busipass unless the stored areano is "5301", in which case the saved
			// yibaoPWD, or "" if none is saved, is used.
			String yibaoPWD = "x";

			if(read.getString("areano", "").equals("5301")){
				yibaoPWD = read.getString("yibaoPWD", "");
			}
			map.put("busipass", yibaoPWD); 
			map.put("aka130", aKA130);
			// Dashes are stripped, so the yyyy-MM-dd text is sent as eight digits in yyyyMMdd
			// form.
			map.put("aae030", aae030Str.replaceAll("-", ""));
			map.put("aae031", aae031Str.replaceAll("-", ""));
			map.put("pageno", "1");
			showProgressIndicator(TAG,"数据加载中...");
			// The request runs one second later through delayRunAction. The progress indicator
			// stays up until sendRequest1 dismisses it.
			startDelayLanuch(1000,"getData");
			break;

		default:
			break;
		}
	}

	@Override
	protected void delayRunAction(String tag) {
		// The tag is ignored, so every delayed launch sends the map last filled by the search
		// click.
		sendRequest1(map);

	}

	/**
	 * Ends both header and footer loading states and stamps the header with a time string built
	 * from the pattern HH:mm:ss.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}

	@Override
	public void onRefresh() {
			onLoad();
	}

	@Override
	public void onLoadMore() {
		onLoad();
	}
	
	/**
	 * Builds the packet header from fixed values plus the usertoken, secretkeyid and userid saved
	 * in the "lock" preferences, with "" for any that are missing. It then sends the request and
	 * waits for the response on the calling thread.
	 */
	public void sendRequest1(HashMap<String, String> bodymap) {
		JSONObject jsonObject = null;
		HttpPacketsObject packetsObject = new HttpPacketsObject();
		JSONObject psppilot = null;
		JSONObject pspbody = null;
		SharedPreferences read = getSharedPreferences("lock", Context.MODE_PRIVATE);
		
		packetsObject.setSrcsysauthtype("1");
		packetsObject.setSrcsystoken("SRC_SYS_TOKEN_PLACEHOLDER");
		packetsObject.setUserauthtype("1");
		String userToken = read.getString("usertoken", "");
		packetsObject.setUsertoken(userToken);
		packetsObject.setBatchno("x");
		packetsObject.setSrcmsgid("x");
		packetsObject.setDesmsgid("x");
		String secretkeyid = read.getString("secretkeyid", "");
		packetsObject.setSecretkeyid(secretkeyid);
		String userid = read.getString("userid", "");
		packetsObject.setUserid(userid);
		// 参数
		packetsObject.setServiceid("8005030003");
		packetsObject.setEncryptkeymode("2");
		packetsObject.setBodyencryptedflag("1");
		packetsObject.setHeaderencryptedflag("1");
		
		// A null result means no usable response. That path shows the load-failure toast.
		JSONObject returnJson = HttpRequestService.sendHttpRequest(Ylbx_Pay_Activity.this, packetsObject , bodymap);

		//解析服务器返回的jsonObject
		try {
			// getJSONObject throws JSONException when pspenv, psppilot or pspbody is absent, so a
			// response missing any of them ends in the catch block below.
			if (returnJson!=null) {
				jsonObject= returnJson.getJSONObject("pspenv");
				if(jsonObject != null){
					psppilot = jsonObject.getJSONObject("psppilot");
					pspbody = jsonObject.getJSONObject("pspbody");
				
				String statuscode ="";
				if(psppilot.get("statuscode")==null){
					statuscode = "";
				}else{
					statuscode = psppilot.get("statuscode").toString();
				}
			
					//解析加密部分
					listmap = HttpRequestService.decryptBodyData(Ylbx_Pay_Activity.this, psppilot, pspbody);
					//判断请求结果是否成功
					if("900000".equals(statuscode)){
						if (listmap.size() > 0) {
							// init builds a new adapter on the new listmap, because the old
							// adapter still points at the list it was built with.
							init();
							int rowNumber = listmap.size();
							oldPageNum = onLoadMoreNum;
							// Ten or more rows advances onLoadMoreNum. For example, ten rows move
							// it from 1 to 2 with oldPageNum keeping 1, while nine rows leave it
							// unchanged.
							if (rowNumber >= 10) {
								onLoadMoreNum++;
							}
							adapter.notifyDataSetChanged();
						}else{
								showToast("没有数据！");
						}
						dismissProgressIndicator(TAG);
					}else{
						dismissProgressIndicator(TAG);
						String message = "";
						if(psppilot.optString("statusmessage")==null){
							message = "";
						}else{
							message = psppilot.optString("statusmessage");
						}
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
						// For status 900400, the toast is followed by opening BindingActivity with
						// btnType set to bind_medical_btn. Every other status calls pop() after
						// the toast.
						if("900400".equals(statuscode)){
							Bundle bundle = new Bundle();	
							bundle.putInt("btnType", R.id.bind_medical_btn);						
							SimpleActivityLaunchManager.getInstance().lanunch(BindingActivity.class, bundle);
						}else{
							pop();
						}
						
					}
				}
			} else {
				dismissProgressIndicator(TAG);
				showToast("数据加载失败！");
			}
		} catch (Exception e) {
			// Parsing errors are printed, the progress indicator is closed and a message is shown.
			e.printStackTrace();
			// The indicator is closed here as well, so a parsing failure does not leave it on
			// screen.
			dismissProgressIndicator(TAG);
			showToast("数据加载失败！");
		}
	}
	
	/**
	 * Holds the eleven value fields and the eight optional sections of one card, filled in
	 * getView.
	 */
	class ViewHolder{
		TextView jg_text;
		TextView yllb_text;
		TextView ylze_text;
		TextView zhzf_text;
		TextView qfx_text;
		TextView tczf_text;
		TextView dbzf_text;
		TextView gwy_text;
		TextView zxbz_text;
		TextView qtbz_text;
		TextView seeDate_text;
		
		RelativeLayout grxxinfo_srje_rel;
		RelativeLayout grxxinfo_zcjez_rel;
		RelativeLayout grxxinfo_dbtc_rel;
		RelativeLayout grxxinfo_sex;
		RelativeLayout grxxinfo_sr;
		RelativeLayout grxxinfo_gwy;
		RelativeLayout grxxinfo_zxbz;
		RelativeLayout grxxinfo_qtbz;
	}
	
}
