/*
 * Shows one doctor's name, department, description and a gender image, fetched from a remote
 * service. onCreate reads HospId, DeptId and doctorId from the "doc_info" bundle, then initButton
 * finds the views. Next, call2system sends the request on the calling thread and writes the reply
 * straight into those views, so the views must be found first. A non-success status shows the
 * server's message in a dialog; a null reply or a caught exception leaves the views as laid out.
 */
package com.neusoft.hrssapp.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint({ "WorldReadableFiles", "NewApi" })
public class DoctorInfo extends Activity {
	private String DeptId;
	private String HospId;
	private String doctorId;
	public ImageView seximage;
	public TextView keshiname;
	public TextView jianjie;
	public TextView ysname;
	private HttpPacketsObject httpPacketsObject=new HttpPacketsObject();
	private String doctorName;
	private String deptName;
	private String gender;
	private String description;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctorinfo);
		Bundle bundle = new Bundle();
		// The launcher must supply a "doc_info" bundle extra with the keys HospId, DeptId and
		// doctorId.
		bundle=getIntent().getBundleExtra("doc_info");
		HospId=bundle.getString("HospId");
		DeptId=bundle.getString("DeptId");
		doctorId=bundle.getString("doctorId");
		initButton();
		// Runs synchronously inside onCreate, so the screen appears only after the request
		// returns.
		call2system();
	}
	@Override
	public void onBackPressed(){
		finish();
	}
	public void initButton(){
		seximage=(ImageView)findViewById(R.id.yssex);
		ysname=(TextView)findViewById(R.id.ysname);
		keshiname=(TextView)findViewById(R.id.keshi);
		jianjie=(TextView)findViewById(R.id.ysjj);
	}
	public void return1(View v){
		finish();
	}
	protected void call2system(){
		SharedPreferences read = getSharedPreferences("lock", Context.MODE_PRIVATE);
		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("1233333321");
		httpPacketsObject.setUserauthtype("0");
		httpPacketsObject.setUsertoken("");
		httpPacketsObject.setBatchno("x");
		httpPacketsObject.setSrcmsgid("x");
		httpPacketsObject.setDesmsgid("x");
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject.setSecretkeyid(secretkeyid);
		httpPacketsObject.setUserid("");
		// Same header fields as the department query, with a different service id.
		httpPacketsObject.setServiceid("8008020003");
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		HashMap<String, String> input = new HashMap<String, String>();
		input.clear();
		input.put("hospid", HospId);
		input.put("deptid", DeptId);
		// The doctor id is sent under the key "drid".
		input.put("drid", doctorId);
		JSONObject json =HttpRequestService.sendHttpRequest(this, httpPacketsObject, input);
		if(json!=null){
			try {
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if(packetsJson!=null){
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject bodyJsonObject=packetsJson.getJSONObject("pspbody");
					String statuscode="";
					if (pilotJson.get("statuscode") ==null) {
						statuscode="";
                    } else {
                    	statuscode=pilotJson.get("statuscode").toString();
                    }
					ArrayList<HashMap<String, Object>> returnData  = HttpRequestService.decryptBodyData(this, pilotJson,
							bodyJsonObject);
					if("900000".equals(statuscode)){
						// Each entry overwrites the fields, so with several entries the last one
						// is shown; doctorId is also replaced by the reply's value.
						for(HashMap<String, Object> h1:returnData){
							doctorId=(String) h1.get("doctorid");
							doctorName=(String) h1.get("doctorname");
							deptName=(String) h1.get("deptname");
							gender=(String) h1.get("gender");
							description=(String) h1.get("description");
						}
						ysname.setText(doctorName);
						// "男" selects sex1 and any other value selects sex2. With an empty reply,
						// gender stays null and this call throws, after the name has already been
						// set; the catch below only prints the exception.
						if(gender.equals("男")){
							seximage.setBackgroundResource(R.drawable.sex1);
						}else{
							seximage.setBackgroundResource(R.drawable.sex2);
						}
						keshiname.setText(deptName);
						jianjie.setText(description);
					}else{
						// Only the service's status message is shown; the views keep their layout
						// contents.
						showErrorDialog(pilotJson.optString("statusmessage") == null ? "" : pilotJson.optString("statusmessage"));
						return;
					}
				}
			} catch (Exception e) {
				// Parse and decryption failures are only logged; no dialog is shown for them.
				e.printStackTrace();
			}
		}
	}
	public void showErrorDialog(String msg) {
		// Built on getParent(), the activity that hosts this one.
		AlertDialog.Builder builer = new AlertDialog.Builder(getParent());
		builer.setTitle("提示信息");
		builer.setMessage(msg);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		builer.create().show();
	}
}
