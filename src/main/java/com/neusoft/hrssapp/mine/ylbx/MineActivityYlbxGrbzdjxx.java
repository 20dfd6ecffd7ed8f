/*
 * Lists the person's medical-insurance disease registrations, fetched once when the screen opens.
 * onCreate reuses the payment-record layout, and initController hides its line2 row and turns off
 * pulling on the list. onCreate then shows the indicator and schedules "getData" after one second,
 * which delayRunAction turns into sendHttpRequest. The request carries a busipass value from
 * preferences for one area code and a placeholder for all others. Rows pass through
 * getAkc300Value, which swaps the akc300 code for a label, before they are bound to the list.
 */
package com.neusoft.hrssapp.mine.ylbx;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.setting.BindingActivity;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 医疗保险
 * 病种登记信息
 *
 */
public class MineActivityYlbxGrbzdjxx extends BaseActivity implements XListView.IXListViewListener {
	private XListView returnXlist;
	private LinearLayout linearLay;
	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
	String starttime = "";
	String endtime = "";
	private int year;
	private int mon;
	private int day;
	private Button btn_search;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_ylbx_grjfxx);
		this.createTitle("医疗保险病种登记信息");
		initController();
		showProgressIndicator(TAG, "数据加载中...");
		startDelayLanuch(1000, "getData");
	}

	@Override
	protected void delayRunAction(String tagString) {
		sendHttpRequest();
	}
	
	private void initController(){
		this.linearLay = (LinearLayout)findViewById(R.id.line2);
		// Hides the line2 row of the reused layout; this screen loads without any input from the
		// user.
		this.linearLay.setVisibility(View.GONE);
		this.returnXlist = (XListView) this.findViewById(R.id.return_list);
		this.returnXlist.setPullRefreshEnable(false);
		this.returnXlist.setPullLoadEnable(false);
	}
	
	
	public void sendHttpRequest(){
		SharedPreferences read = this.getSharedPreferences("lock", MODE_PRIVATE);
		this.httpPacketsObject.setSrcsysauthtype("1");
		this.httpPacketsObject.setSrcsystoken("1233333321");
		this.httpPacketsObject.setUserauthtype("1");
		String token = read.getString("usertoken", "");
		this.httpPacketsObject.setUsertoken(token);
		this.httpPacketsObject.setBatchno("x");
		this.httpPacketsObject.setSrcmsgid("x");
		this.httpPacketsObject.setDesmsgid("x");
		String secretkeyid = read.getString("secretkeyid", "");
		this.httpPacketsObject.setSecretkeyid(secretkeyid);
		String userId = read.getString("userid", "");
		this.httpPacketsObject.setUserid(userId);
		this.httpPacketsObject.setServiceid("8005030004");
		this.httpPacketsObject.setEncryptkeymode("2");
		this.httpPacketsObject.setBodyencryptedflag("1");
		this.httpPacketsObject.setHeaderencryptedflag("1");
		HashMap<String ,String> input = new HashMap<String ,String>();
		// Defaults to the placeholder "x"; only a stored areano of "5301" replaces it with the
		// stored yibaoPWD, which is empty if that key is missing.
		String yibaoPWD = "x";
		 String areano = read.getString("areano", "");
		 if(areano.equals("5301")){
		 yibaoPWD = read.getString("yibaoPWD", "");}
		input.put("busipass",yibaoPWD);
		JSONObject json = HttpRequestService.sendHttpRequest(this, this.httpPacketsObject, input);
		
		if(json != null){
	    	try{
	    		// org.json getters throw when pspenv, psppilot, pspbody or statuscode is missing,
	    		// which leads to the catch block and its failure message box.
	    		JSONObject packetsJson = json.getJSONObject("pspenv");    		
	    		if(null != packetsJson){				
	    			JSONObject pilotJson = packetsJson.getJSONObject("psppilot");    			
	    			JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
	    			String  statuscode = pilotJson.get("statuscode") == null? "":pilotJson.get("statuscode").toString();
	    			ArrayList<HashMap<String, Object>> returnData = HttpRequestService.decryptBodyData(this, pilotJson,bodyJsonObject);//数据信息
	    			if("900000".equals(statuscode)){
	    				if(returnData.size() > 0){
	    					// getAkc300Value rewrites akc300 in the returned maps before binding;
	    					// the keys map by position to ssq, start, end, jfjs and grsj.
	    					SimpleAdapter adapter = new SimpleAdapter(this, getAkc300Value(returnData), R.layout.lv_grbzdjxx_view, 
	    							new String[]{"bka004","aae031","bka003","akc300","bkc054"},
	    							new int[]{R.id.ssq,R.id.start,R.id.end,R.id.jfjs,R.id.grsj});
	    					returnXlist.setAdapter(adapter);
	    				}else{
	    					// An empty successful result shows a message box and leaves any
	    					// earlier adapter in place.
	    					showMessageBox(false,"当前无病种登记信息！");
	    				}
						// Reached after either branch of the success case, so the indicator closes
						// whether or not rows came back.
						dismissProgressIndicator(this.TAG);
	    			}else{
	    				dismissProgressIndicator(this.TAG);
	    				String message = ((pilotJson.optString("statusmessage") == null) ? "" : pilotJson.optString("statusmessage"));
	    				Toast.makeText(MineActivityYlbxGrbzdjxx.this, message, 1).show();
	    				// Status 900400 opens BindingActivity with the medical bind button id
	    				// under "btnType"; any other failing status closes the screen through
	    				// pop().
	    				if("900400".equals(statuscode)){
		    				Bundle bund=new Bundle();
							bund.putInt("btnType", R.id.bind_medical_btn);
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
				// Failures here use a message box instead of the toasts the unemployment screens
				// use.
				showMessageBox(false,"数据加载失败！");
			}
		} else {
			dismissProgressIndicator(this.TAG);
		}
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
	
	/**
	 * Changes each map in place and returns the same list: an akc300 of "1" becomes 城镇职工, and any
	 * other value, including a missing or null one, becomes 城乡居民. A null list throws on iteration.
	 */
	public ArrayList<HashMap<String, Object>> getAkc300Value(ArrayList<HashMap<String, Object>> data){
		for (HashMap<String, Object> hashMap : data) {
			String akc300 = (hashMap.get("akc300")==null) ?"" :hashMap.get("akc300").toString();
			if(akc300.equals("1")){
				hashMap.put("akc300", "城镇职工");
			}else{
				hashMap.put("akc300", "城乡居民");
			}
		}
		return data;
	}
	
}
