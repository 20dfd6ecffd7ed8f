/*
 * Shows a person's unemployment-insurance payment records for a month range the user picks.
 * initController wires two read-only month fields that open date pickers and prefills both with
 * last month. It also makes the search button show a progress indicator and schedule a delayed
 * "getData" action. delayRunAction then reads the session values from the "lock" preferences,
 * fills the shared packet header and posts the range with its dashes removed. It binds the
 * decrypted rows to the list, or shows the status message and either opens BindingActivity or
 * closes the screen.
 */
package com.neusoft.hrssapp.mine.ylbx;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.setting.BindingActivity;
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
 * 失业保险-个人缴费信息
 */
@SuppressLint("SimpleDateFormat")
public class MineActivitySybxGrjxxx extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Result list; each successful search with rows replaces its adapter, and a search with no
	 * rows clears it.
	 */
	private XListView returnXlist;
	/**
	 * Request header object reused for every search; each call overwrites all the fields it sets
	 * before sending.
	 */
	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
	private EditText startTime;
	private EditText endTime;
	private Button btn_search;
	/**
	 * Default range text; initController sets both to last month in yyyy-MM form.
	 */
	String starttime = "";
	String endtime = "";
	/**
	 * Year and one-based month from the current date, set at the end of initController; the
	 * pickers read them only when clicked, so they are set by then.
	 */
	private int year;
	private int mon;
	private int day;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_ylbx_grjfxx);
		this.createTitle("失业保险缴费信息");
		initController();
	}
	
	@Override
	protected void delayRunAction(String tagString) {
		SharedPreferences read = this.getSharedPreferences("lock", MODE_PRIVATE);
	    String Start = this.startTime.getText().toString();
	    String end = this.endTime.getText().toString();

	    // Strips the dashes, so a field of the form yyyy-MM is sent as yyyyMM.
	    String start_time = Start.replaceAll("-", "");
	    String end_time = end.replaceAll("-", "");

	    this.httpPacketsObject.setSrcsysauthtype("1");
		this.httpPacketsObject.setSrcsystoken("1233333321");
		this.httpPacketsObject.setUserauthtype("1");
		// Missing preference keys fall back to an empty string, so a session without stored values
		// still sends a request, with an empty token, key id and user id.
		String token = read.getString("usertoken", "");
		this.httpPacketsObject.setUsertoken(token);
		this.httpPacketsObject.setBatchno("x");
		this.httpPacketsObject.setSrcmsgid("x");
		this.httpPacketsObject.setDesmsgid("x");
		String secretkeyid = read.getString("secretkeyid", "");
		this.httpPacketsObject.setSecretkeyid(secretkeyid);
		String userid = read.getString("userid", "");
		this.httpPacketsObject.setUserid(userid);
		this.httpPacketsObject.setServiceid("8005020002");
		this.httpPacketsObject.setEncryptkeymode("2");
		this.httpPacketsObject.setBodyencryptedflag("1");
		this.httpPacketsObject.setHeaderencryptedflag("1");
		HashMap<String ,String> input=new HashMap<String ,String>();
		input.clear();
		input.put("aae030", start_time);
		input.put("aae031", end_time);
		// A null result skips all parsing; the else branch below only dismisses the indicator and
		// shows no message.
		JSONObject json=HttpRequestService.sendHttpRequest(this,this.httpPacketsObject,input);
		
		
		if(json != null){
			try{
	    		// org.json getters throw when pspenv, psppilot, pspbody or statuscode is absent,
	    		// which sends control to the catch block and its load-failure toast.
	    		JSONObject packetsJson = json.getJSONObject("pspenv");    		
	    		if(null != packetsJson){				
	    			JSONObject pilotJson = packetsJson.getJSONObject("psppilot");   
	    			JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
	    			String statuscode = pilotJson.get("statuscode") == null ? "":pilotJson.get("statuscode").toString();
	    			// Decryption runs before the status check, so an exception here also ends in
	    			// the catch block, even for an error status.
	    			ArrayList<HashMap<String, Object>> returnData = HttpRequestService.decryptBodyData(this, pilotJson, bodyJsonObject);//数据信息
	    			if("900000".equals(statuscode)){//请求接口成功
						
						int size = returnData.size();
						// An empty result clears the list and shows no message.
						if(size>0) {
							// SimpleAdapter pairs keys and view ids by position: aae002 fills ssq,
							// aac120 fills start, and so on up to aae114 in jfbz; ajc031 is bound
							// to both dwsj and dw.
							final SimpleAdapter adapter = new SimpleAdapter(this, returnData,R.layout.lv_sybx_grjfmx_view, 
									new String[]{"aae002","aac120","aac121","aac122","ajc020","ajc031","ajc031","aab004","aae114"},
									new int[]{R.id.ssq,R.id.start,R.id.end,R.id.jfjs,R.id.grsj, R.id.dwsj,R.id.dw,R.id.xzmc,R.id.jfbz});
							returnXlist.setAdapter(adapter);
						} else if (returnXlist.getAdapter() != null) {
							returnXlist.setAdapter(null);
						}
						
						dismissProgressIndicator(this.TAG);
	    			}else{
	    				// For any other status the indicator is dismissed first, then the server's
	    				// statusmessage is shown as a toast with duration 1, which is
	    				// Toast.LENGTH_LONG.
	    				dismissProgressIndicator(this.TAG);
	    				String message = ((pilotJson.optString("statusmessage") == null) ? "" : pilotJson.optString("statusmessage"));
	    				Toast.makeText(MineActivitySybxGrjxxx.this, message, 1).show();
	    				// Status 900400 opens BindingActivity with the unemployment bind button id
	    				// under "btnType"; every other failing status closes this screen through
	    				// pop().
	    				if("900400".equals(statuscode)){
		    				Bundle bund=new Bundle();
							bund.putInt("btnType", R.id.bind_unemploy_btn);
							SimpleActivityLaunchManager.getInstance().lanunch(BindingActivity.class, bund);
	    				}else{
	    					pop();
	    				}
	    			}
	    		}
			}
			catch(Exception e){
				e.printStackTrace();
				dismissProgressIndicator(this.TAG);
				Toast.makeText(MineActivitySybxGrjxxx.this, "数据加载失败", 1).show();
			}
		} else {
			dismissProgressIndicator(this.TAG);
		}
	}
	
	private void initController(){
		returnXlist = (XListView) this.findViewById(R.id.return_list);
		this.returnXlist.setPullRefreshEnable(false);
		this.returnXlist.setPullLoadEnable(false);
		this.startTime = ((EditText)findViewById(R.id.starttime));
	    // Not focusable, so a tap opens the picker instead of the keyboard, and the text changes
	    // only through a picked month.
	    this.startTime.setFocusable(false);
	    this.startTime.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View v)
	      {
	        new DatePickerDialog(MineActivitySybxGrjxxx.this, new DatePickerDialog.OnDateSetListener()
	        {
	          public void onDateSet(DatePicker view, int y, int m, int dayOfMonth)
	          {
	            // Pads the zero-based month: index 2 gives "03" and index 9 gives "10", so the
	            // field reads year, dash, two-digit month; the picked day is dropped.
	            String mMonthstr = "" + (m + 1);
	            if (m < 9) mMonthstr = "0" + (m + 1);
	            MineActivitySybxGrjxxx.this.startTime.setText("" + y + "-" + mMonthstr);
	          }
	        }
	        , MineActivitySybxGrjxxx.this.year, MineActivitySybxGrjxxx.this.mon, 0).show();
	      }
	    });
	    this.endTime = ((EditText)findViewById(R.id.endtime));
	    this.endTime.setFocusable(false);
	    this.endTime.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View v)
	      {
	        new DatePickerDialog(MineActivitySybxGrjxxx.this, new DatePickerDialog.OnDateSetListener()
	        {
	          public void onDateSet(DatePicker view, int y, int m, int dayOfMonth)
	          {
	            String mMonthstr = "" + (m + 1);
	            if (m < 9) mMonthstr = "0" + (m + 1);
	            MineActivitySybxGrjxxx.this.endTime.setText("" + y + "-" + mMonthstr);
	          }
	        }
	        , MineActivitySybxGrjxxx.this.year, MineActivitySybxGrjxxx.this.mon, 0).show();
	      }
	    });
	    this.btn_search = ((Button)findViewById(R.id.seachPress));
	    this.btn_search.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View v)
	      {
	    	// The indicator is shown before the 300 ms delayed action, so delayRunAction can
	    	// dismiss it on every outcome.
	    	MineActivitySybxGrjxxx.this.showProgressIndicator(TAG, "数据加载中...");
	        MineActivitySybxGrjxxx.this.startDelayLanuch(300, "getData");
	      }

	      private SharedPreferences getSharedPreferences(String name, Object mode)
	      {
	        return null;
	      }
	    });
		  Calendar ca = Calendar.getInstance();
		
		  // Field 2 is Calendar.MONTH; subtracting one month from January rolls back to December
		  // of the previous year.
		  ca.add(2, -1);
		  Date lastMonth = ca.getTime();

		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		  this.starttime = sdf.format(lastMonth);
		  this.endtime = sdf.format(lastMonth);

		  this.startTime.setText(this.starttime);
		  this.endTime.setText(this.endtime);

		  Calendar cal = Calendar.getInstance();
		  // Fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; MONTH is zero-based, so mon holds
		  // the one-based month.
		  this.year = cal.get(1);
		  this.mon = (cal.get(2) + 1);
		  this.day = cal.get(5);
	}
	/**
	 * Required by IXListViewListener; initController switches off both pull modes, and these
	 * callbacks do nothing.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}
}
