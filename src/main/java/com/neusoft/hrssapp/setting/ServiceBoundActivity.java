/*
 * Shows a menu of benefit bindings and sends each button to the matching binding or query screen.
 * The residence button opens BindingActivity straight away. Each of the other four stores its
 * query service ID, shows a progress indicator and, after 500 ms, sendRequest runs that query. A
 * successful reply with no rows opens a screen to create the binding; a reply with rows opens a
 * screen to view it. Failure statuses and parse errors are shown in a message box, and the
 * progress indicator is dismissed on every path except the success branch itself.
 */
package com.neusoft.hrssapp.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 服务绑定
 */
public class ServiceBoundActivity extends BaseActivity {
	/**
	 * Holds the service ID of the last button clicked; delayRunAction reads it when the delayed
	 * launch fires, so it must be set before startDelayLanuch.
	 */
	private String serviceid = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_bind);
        createTitle("服务绑定");
        initView();
    }
    
    /**
     * Stores the given ID in the inherited activityId field.
     */
    @Override
	public void setActivityId(String id) 
	{
		activityId = id;
	}
    @Override
	protected void delayRunAction(String tag) 
	{
		sendRequest(serviceid);
	}
    public void initView() {

        Button bind_medical_btn = (Button) findViewById(R.id.bind_medical_btn);
    	bind_medical_btn.setOnClickListener(onClickListener);
    	
    	Button bind_staff_btn = (Button) findViewById(R.id.bind_staff_btn);
    	bind_staff_btn.setOnClickListener(onClickListener);
    	
    	Button bind_resident_btn = (Button) findViewById(R.id.bind_resident_btn);
    	bind_resident_btn.setOnClickListener(onClickListener);
    	
    	Button bind_unemploy_btn = (Button) findViewById(R.id.bind_unemploy_btn);
    	bind_unemploy_btn.setOnClickListener(onClickListener);
    	
    	Button bind_office_btn = (Button) findViewById(R.id.bind_office_btn);
    	bind_office_btn.setOnClickListener(onClickListener);
    }

    /**
     * 点击事件
     */
	@Override
	protected void onClickEvent(View v) {
		// Only the residence case fills this bundle; the query cases build their own in
		// sendRequest.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.bind_medical_btn:
			// 医保绑定查询
			serviceid = "9004040003";
			showProgressIndicator(TAG,"数据加载中...");
			startDelayLanuch(500,"initGetData");
			break;
		case R.id.bind_staff_btn:
		{
			// 社保绑定查询
			serviceid = "9004040013";
			showProgressIndicator(TAG,"数据加载中...");
			startDelayLanuch(500,"initGetData");
		}
			break;
		case R.id.bind_resident_btn:
			// 居住证
			bundle.putInt("btnType", R.id.bind_resident_btn);
			SimpleActivityLaunchManager.getInstance().lanunch(BindingActivity.class, bundle);
			break;
		case R.id.bind_unemploy_btn:
		{
			// 失业金绑定查询
			serviceid = "9004040033";
			showProgressIndicator(TAG,"数据加载中...");
			startDelayLanuch(500,"initGetData");
		}
			break;
		case R.id.bind_office_btn:
			// 养老金绑定查询
			serviceid = "9004040043";
			showProgressIndicator(TAG,"数据加载中...");
			startDelayLanuch(500,"initGetData");
			break;
		default:
			break;
		}
	}
    
    /**
     * Sends the query with an empty body; the header is built the same way as in Phone_Activity,
     * from fixed values plus the token, key ID and user ID in the "lock" preferences.
     */
    public void sendRequest(String serviceid) {
		HttpPacketsObject packetsObject = new HttpPacketsObject();

		packetsObject.setSrcsysauthtype("1");
		packetsObject.setSrcsystoken("1233333321");
		packetsObject.setUserauthtype("1");
		final SharedPreferences.Editor editor = getSharedPreferences("lock",
				Context.MODE_PRIVATE).edit();

		SharedPreferences sive = getSharedPreferences("lock",
				Context.MODE_PRIVATE);
		String usertoken = sive.getString("usertoken", "");
		packetsObject.setUsertoken(usertoken);
		packetsObject.setBatchno("x");
		packetsObject.setSrcmsgid("x");
		packetsObject.setDesmsgid("x");
		String secretkeyid = sive.getString("secretkeyid", "");
		packetsObject.setSecretkeyid(secretkeyid);
		String userid = sive.getString("userid", "");
		packetsObject.setUserid(userid);
		packetsObject.setServiceid(serviceid);
		packetsObject.setEncryptkeymode("2");
		packetsObject.setBodyencryptedflag("1");
		packetsObject.setHeaderencryptedflag("1");

		HashMap<String, String> bodymap = new HashMap<String, String>();
		JSONObject returnJson = HttpRequestService.sendHttpRequest(this,
				packetsObject, bodymap);
		// A null reply only hides the progress indicator and shows no message.
		if (returnJson == null) {
			dismissProgressIndicator(TAG);
		} else {
			try {
				JSONObject packetsEntity = returnJson.getJSONObject("pspenv");
				if (packetsEntity == null) {
					// Returning inside the try still runs the finally block, so the indicator is
					// dismissed.
					return;
				}
				JSONObject packetsPilot = packetsEntity
						.getJSONObject("psppilot");
				JSONObject packetsHeader = packetsEntity
						.getJSONObject("pspheader");
				HttpRequestService.decryptHeaderData(this,
						packetsPilot, packetsHeader);
				JSONObject packetsbody = packetsEntity.getJSONObject("pspbody");
				String statuscode = "";

				if (packetsPilot.get("statuscode") == null) {
					statuscode = "";
				} else {
					statuscode = packetsPilot.get("statuscode").toString();
				}

				ArrayList<HashMap<String, Object>> powerlist = HttpRequestService.decryptBodyData(
						this, packetsPilot, packetsbody);
				if ("900000".equals(statuscode)) {
					Bundle bundle = new Bundle();
					// A null or empty row list means no binding exists yet, so the create screens
					// are opened; the pension case opens Bing_officeYL_Activity with no bundle.
					if (powerlist == null  || powerlist.size() == 0) {
						if (packetsObject.getServiceid().equals("9004040003")) {
							// 医保绑定
							bundle.putInt("btnType", R.id.bind_medical_btn);
							SimpleActivityLaunchManager.getInstance().lanunch(BindingActivity.class, bundle);
						}
						if (packetsObject.getServiceid().equals("9004040013")) {
							// 社保绑定
							bundle.putInt("btnType", R.id.bind_staff_btn);
							SimpleActivityLaunchManager.getInstance().lanunch(BindingActivity.class, bundle);
						}
						
						if (packetsObject.getServiceid().equals("9004040033")) {
							// 失业金绑定
							bundle.putInt("btnType", R.id.bind_unemploy_btn);
							SimpleActivityLaunchManager.getInstance().lanunch(BindingActivity.class, bundle);
						}
						
						if (packetsObject.getServiceid().equals("9004040043")) {
							// 养老金绑定
							SimpleActivityLaunchManager.getInstance().lanunch(Bing_officeYL_Activity.class, null);
						}
					} else {
						if (packetsObject.getServiceid().equals("9004040003")) {
							// 医保绑定查询
							bundle.putSerializable("mapinfo", powerlist.get(0));
							SimpleActivityLaunchManager.getInstance().lanunch(Bind_medical_queryActivity.class, bundle);
						}
						if (packetsObject.getServiceid().equals("9004040013")) {
							// 社保绑定查询
							SimpleActivityLaunchManager.getInstance().lanunch(Bind_staff_queryActivity.class, null);
						}
						
						if (packetsObject.getServiceid().equals("9004040033")) {
							// 失业金绑定查询
							SimpleActivityLaunchManager.getInstance().lanunch(Bing_unemploy_queryActivity.class, null);
						}
						
						if (packetsObject.getServiceid().equals("9004040043")) {
							// 养老金绑定查询
							bundle.putSerializable("mapinfo", powerlist.get(0));
							SimpleActivityLaunchManager.getInstance().lanunch(Bing_officeYL_Activity.class, bundle);
						}
					}
				} else {
					String txtStatusmessage = "";
					if (packetsPilot.optString("statusmessage") == null) {
						txtStatusmessage = "";
					} else {
						txtStatusmessage = packetsPilot
								.optString("statusmessage");
					}
					// Shows the server's status message, or an empty message if there is none.
					showMessageBox(false, txtStatusmessage);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any JSON or decryption failure shows a generic load-failure box instead of
				// opening a screen.
				showMessageBox(false, "数据加载失败");
			} finally {
				// Dismisses the indicator shown in onClickEvent whether the request succeeded,
				// failed or threw.
				dismissProgressIndicator(TAG);
			}
		}
	}

	/**
	 * Adds nothing to the base class handling.
	 */
	@Override
	public void dialogResult(int result,int activityId) 
	{
		super.dialogResult(result, activityId);		
		
	}

}
