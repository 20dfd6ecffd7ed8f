/*
 * Shows the stored name and a masked bac001_yl value from the "lock" preferences, and opens
 * several medical insurance query screens. The stored akc300 value decides the layout: "2" hides
 * the payment section and is the only value that allows the last query. Any other value shows the
 * section and answers that query with a message. QueryBac001 can fetch bac001 from the backend
 * with service "9004040003" and show it unmasked.
 */
package com.neusoft.hrssapp.mine.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mine.ylbx.MineActivityYlbxGrbzdjxx;
import com.neusoft.hrssapp.mine.ylbx.MineActivityYlbxGrjxxx;
import com.neusoft.hrssapp.mine.ylbx.MineActivityYlbxGrxx;
import com.neusoft.hrssapp.mine.ylbx.MineActivityYlbxGrzhzf;
import com.neusoft.hrssapp.mine.ylbx.MineActivityYlbxJmyljgxd;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 医疗保险
 *
 */
public class MineActivityYlbx extends BaseActivity {

	private TextView tv_name;
	private TextView tv_sfz;
	private RelativeLayout layout_jf;
	/**
	 * Read once in onCreate with "" as the default, so the later equals checks are never run on
	 * null.
	 */
	private String rq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_ylbx);
		this.createTitle("医疗保险");
		
		layout_jf = (RelativeLayout) findViewById(R.id.RelativeLayout05);
		tv_name = (TextView) findViewById(R.id.name);
		tv_sfz = (TextView) findViewById(R.id.Main_shenfz);
		//取出登录过程中保存在手机里的数据
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		rq = read.getString("akc300", "");
		tv_name.setText(read.getString("aac003", ""));
		//根据人群决定是否显示缴费信息
		if(rq.equals("2")){
			layout_jf.setVisibility(View.GONE);
		}else{
			layout_jf.setVisibility(View.VISIBLE);
		}
		String bac001_yl = read.getString("bac001_yl", "");
		String show_bac001;
		if("".equals(bac001_yl)){
			show_bac001 = bac001_yl;
		}else{
			// Keeps three characters, inserts four stars and resumes at index 7, so "1234567890"
			// shows as "123****890". A non-empty value shorter than 7 characters throws here.
			show_bac001 = bac001_yl.substring(0, 3) + "****" + bac001_yl.substring(7);
		}		
		tv_sfz.setText(show_bac001);
	}

	/**
	 * 跳转医疗保险个人信息
	 */
	public void ybgrxxrz(View V){
		SimpleActivityLaunchManager.getInstance().lanunch(
				MineActivityYlbxGrxx.class, null);
	}
	
	/**
	 * 跳转医疗保险个人缴费明细
	 */
	public void ybgrjfmx(View V){
		SimpleActivityLaunchManager.getInstance().lanunch(MineActivityYlbxGrjxxx.class,
				null);
	}
	
	/**
	 * 跳转医疗保险个人账户支付明细查询
	 */
	public void ybgrzhzfmx(View V){
		SimpleActivityLaunchManager.getInstance().lanunch(MineActivityYlbxGrzhzf.class,
				null);
	}
	
	
	/**
	 * 跳转医疗保险个人补助登记信息查询
	 */
	public void ybgrbzdjxxcx(View V){
		SimpleActivityLaunchManager.getInstance().lanunch(MineActivityYlbxGrbzdjxx.class,
				null);
	}
	
	/**
	 * 跳转居民医疗保险相关信息查询
	 */
	public void jmyljgmzxdxxcx(View V){
		//判断该人群是否是居民医保，若是就跳转到相关界面，若不是，就提示不能查询相关信息
		if(rq.equals("2")){
			SimpleActivityLaunchManager.getInstance().lanunch(MineActivityYlbxJmyljgxd.class,
					null);
		}else{
			this.showMessageBox(false, "您所绑定的医疗保险类别不是居民医保，无法查询相关信息哦!");			
		}
		
	}
	
	/**
	 * Shared by QueryBac001 across calls; each call sets its fields again before sending.
	 */
	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();

	/**
	 * Sends the request with an unencrypted body flag and no body map, then decrypts the reply
	 * into rows. On status "900000" it takes bac001 from the first row.
	 */
	private void QueryBac001() {
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		
		// 用户ID
		String userid = read.getString("userid", "");
		httpPacketsObject.setUserid(userid);
		// 服务ID
		httpPacketsObject.setServiceid("9004040003");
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
				MineActivityYlbx.this, httpPacketsObject, null);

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
			// Decryption happens before the status check. An exception here or in the JSON
			// lookups, including getJSONObject on a missing key, is only printed.
			ArrayList<HashMap<String, Object>> alist = HttpRequestService.decryptBodyData(
					MineActivityYlbx.this, psppilotJson, pspbodyJson);
			
			
			if ("900000".equals(statuscode)) {
				if(alist.size() > 0){
					HashMap<String, Object> map  =  alist.get(0);
					String bac001 = null;
					if(map.get("bac001") == null){
						bac001 = "";
					}else{
						bac001 = map.get("bac001").toString();
					}
					// Shows the unmasked value, replacing the masked bac001_yl text set in
					// onCreate. A missing field shows as empty.
					tv_sfz.setText(bac001);
				}
			} else {
				String statusmessage;
				// optString returns "" for an absent key, so a reply without a message shows an
				// empty message box.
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
}
