/*
 * Binds an existing outpatient card, or applies for one, by sending the patient details from the
 * launching intent to a remote service. onCreate copies the extras into fields. The click listener
 * checks input and defers the work by tag through startDelayLanuch, and delayRunAction maps each
 * tag to sendrequest with the matching button id. sendrequest builds the packet header and body
 * map, sends them through HttpRequestService, and then either opens PaymentOrderList or returns
 * the decrypted data to the caller with result code 2.
 */
package com.neusoft.hrssapp.registration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.hospitalFee.PaymentOrderList;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("ShowToast") public class BindingTreatmentCard extends BaseActivity {

	  private Button bingdingView,applyView;
	  private Bundle bul=null;
	  private TextView typeView,outpatientNameView,hospnameView;
	  private EditText outpatientIdView;
	  private ImageView back_btn;
	  private ArrayList<HashMap<String, Object>> dataList=new ArrayList<HashMap<String,Object>>();
	  /**
	   * These defaults hold only where onCreate does not overwrite them; nation, nationality and
	   * address are never taken from the intent.
	   */
	  private String outpatientid="",hospid="8710007",hospname="昆明医科大学第二附属医院",outpatientname="",idno="",birthdate = "",sex = "",nation = "中国",
			  	nationality = "86",address = "云南省昆明市",phone = "",frompage="";
	  
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_binding_treatment_card);
	setTitle("绑卡");
	// Each getString returns null for a missing key, and that null replaces the field default.
	bul=getIntent().getExtras();
	hospname=bul.getString("hospname");
	outpatientid=bul.getString("outpatientid");
	outpatientname=bul.getString("outpatientname");
	hospid=bul.getString("hospid");
	phone=bul.getString("phone");
	birthdate=bul.getString("birthdate");
	frompage=bul.getString("frompage");
	// frompage is later compared with equals in sendrequest, so null is turned into an empty
	// string.
	if (frompage==null)	frompage="";
	// The extras must contain sex, since equals is called on it: "1" maps to 男 and any other value
	// to 女.
	if (bul.getString("sex").equals("1")){
		sex="男";
	}else {
		sex="女";
	}
	idno=bul.getString("idno");
	initview();
}

private void initview() {
	bingdingView=(Button)findViewById(R.id.bingdingView);
	applyView=(Button)findViewById(R.id.applyView);
	typeView=(TextView)findViewById(R.id.typeview);
	outpatientIdView=(EditText)findViewById(R.id.outpatientIdView);
	outpatientNameView=(TextView)findViewById(R.id.outpatientNameView);
	outpatientNameView.setText(outpatientname);
	hospnameView=(TextView)findViewById(R.id.hospnameView);
	hospnameView.setText(hospname);
	back_btn=(ImageView)findViewById(R.id.back_btn);
	back_btn.setOnClickListener(new onClickListener());
	bingdingView.setOnClickListener(new onClickListener());
	applyView.setOnClickListener(new onClickListener());
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	
	// Back finishes the activity. Every key, back included, returns false, so no key event is
	// consumed.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		
		finish();
	}
	
	return false;
}

class onClickListener implements android.view.View.OnClickListener {

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.bingdingView:
			// The typed value replaces the outpatient id from the intent; an empty entry stops
			// here with a prompt that names typeView's label.
			outpatientid=outpatientIdView.getText()+"";
			if (outpatientid.equals("")){
				Toast.makeText(BindingTreatmentCard.this, "请输入"+typeView.getText(), Toast.LENGTH_LONG).show();
				break;
			}else{
				showProgressIndicator(TAG, "数据加载中...");
				// The request runs after 500 ms under the tag bingdingView, which delayRunAction
				// turns into sendrequest.
				startDelayLanuch(500, "bingdingView");
			}
			break;
		// Applying needs no input; sendrequest sends an empty outpatient id for it.
		case R.id.applyView:
			showProgressIndicator(TAG, "数据加载中...");
			startDelayLanuch(500, "applyView");
			break;
		default:
			break;
		}
	}
}

/**
 * Tags other than bingdingView and applyView do nothing.
 */
@Override
protected void delayRunAction(String TAG) {
	if (TAG.equals("bingdingView")) {
		sendrequest(R.id.bingdingView);
	}
	if (TAG.equals("applyView")) {
		sendrequest(R.id.applyView);
	}
}

