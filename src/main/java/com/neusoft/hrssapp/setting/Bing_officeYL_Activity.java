/*
 * Binds or unbinds a user's institution pension number. The mode depends on whether the launching
 * intent's "parameterBundle" carries a "mapinfo" map. init sets the screen to bind or unbind mode,
 * and the button text it sets later decides which request a click sends. Both modes first load the
 * area list with service 9004040091, 500 ms after the delayed launch. delayRunAction maps the tags
 * getarea, bingjgyl and relievebingjgyl to service ids. sendRequest builds the body and handles
 * the reply, writing or clearing the binding keys in the "lock" preferences before calling pop.
 */
package com.neusoft.hrssapp.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.entry.TypeArea;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.hrssapp.util.Util;

import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Bing_officeYL_Activity extends BaseActivity{
	private EditText b_yl_num;
	private Spinner areano;
	private TextView areanotext;
	private TextView tips;
	private Button bt_bing;
	/**
	 * Sent as the only body field of the area list query.
	 */
	private String aae140="120";
	/**
	 * Spinner entries, filled only from the area list response.
	 */
	private ArrayList<TypeArea> spinnerlist=new ArrayList<TypeArea>();
	private ArrayAdapter<TypeArea> adapter=null;
	/**
	 * Area code of the existing binding; stays "" in bind mode, and an unbind click is refused
	 * while it is empty.
	 */
	private String fromareano="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bing_office_yl_);
		init();
	}
	
	private void init(){
		Bundle bundle = getIntent().getBundleExtra("parameterBundle");
		b_yl_num = (EditText)findViewById(R.id.b_yl_num);
		areano = (Spinner) findViewById(R.id.areano);
		areanotext = (TextView) findViewById(R.id.areanotext);
		bt_bing = (Button) findViewById(R.id.bt_bing);
		bt_bing.setOnClickListener(onClickListener);
		tips = (TextView) findViewById(R.id.tips);
		adapter = new ArrayAdapter<TypeArea>(this, android.R.layout.simple_spinner_dropdown_item,spinnerlist);
		areano.setAdapter(adapter);
		HashMap<String,Object> map=null;
		if(bundle!=null) 
			map = (HashMap<String,Object>)bundle.getSerializable("mapinfo");
		if(map!=null){
			b_yl_num.setText(Util.mapValueToStr(map,"bac001"));
			// The area code is shown first and replaced by the area name once the area list
			// arrives.
			areanotext.setText(Util.mapValueToStr(map,"areano"));
			fromareano = Util.mapValueToStr(map,"areano");
			areanotext.setVisibility(View.VISIBLE);
			areano.setVisibility(View.GONE);
			tips.setVisibility(View.GONE);
			// In unbind mode the number cannot be edited, so the request sends the number that
			// came in the map.
			b_yl_num.setFocusable(false);
			createTitle("养老保险绑定查询");
			bt_bing.setText("解绑");
		}else{
			areanotext.setVisibility(View.GONE);
			areano.setVisibility(View.VISIBLE);
			tips.setVisibility(View.VISIBLE);
			b_yl_num.setFocusable(true);
			createTitle("绑定信息");
			bt_bing.setText("绑定");
		}  
		// This indicator is dismissed by sendRequest, either in its null-response branch or in its
		// finally block.
		showProgressIndicator(TAG,"数据加载中...");
		startDelayLanuch(500, "getarea");
	}
	
	protected void onClickEvent(View v){
		switch(v.getId()){
			case R.id.bt_bing:
				// The mode is read back from the button text, so these literals must match the
				// texts set in init.
				if(bt_bing.getText().toString().equals("绑定")){
					if(b_yl_num.getText().toString().equals("")){
						showToast("请填入机关养老编号");
					}else if(areano.getSelectedItem()!=null){
						if(((TypeArea)areano.getSelectedItem()).getAreano().equals("")){
							showToast("系统错误，请返回重试");
							return;
						}
						showProgressIndicator(TAG,"数据加载中...");
						startDelayLanuch(1000, "bingjgyl");
					}else{
						showToast("系统错误，请返回重试");
					}
				}else if(bt_bing.getText().toString().equals("解绑")){
					if(b_yl_num.getText().toString().equals("")){
						showToast("系统错误，请返回重试！");
						return;
					}
					if(fromareano.equals("")){
						showToast("系统错误，请返回重试！");
						return;
					}
					showProgressIndicator(TAG,"数据加载中...");
					startDelayLanuch(1000, "relievebingjgyl");
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void delayRunAction(String tag) {
		if(tag.equals("getarea")){
			sendRequest("9004040091");
		}else if(tag.equals("bingjgyl")){
			sendRequest("9004040041");
		}else if(tag.equals("relievebingjgyl")){
			sendRequest("9004040042");
		}
	}
	
	/**
	 * Builds the header from the "lock" preferences, with missing values sent as "". It then fills
	 * the body for the given service id, sends the request, and handles the reply within the same
	 * call.
	 */
	public void sendRequest(String serviceid){
		HttpPacketsObject packetsObject=new HttpPacketsObject();
		packetsObject.setSrcsysauthtype("1");
		packetsObject.setSrcsystoken("SRC_SYS_TOKEN_PLACEHOLDER");
		packetsObject.setUserauthtype("1");
		
		SharedPreferences read = getSharedPreferences("lock",MODE_PRIVATE);
		String usertoken = read.getString("usertoken", "");
		packetsObject.setUsertoken(usertoken);
		packetsObject.setBatchno("x");
		packetsObject.setSrcmsgid("x");
		
		packetsObject.setDesmsgid("x");

		String secretkeyid = read.getString("secretkeyid", "");
		packetsObject.setSecretkeyid(secretkeyid);
		String userid = read.getString("userid", "");
		packetsObject.setUserid(userid);
		packetsObject.setServiceid(serviceid);
		
		packetsObject.setEncryptkeymode("2");
		packetsObject.setBodyencryptedflag("1");
		packetsObject.setHeaderencryptedflag("1");
		
		//加载参数
		HashMap<String,String> bodymap = new HashMap<String,String>();
		if(serviceid.equals("9004040091")){
			// Only the area list query is sent with an unencrypted body.
			packetsObject.setBodyencryptedflag("0");
			bodymap.put("aae140", aae140);
		}else if(serviceid.equals("9004040041")){
			// Relies on a selected spinner item; onClickEvent checks for one before scheduling
			// this request.
			bodymap.put("areano", ((TypeArea)areano.getSelectedItem()).getAreano());
			bodymap.put("bac001", b_yl_num.getText().toString());
		}else if(serviceid.equals("9004040042")){
			bodymap.put("areano", fromareano);
			bodymap.put("bac001", b_yl_num.getText().toString());
		}
		
		//发送请求并获取响应的JSONObject
		JSONObject returnJson = HttpRequestService.sendHttpRequest(this, packetsObject, bodymap);
		if(returnJson == null){
			dismissProgressIndicator(TAG);
		}else{
			try{
				JSONObject packetsJson = returnJson.getJSONObject("pspenv");
				if(packetsJson == null){
					return;
				}
				JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
				JSONObject bodyJson = packetsJson.getJSONObject("pspbody");
				
				String statuscode = "";
				if(pilotJson.get("statuscode") == null){
					statuscode = "";
				}else{
					statuscode = pilotJson.get("statuscode").toString();
				}
				String msg ="";
				// optString never returns null, so msg is the status message or "".
				if(pilotJson.optString("statusmessage") == null){
					msg ="";
				}else{
					msg = pilotJson.optString("statusmessage");
				}
				
				if("900000".equals(statuscode)){
					ArrayList<HashMap<String,Object>> dataList=
							HttpRequestService.decryptBodyData(this, pilotJson, bodyJson);
					if(serviceid.equals("9004040091")){			//获取地区列表
						for(int i=0;i<dataList.size();i++){
							HashMap<String,Object> map = dataList.get(i);
							String areano = Util.mapValueToStr(map,"areano");
							String areaname = Util.mapValueToStr(map,"areaname");
							// Entries without a code or a name are skipped, so every spinner item
							// added here has a non-empty code.
							if(areano.equals("") || areaname.equals("")) continue;
							TypeArea type=new TypeArea(areano,areaname);
							spinnerlist.add(type);
							// Example: an areanotext holding "X" becomes that entry's area name
							// when an entry with areano "X" arrives.
							if(areano.equals(areanotext.getText().toString()))
								areanotext.setText(areaname);
						}
						adapter.notifyDataSetChanged();
					}else if(serviceid.equals("9004040041")){	//绑定机关养老信息
						// Bind success stores the area code and number under the _jgyl keys and
						// sets bindState4 to "4"; unbind success below sets all three keys to "".
						SharedPreferences.Editor editor=read.edit();
						editor.putString("areano_jgyl", bodymap.get("areano").toString());
						editor.putString("bindState4", "4");
						editor.putString("bac001_jgyl", b_yl_num.getText().toString());
						editor.commit();
						showToast("绑定成功");
						pop();
					}else if(serviceid.equals("9004040042")){	//解除绑定机关养老信息
						SharedPreferences.Editor editor=read.edit();
						editor.putString("areano_jgyl", "");
						editor.putString("bindState4", "");
						editor.putString("bac001_jgyl", "");
						editor.commit();
						showToast("解绑成功");
						pop();
					}
				}else{
					showMessageBox(false, msg);
				}
			}catch(Exception e){
				e.printStackTrace();
				showToast("系统错误，请返回重试");
			}finally{
				dismissProgressIndicator(TAG);
			}	
		}
	}
}
