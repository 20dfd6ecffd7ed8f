/*
 * Shows a masked ID number and a masked bac001_sy value from the "lock" preferences, and opens the
 * personal-information and payment-detail screens. QueryBac001 can instead fetch bac001 from the
 * backend with service "9004040033", store it in Constant.userInfMap and show it unmasked.
 */
package com.neusoft.hrssapp.mine.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mine.ylbx.MineActivitySybxGrjxxx;
import com.neusoft.hrssapp.mine.ylbx.MineActivitySybxGrxx;
import com.neusoft.hrssapp.util.Constant;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 失业保险
 *
 */
public class MineActivitySybx extends BaseActivity {

	private TextView tv_name;
	private TextView tv_sfz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_sybx);
		this.createTitle("失业保险");
		
		// Despite its name, tv_name displays the masked bac001_sy value, while tv_sfz holds the
		// masked ID number.
		tv_name = (TextView) findViewById(R.id.yue);
		tv_sfz = (TextView) findViewById(R.id.Main_shenfz);
		//取出登录过程中保存在手机里的数据
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		String aac002 = read.getString("aac002", "");
		String show_aac002;
		if("".equals(aac002)){
			show_aac002 = aac002;
		}else{
			// The first six characters, eight stars, then everything from index 14, so a non-empty
			// value needs at least 14 characters or substring throws.
			show_aac002 = aac002.substring(0, 6) + "********" + aac002.substring(14);
		}
		tv_sfz.setText(show_aac002);
		String bac001_sy = read.getString("bac001_sy", "");
		String show_bac001;
		if("".equals(bac001_sy)){
			show_bac001 = bac001_sy;
		}else{
			// Characters 6–11 are replaced by six stars, as on Bing_unemploy_queryActivity. A
			// non-empty value needs at least 12 characters.
			show_bac001 = bac001_sy.substring(0, 6) + "******" + bac001_sy.substring(12);
		}
		tv_name.setText(show_bac001);
	}
	/**
	 * One packet object is kept for the activity. QueryBac001 sets its fields again on each call
	 * before sending.
	 */
	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();

	/**
	 * Sends the request with an unencrypted body flag and no body map, then decrypts the reply
	 * into a list of rows. On status "900000" it takes bac001 from the first row.
	 */
	private void QueryBac001() {
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		
		// 用户ID
		String userid = read.getString("userid", "");
		httpPacketsObject.setUserid(userid);
		// 服务ID
		httpPacketsObject.setServiceid("9004040033");
		// 加密类型
		httpPacketsObject.setEncryptkeymode("2");
		// 报文体加密标志
		httpPacketsObject.setBodyencryptedflag("0");
		// 报文头加密标志
		httpPacketsObject.setHeaderencryptedflag("1");
		// 源系统认证类型
		httpPacketsObject.setSrcsysauthtype("1");
		// 源系统令牌
		httpPacketsObject.setSrcsystoken("1233333321");
		// 用户认证类型
		httpPacketsObject.setUserauthtype("1");
		// 获取密钥版本号 
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject.setSecretkeyid(secretkeyid);
		//token
		String token = read.getString("usertoken", "");
		httpPacketsObject.setUsertoken(token);
		// 批次号
		httpPacketsObject.setBatchno("x");
		// 源系统消息流水号
		httpPacketsObject.setSrcmsgid("x");
		// 目标系统消息流水号
		httpPacketsObject.setDesmsgid("x");
		// 手机请求业务
		JSONObject returnJson = HttpRequestService.sendHttpRequest(
				MineActivitySybx.this, httpPacketsObject, null);

		try{
			if (returnJson == null){
				return;
			}
			JSONObject packetsJson = returnJson.getJSONObject("pspenv");
			if (packetsJson == null){
				return;
			}
			JSONObject psppilotJson = packetsJson.getJSONObject("psppilot");
			JSONObject pspbodyJson = packetsJson.getJSONObject("pspbody");
			String statuscode;
			if (psppilotJson.get("statuscode") == null){
				statuscode = "";
			}else{
				statuscode = psppilotJson.get("statuscode").toString();
			}
			// Decryption runs before the status check, so it also runs on failed replies. Any
			// exception here or in the JSON lookups ends in the catch, which only prints the
			// trace.
			ArrayList<HashMap<String, Object>> alist = HttpRequestService.decryptBodyData(
					MineActivitySybx.this, psppilotJson, pspbodyJson);
			
			
			if ("900000".equals(statuscode)) {
				if(alist.size() > 0){
					HashMap<String, Object> map  =  alist.get(0);
					String bac001 = null;
					if(map.get("bac001") == null){
						bac001 = "";
					}else{
						bac001 = map.get("bac001").toString();
					}
					// The unmasked value is put into the shared Constant.userInfMap and also
					// replaces the masked text set in onCreate. A missing field becomes "".
					Constant.userInfMap.put("bac001", bac001);
					tv_name.setText(bac001);
				}
			} else {
				String statusmessage;
				// org.json's optString returns "" for an absent key rather than null, so a reply
				// without a message opens an empty message box.
				if(psppilotJson.optString("statusmessage") == null){
					statusmessage = "";
				}else{
					statusmessage = psppilotJson.optString("statusmessage") ;
				}
				this.showMessageBox(false,statusmessage);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 跳转失业保险个人信息
	 */
	public void sybxgrxx(View v){
		SimpleActivityLaunchManager.getInstance().lanunch(
				MineActivitySybxGrxx.class, null);
	}
	
	/**
	 * 跳转失业保险个人缴费明细
	 */
	public void sybxjfmx(View v){
		SimpleActivityLaunchManager.getInstance().lanunch(MineActivitySybxGrjxxx.class,
				null);
	}
}