public void sendrequest(int type) {
	HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
	// The secret key id is read from the lock preferences; a missing entry sends an empty string.
	SharedPreferences read=getSharedPreferences("lock", 0);
	httpPacketsObject.setUserid("");   //用户名/医保卡号/市民卡号
	httpPacketsObject.setServiceid("8008020012");  //用户代码/ 服务代码
	httpPacketsObject.setEncryptkeymode("2");  //加密算法/ 加密模式编码    0-不加密 1-DES 2-AES 
	httpPacketsObject.setBodyencryptedflag("1"); //是否加密  0-不加密 1-用秘钥加密
	httpPacketsObject.setHeaderencryptedflag("1");    //是否加密 0-不加密 1-用秘钥加密
	httpPacketsObject.setSrcsysauthtype("1");   //1:本系统不进行身份认证（本系统信任）
	httpPacketsObject.setSrcsystoken("1233333321");   //令牌号
	httpPacketsObject.setUserauthtype("0");    //1:用户私钥加密后的串；  0:空串； 2:身份证号； 9:指纹特征
	String secretkeyid = read.getString("secretkeyid", "");
	httpPacketsObject.setSecretkeyid(secretkeyid);    //秘钥证书ID
	httpPacketsObject.setUsertoken("");    //用户标志码
	httpPacketsObject.setBatchno("x");    //批次号
	httpPacketsObject.setSrcmsgid("x");     //请求标识 x
	httpPacketsObject.setDesmsgid("x");		//服务传回原样返回请求标识 x
	httpPacketsObject.setDistrictid("");	//用户所在地 空
	HashMap<String, String> input = new HashMap<String, String>();
	input.put("hospid",hospid);
	input.put("idno", idno);	//身份证号
	input.put("outpatientname", outpatientname);
	input.put("birthdate", birthdate);
	input.put("sex",sex);
	input.put("nation", nation);
	input.put("nationality",nationality);
	input.put("address",address);
	input.put("phone",phone);
	// Only binding sends the typed outpatient id; apply and any other id send an empty one.
	if (type==R.id.bingdingView) {
		input.put("outpatientid",outpatientid);	//门诊号
	}else if(type==R.id.applyView){
		input.put("outpatientid","");
	}else {
		input.put("outpatientid","");
	}
	JSONObject returnJson = HttpRequestService.sendHttpRequest(BindingTreatmentCard.this, httpPacketsObject, input);
	if (returnJson != null) {
		try {
			// getJSONObject throws when pspenv, psppilot or pspbody is missing, which lands in the
			// catch and shows the network error toast.
			JSONObject packetsJson = returnJson.getJSONObject("pspenv");
			if (packetsJson != null) {
				JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
				JSONObject bodyJson = packetsJson.getJSONObject("pspbody");
				String statuscode=pilotJson.optString("statuscode");
				// Status 900000 marks success, and the body is then decrypted with the pilot
				// header into dataList.
				if ("900000".equals(statuscode)) {
					dataList = HttpRequestService.decryptBodyData(BindingTreatmentCard.this, pilotJson, bodyJson);
					dismissProgressIndicator(TAG);
					Intent it=new Intent();
					Bundle bu=new Bundle();
					// Coming from SelectMember, the flow moves on to PaymentOrderList and this
					// activity stays open. Otherwise dataList is returned with result code 2 and
					// the activity finishes.
					if (frompage.equals("SelectMember")) {
						it.setClass(BindingTreatmentCard.this, PaymentOrderList.class);
						BindingTreatmentCard.this.startActivity(it);
					}else{
						bu.putSerializable("dataList",dataList);
						it.putExtras(bu);
						setResult(2,it);
						Toast.makeText(BindingTreatmentCard.this, "绑定或者申请成功!", Toast.LENGTH_LONG).show();
						finish();
					}
					
				} else {
					dismissProgressIndicator(TAG);
					// Any other status shows the service's statusmessage; optString gives an empty
					// string when it is missing.
					Toast.makeText(BindingTreatmentCard.this,pilotJson.optString("statusmessage") == null ? "":pilotJson.optString("statusmessage"), Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			// Each failure path dismisses the progress indicator before its toast, as the success
			// path does.
			dismissProgressIndicator(TAG);
			Toast.makeText(BindingTreatmentCard.this, "网络出错，请稍后再试！", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	} else {
		dismissProgressIndicator(TAG);
		Toast.makeText(BindingTreatmentCard.this, "网络出错，请稍后再试！", Toast.LENGTH_LONG).show();
	}
}

}
