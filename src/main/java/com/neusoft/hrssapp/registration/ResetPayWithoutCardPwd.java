/*
 * Runs the screen where a user sets the payment password for medical-insurance payment without a
 * card. onCreate shows a progress indicator and schedules the tag "queryVisitPeoples".
 * delayRunAction maps each tag to one of three request methods. The first request loads the
 * insured person and the family members, then picks a default person whose card number the later
 * requests send. The SMS-code request starts a 60-second countdown and sets
 * getShortMessageVerifyNum_flag. The reset request sends the code and an MD5 hash of the new
 * password. Both of those requests use the symmetricKey and publickey built in initView.
 */
package com.neusoft.hrssapp.registration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.setting.MyCountTimer;
import com.neusoft.hrssapp.util.Constant;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.hrssapp.util.RSAUtils;
import com.neusoft.hrssapp.util.SigEncUtil;

import framework.utilBase.MD5Util;
import framework.utilBase.uiBase.BaseActivity;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/*
 * 功能：设置医保脱卡支付密码
 */
public class ResetPayWithoutCardPwd extends BaseActivity{

	//页面使用message
	public static String MESSAGE_RESETPAYWITHOUTCARDPWD = "MESSAGE_RESETPAYWITHOUTCARDPWD";
	/**
	 * Public key read from a certificate in initView. sentDataRequest2 and sentDataRequest3 pass
	 * it to sendHttpRequest along with symmetricKey. It is static, so every instance shares it and
	 * each initView call replaces it.
	 */
	public static PublicKey publickey=null;
	/**
	 * Base64 text (NO_WRAP) of a DES key from SigEncUtil, made in initView. The same value both
	 * goes out with each request and decrypts the "encrpteddata" reply. It therefore must not
	 * change between sending a request and decrypting its answer.
	 */
	public static String symmetricKey=null;
		
	//页面组件定义
	private ImageView ImageView_visitPeople;
	private TextView TextView_visitPeople;
	private TextView TextView_miNumber;
	private RelativeLayout RelativeLayout1_1;
	private TextView TextView_changeVisitPeople;
	private Button Btn_changeVisitPeople;
	private EditText EditText_phone;
	private EditText EditText_shortMessageVerifyNum;
	private Button Btn_getShortMessageVerifyNum;
	private EditText EditText_newPwd;
	private EditText EditText_newPwdAgain;
	private Button Btn_reset;
	
	//校验错误提示信息
	private String check_error_msg;
	
	//用户输入的手机号
	private String phoneno="";
	//用户输入的短信校验码
	private String phonevalidcode="";
	//用户输入的支付密码
	private String paypwd="";
	//用户再次输入的支付密码
	private String paypwdAgain="";
	//用户输入的支付密码MD5加密后的结果
	private String paypwdmd5="";

	//数据发送和接收处理
	private HttpPacketsObject httpPacketsObject1=new HttpPacketsObject();//获取参保人及其家庭成员列表
	
	//联系人列表
	private ArrayList<HashMap<String, Object>> familyMemberList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Built by sentDataRequest1: the insured person's map comes first, then each family member in
	 * server order. The whole list is handed to the selection screen as a Serializable extra.
	 */
	private ArrayList<HashMap<String, Object>> visitPeople_list = new ArrayList<HashMap<String, Object>>();
	//选中的就诊人信息(初始化为参保人)
	private String selected_memberid="";
	/**
	 * These selected_* fields describe the person currently chosen. They start as the insured
	 * person and are replaced by a family member flagged as default. The selection screen's result
	 * can replace them again. selected_minumber is what both later requests send as "sipno".
	 */
	private String selected_membertype="";
	private String selected_idnumber="";
	private String selected_membername="";
	private String selected_birthday="";
	private String selected_sextype="";
	private String selected_phonenumber="";
	private String selected_minumber="";
	private String selected_areano="";
	private String selected_relationAndName="";
	/**
	 * A drawable resource id for the chosen person's icon. It stays at -1 until sentDataRequest1
	 * succeeds.
	 */
	private int selected_headPicture=-1;
	/**
	 * Card number with its middle digits masked for display. It is rebuilt each time the selection
	 * changes.
	 */
	private String selected_minumber_show="";
	
	/**
	 * The layout must be set before initView looks up views. The delayed tag "queryVisitPeoples"
	 * reaches delayRunAction about one second later. The progress indicator shown here is
	 * dismissed by sentDataRequest1.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pay_without_card_pwd);
		//创建页面title
		createTitle("设置医保脱卡支付密码");
		
		//显示进度框
		showProgressIndicator(TAG, "数据加载中...");

		//开启延迟线程，访问网络
		startDelayLanuch(1000,"queryVisitPeoples");
		
		//添加消息
		addMessage(MESSAGE_RESETPAYWITHOUTCARDPWD);
		
		//初始化页面组件
		initView();
	}
	
	//初始化页面组件
	private void initView(){
		
		//就诊人头像信息
		ImageView_visitPeople = (ImageView) findViewById(R.id.ImageView_visitPeople);
		TextView_visitPeople = (TextView) findViewById(R.id.TextView_visitPeople);
		TextView_miNumber = (TextView) findViewById(R.id.TextView_miNumber);
		RelativeLayout1_1 = (RelativeLayout) findViewById(R.id.RelativeLayout1_1);
		TextView_changeVisitPeople = (TextView) findViewById(R.id.TextView_changeVisitPeople);
		Btn_changeVisitPeople = (Button) findViewById(R.id.Btn_changeVisitPeople);
		//就诊人单击监听器
		RelativeLayout1_1.setOnClickListener(onClickListener);
		//初始化选择就诊人组件不可用（只有初始化家庭成员信息后才可用）
		RelativeLayout1_1.setEnabled(false);
		//初始化选择就诊人单击按钮不可用（只有初始化家成员信息后才可用）
		TextView_changeVisitPeople.setTextColor(getResources().getColor(R.color.gray_bfbfbf));
		//初始化选择就诊人单击图标按钮（半透明）
		Btn_changeVisitPeople.setBackgroundResource(R.drawable.change2);
		
		//手机号
		EditText_phone = (EditText) findViewById(R.id.EditText_phone);
		//短信验证码
		EditText_shortMessageVerifyNum = (EditText) findViewById(R.id.EditText_shortMessageVerifyNum);
		//获取短信验证码按钮
		Btn_getShortMessageVerifyNum = (Button) findViewById(R.id.Btn_getShortMessageVerifyNum);
		//注册单击监听器
		Btn_getShortMessageVerifyNum.setOnClickListener(onClickListener);
		//新密码
		EditText_newPwd = (EditText) findViewById(R.id.EditText_newPwd);
		EditText_newPwdAgain = (EditText) findViewById(R.id.EditText_newPwdAgain);
		//重置按钮
		Btn_reset = (Button) findViewById(R.id.Btn_reset);
		//注册单击监听器
		Btn_reset.setOnClickListener(onClickListener);
		
		//初始化定时器
		myTimer = new MyTimer(60 * 1000, 1000);
		
		//1.产生密钥和密钥加密后的base64密钥	
		symmetricKey=Base64.encodeToString(SigEncUtil.getDESKey(), Base64.NO_WRAP);
		//2.获取公钥
		publickey=RSAUtils.getPubKeyFromCrt(this, RSAUtils.paywithoutcard_certificate_path);
	}
	
	//重置单击事件
	@Override
	protected void onClickEvent(View view) {
		// The base handler runs first. The switch below then handles the three clickable views
		// registered in initView.
		super.onClickEvent(view);
		
		switch (view.getId()) {
		// This row is enabled only after sentDataRequest1 succeeds, so visitPeople_list is filled
		// before it is passed on. The current selection goes along so the other screen can mark
		// it.
		case R.id.RelativeLayout1_1:
			//跳转到选择就诊人页面（带参数跳转）
			Intent intent=new Intent(ResetPayWithoutCardPwd.this,SelectVisitPeople.class);
			Bundle bundle=new Bundle();//创建Bundle对象
			//参保人或选中的家庭成员唯一标示
			bundle.putString("memberid", selected_memberid);
			bundle.putString("membertype", selected_membertype);
			bundle.putString("idnumber", selected_idnumber);
			bundle.putString("membername", selected_membername);
			bundle.putString("birthday", selected_birthday);
			bundle.putString("sextype", selected_sextype);
			bundle.putString("phonenumber", selected_phonenumber);
			bundle.putString("minumber", selected_minumber);
			bundle.putString("areano", selected_areano);
			bundle.putString("relationAndName", selected_relationAndName);
			bundle.putInt("headPicture", selected_headPicture);
			bundle.putSerializable("visitPeople_list", visitPeople_list);//1张就诊人列表（包括1个参保人和n个家庭成员）
			intent.putExtras(bundle);
			// Request code 1 is the only code onActivityResult handles.
			startActivityForResult(intent, 1);
			break;
		case R.id.Btn_getShortMessageVerifyNum:
			//用户输入的手机号
			phoneno=EditText_phone.getText().toString();
			//判断输入的手机号为空或者不为空但不是11位均报错，并将输入框清空，重新输入。否则走后面的流程
			if(phoneno==null||phoneno.equals("")){
				// An empty number leaves the field as it is. A number of the wrong length, such as
				// 10 digits, clears the field. Only the length is checked, so 11 non-digit
				// characters would pass.
				check_error_msg="请输入医保脱卡支付服务手机号！";
				showCheckErrorDialog(check_error_msg);//显示校验错误信息
				break;
			}
			else if(phoneno.length()!=11){
				EditText_phone.setText("");
				check_error_msg="您输入的医保脱卡支付服务手机号有误，请重新输入！";
				showCheckErrorDialog(check_error_msg);//显示校验错误信息
				break;
			}		
			//显示进度框
			showProgressIndicator(TAG, "处理中...");
			
			// This tag must match the string tested in delayRunAction, or no request is sent.
			startDelayLanuch(1000,"getShortMessageVerifyNum");
			break;
		// Checks run in a fixed order: phone, whether a code was requested, code, new password,
		// repeat password, then equality. The first failure shows a dialog and stops. For example,
		// "123456" against "123465" passes both length checks, reaches the equality test, and
		// clears both password fields.
		case R.id.Btn_reset:
			//用户输入的手机号
			phoneno=EditText_phone.getText().toString();
			//用户输入的短信校验码
			phonevalidcode=EditText_shortMessageVerifyNum.getText().toString();
			//用户输入的支付密码
			paypwd=EditText_newPwd.getText().toString();
			//用户再次用户输入的支付密码
			paypwdAgain=EditText_newPwdAgain.getText().toString();
			//判断输入的手机号为空或者不为空但不是11位均报错，并将输入框清空，重新输入。否则走后面的流程
			if(phoneno==null||phoneno.equals("")){
				check_error_msg="请输入医保脱卡支付服务手机号！";
				showCheckErrorDialog(check_error_msg);//显示校验错误信息
				break;
			}
			else if(phoneno.length()!=11){
				EditText_phone.setText("");
				check_error_msg="您输入的医保脱卡支付服务手机号有误，请重新输入！";
				showCheckErrorDialog(check_error_msg);//显示校验错误信息
				break;
			}	
			//用户没有获取短信验证码时进行提醒。当标记为false说明没有点击获取短信验证码
			else if(getShortMessageVerifyNum_flag==false){
				check_error_msg="请先获取短信验证码并输入！";
				showCheckErrorDialog(check_error_msg);//显示校验错误信息
				break;
			}
			else if(phonevalidcode==null||phonevalidcode.equals("")){
				check_error_msg="请获取短信验证码并输入！";
				showCheckErrorDialog(check_error_msg);//显示校验错误信息
				break;
			}
			else if(paypwd==null||paypwd.equals("")){
				check_error_msg="请输入新密码(6位数字)！";
				showCheckErrorDialog(check_error_msg);//显示校验错误信息
				break;
			}
			//判断密码的位数不足6位时进行提醒
			else if(paypwd.length()!=6){
				// Only the length is checked, so "12ab56" passes, even though the hint asks for 6
				// digits.
				check_error_msg="您输入的密码不足6位，请重新输入！";
				showCheckErrorDialog(check_error_msg);//显示校验错误信息
				break;
			}
			else if(paypwdAgain==null||paypwdAgain.equals("")){
				check_error_msg="请再次输入新密码(6位数字)！";
				showCheckErrorDialog(check_error_msg);//显示校验错误信息
				break;
			}
			//判断密码的位数不足6位时进行提醒
			else if(paypwdAgain.length()!=6){
				check_error_msg="您输入的密码不足6位，请重新输入！";				
				showCheckErrorDialog(check_error_msg);//显示校验错误信息
				break;
			}
			//判断用户两次输入的密码是否一致
			else if(!paypwd.equals(paypwdAgain)){
				// Both password fields are cleared, so the user must re-enter both rather than
				// just one.
				EditText_newPwd.setText("");
				EditText_newPwdAgain.setText("");
				check_error_msg="您两次输入的密码不一致，请重新输入！";		
				showCheckErrorDialog(check_error_msg);//显示校验错误信息
				break;
			}
			//将密码的明文进行MD5加密后传输
			paypwdmd5=MD5Util.getMD5String(paypwd).toUpperCase();
			//取消定时器
			myTimer.cancel();
		
			//显示进度框
			showProgressIndicator(TAG, "处理中...");
			
			// The countdown was cancelled just above. Only paypwdmd5, the upper-case MD5 hex of
			// the password, goes to sentDataRequest3, not the plain text.
			startDelayLanuch(1000,"reset");
			break;
		default:
			break;
		}
	}
	
	//业务请求进行处理
	@Override
	protected void delayRunAction(String msgWhat) {
		// Tags are compared with equals. An unknown tag does nothing, which would leave the
		// progress indicator showing.
		if(msgWhat.equals("queryVisitPeoples")){
			//获取参保人及其家庭成员信息
			sentDataRequest1();
		}
		else if(msgWhat.equals("getShortMessageVerifyNum")){
			//获取短信校验码
			sentDataRequest2();
		}
		else if(msgWhat.equals("reset")){
			//脱卡支付密码重置申请
			sentDataRequest3();
		}		
	}
	
	//接收子页面返回的值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode) {//请求码
		case 1:
			// With no result data, or an empty memberid, the current selection stays unchanged.
			// Otherwise all selection fields and the header views are replaced.
			if(data==null||data.getExtras().getString("memberid").equals("")){
				break;
			}
			else{
    			selected_memberid=data.getExtras().getString("memberid");
    			selected_membertype=data.getExtras().getString("membertype");
    			selected_idnumber=data.getExtras().getString("idnumber");
    			selected_membername=data.getExtras().getString("membername");
    			selected_birthday=data.getExtras().getString("birthday");
    			selected_sextype=data.getExtras().getString("sextype");
    			selected_phonenumber=data.getExtras().getString("phonenumber");
    			selected_minumber=data.getExtras().getString("minumber");
    			selected_areano=data.getExtras().getString("areano");
    			selected_relationAndName=data.getExtras().getString("relationAndName");
    			selected_headPicture=data.getExtras().getInt("headPicture");
				
    			TextView_visitPeople.setText(selected_relationAndName);
    			// Keeps characters 0–2 and everything from index 7 on, with "****" between them.
    			// For example, "12345678901" becomes "123****8901". The card number needs at least
    			// 7 characters.
    			selected_minumber_show=selected_minumber.substring(0, 3)+"****"+selected_minumber.substring(7);
    			TextView_miNumber.setText(selected_minumber_show);
    			ImageView_visitPeople.setImageResource(selected_headPicture);
				break;
    		}
		default:
			break;
		}
   }
	
	//获取某个参保人信息及其家庭成员信息
	private void sentDataRequest1() {
		
		//获取本地首选项
		SharedPreferences read = this.getSharedPreferences("lock", Context.MODE_PRIVATE);
		
		//向服务器发送消息包头信息
		httpPacketsObject1.setUserid("");											
		// The header values are fixed for this service call. Only secretkeyid comes from stored
		// preferences.
		httpPacketsObject1.setServiceid("8008010001");		//接口编码								
		httpPacketsObject1.setEncryptkeymode("2");			//加密类型
		httpPacketsObject1.setBodyencryptedflag("1");														
		httpPacketsObject1.setHeaderencryptedflag("1");														
		httpPacketsObject1.setSrcsysauthtype("1");			//外部系统认证方式										 
		httpPacketsObject1.setSrcsystoken("YOUR_SRC_SYS_TOKEN");	//外部系统认证标识					
		httpPacketsObject1.setUserauthtype("0");			//用户认证方式								
		// Read from the private "lock" preferences file. If nothing is stored, it is an empty
		// string.
		String secretkeyid=read.getString("secretkeyid", "");
		httpPacketsObject1.setSecretkeyid(secretkeyid);		//安全认证密钥ID							
		httpPacketsObject1.setUsertoken("");												
		httpPacketsObject1.setBatchno("x");					//交互批次号									
		httpPacketsObject1.setSrcmsgid("x");				//发送方消息可跟踪号									
		httpPacketsObject1.setDesmsgid("x");				//接收方消息可跟踪号									
		httpPacketsObject1.setDistrictid("") ;				//地区编号					
		
		//向服务器发送消息包体信息					
		String aac002=read.getString("aac002", "");
		String aac003=read.getString("aac003", "");
		
		// The request body holds two values, aac002 and aac003, taken from the same preferences
		// file. Each is empty when it is missing.
		HashMap<String, String> input=new HashMap<String, String>();
		
		input.put("aac002", aac002);
		input.put("aac003", aac003);
		
		HashMap<String, Object> returnData=new HashMap<String, Object>();
		String cause="";
		boolean flag=false;
		try {
			// The reply is expected as pspenv, holding psppilot (statuscode and statusmessage) and
			// pspbody (encrypted data). Missing keys make getJSONObject throw, which ends in the
			// catch block.
			JSONObject json = HttpRequestService.sendHttpRequest(ResetPayWithoutCardPwd.this, httpPacketsObject1, input);
			if(json==null){
				flag=true;
				cause="服务异常，请稍后重试！";
			}else{
				//获取报文中的json对象
				JSONObject packetsJson=json.getJSONObject("pspenv");//外层json对象
				if(packetsJson==null){
					flag=true;
					cause="服务异常，请稍后重试！";
				}else{					
					//获取消息包头信息
					JSONObject pilotJson=packetsJson.getJSONObject("psppilot");
					
					// JSONObject.get throws when "statuscode" is absent. That case lands in the
					// catch block and shows the network error text.
					String statuscode="";
					//消息返回码：900000表示服务器处理正常结束
					if(pilotJson.get("statuscode")==null){
						statuscode="";
					}else{		
						statuscode=pilotJson.get("statuscode").toString();
					}
					String statusmessage="";
					//消息返回码说明
					if(pilotJson.optString("statusmessage")==null){
						statusmessage="";
					}else{			
						statusmessage=pilotJson.optString("statusmessage");
					}			
					
					//判断消息返回码
					if("900000".equals(statuscode)){	
						// Only "900000" counts as success. Any other code shows the server's
						// statusmessage.
						flag=false;
						//获取消息包体信息
						JSONObject bodyJsonObject=packetsJson.getJSONObject("pspbody");
						
						//对数据进行解密
						returnData=HttpRequestService.decryptBodyDataForSelectVisitPeople(ResetPayWithoutCardPwd.this, pilotJson, bodyJsonObject);
						
						//解析参保人信息
						String peopleid=(String) returnData.get("peopleid");//参保人唯一标识
						// These values come from the map returned by
						// decryptBodyDataForSelectVisitPeople. Casting assumes each one is a
						// String.
						String idnumber=(String) returnData.get("idnumber");//参保人身份证号
						String peoplename=(String) returnData.get("peoplename");//姓名
						String birthday=(String) returnData.get("birthday");//出生年月
						String sextype=(String) returnData.get("sextype");//性别
						String phonenumber=(String) returnData.get("phonenumber");//手机号
						String minumber=(String) returnData.get("minumber");//医保卡号
						String areano=(String) returnData.get("areano");//统筹区编码
						String defaultflag=(String) returnData.get("defaultflag");//默认就诊人
						
						//将所有信息存入1个HashMap对象
						HashMap<String, Object> myselfHashMap=new HashMap<String, Object>();
						// This map uses the same keys the selection screen sends back and that
						// onActivityResult reads. The membertype is fixed to the "myself"
						// constant.
						myselfHashMap.put("memberid", peopleid);
						myselfHashMap.put("membertype", Constant.FAMILYMEMBER_RELATIONTYPE_MYSELF);
						myselfHashMap.put("idnumber", idnumber);
						myselfHashMap.put("membername", peoplename);
						myselfHashMap.put("birthday", birthday);
						myselfHashMap.put("sextype", sextype);
						myselfHashMap.put("phonenumber", phonenumber);
						myselfHashMap.put("minumber", minumber);
						myselfHashMap.put("areano", areano);
						myselfHashMap.put("defaultflag", defaultflag);
						//根据参保人性别添加列表项默认图标、选中图标、参保人与姓名				
						if(sextype.equals(Constant.SEXTYPE_MAN)){
							// The icon is chosen by sex. A sex value matching neither constant
							// adds no icon entry.
							myselfHashMap.put("itemUnSelectedImage", R.drawable.relationman1);
							myselfHashMap.put("itemSelectedImage", R.drawable.relationman2);
						}else if(sextype.equals(Constant.SEXTYPE_WOMAN)){
							myselfHashMap.put("itemUnSelectedImage", R.drawable.relationwoman1);
							myselfHashMap.put("itemSelectedImage", R.drawable.relationwoman2);
						}
						// The label reads as the first-person word, a dash, then the name.
						myselfHashMap.put("relationAndName", "我"+"-"+peoplename);						
						
						//将参保人信息，作为第一条放入列表中
						visitPeople_list.add(myselfHashMap);
						
						//设置默认就诊人信息，作为后续处理的参数
						selected_memberid=(String) myselfHashMap.get("memberid");
						// The insured person is the first default. A family member whose
						// defaultflag equals DEFAULTFLAG_1 overrides it. If several members carry
						// the flag, the last one in the list wins.
						selected_membertype=(String) myselfHashMap.get("membertype");
						selected_idnumber=(String) myselfHashMap.get("idnumber");
						selected_membername=(String) myselfHashMap.get("membername");
						selected_birthday=(String) myselfHashMap.get("birthday");
						selected_sextype=(String) myselfHashMap.get("sextype");
						selected_phonenumber=(String) myselfHashMap.get("phonenumber");
						selected_minumber=(String) myselfHashMap.get("minumber");
						selected_areano=(String) myselfHashMap.get("areano");
						selected_relationAndName=(String) myselfHashMap.get("relationAndName");
						selected_headPicture=(Integer) myselfHashMap.get("itemUnSelectedImage");
						
						//获取联系人列表信息
						familyMemberList=(ArrayList<HashMap<String, Object>>) returnData.get("familyMemberList");
						
						//根据家庭成员类型（及性别）添加列表项默认图标、选中图标、关系与姓名
						for(int i=0;i<familyMemberList.size();i++){
							// Each member map is changed in place, gaining icon ids and a relation
							// label, and is then appended. familyMemberList and visitPeople_list
							// therefore share the same map objects.
							HashMap<String, Object> familyMemberHashMap=familyMemberList.get(i);
							String membertype=(String)familyMemberHashMap.get("membertype");
							String membername2=(String)familyMemberHashMap.get("membername");
							String sextype2=(String)familyMemberHashMap.get("sextype");
							String defaultflag2=(String)familyMemberHashMap.get("defaultflag");
							// Fixed relations get their own icon pair and label. Kinsfolk, friend
							// and "other" choose icons by sex instead.
							if(membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_FATHER)){
								familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationfather1);
								familyMemberHashMap.put("itemSelectedImage", R.drawable.relationfather2);
								familyMemberHashMap.put("relationAndName", "爸爸"+"-"+membername2);
							}
							else if(membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_MOTHER)){
								familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationmother1);
								familyMemberHashMap.put("itemSelectedImage", R.drawable.relationmother2);
								familyMemberHashMap.put("relationAndName", "妈妈"+"-"+membername2);
							}
							else if(membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_LOVER)){
								familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationlover1);
								familyMemberHashMap.put("itemSelectedImage", R.drawable.relationlover2);
								familyMemberHashMap.put("relationAndName", "爱人"+"-"+membername2);
							}
							else if(membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_SON)){
								familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationson1);
								familyMemberHashMap.put("itemSelectedImage", R.drawable.relationson2);
								familyMemberHashMap.put("relationAndName", "儿子"+"-"+membername2);
							}
							else if(membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_DAUGHTER)){
								familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationdaughter1);
								familyMemberHashMap.put("itemSelectedImage", R.drawable.relationdaughter2);
								familyMemberHashMap.put("relationAndName", "女儿"+"-"+membername2);
							}
							else if(membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_BROTHER)){
								familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationbrother1);
								familyMemberHashMap.put("itemSelectedImage", R.drawable.relationbrother2);
								familyMemberHashMap.put("relationAndName", "兄弟"+"-"+membername2);
							}
							else if(membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_SISTHER)){
								familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationsisther1);
								familyMemberHashMap.put("itemSelectedImage", R.drawable.relationsisther2);
								familyMemberHashMap.put("relationAndName", "姐妹"+"-"+membername2);
							}
							else if(membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_KINSFOLK)){
								// For these generic relations, the sex decides the icon. An
								// unmatched sex leaves only the label set.
								if(sextype2.equals(Constant.SEXTYPE_MAN)){
									familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationman1);
									familyMemberHashMap.put("itemSelectedImage", R.drawable.relationman2);
								}else if(sextype2.equals(Constant.SEXTYPE_WOMAN)){
									familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationwoman1);
									familyMemberHashMap.put("itemSelectedImage", R.drawable.relationwoman2);
								}
								familyMemberHashMap.put("relationAndName", "亲属"+"-"+membername2);
							}
							else if(membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_FRIEND)){
								if(sextype2.equals(Constant.SEXTYPE_MAN)){
									familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationman1);
									familyMemberHashMap.put("itemSelectedImage", R.drawable.relationman2);
								}else if(sextype2.equals(Constant.SEXTYPE_WOMAN)){
									familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationwoman1);
									familyMemberHashMap.put("itemSelectedImage", R.drawable.relationwoman2);
								}
								familyMemberHashMap.put("relationAndName", "朋友"+"-"+membername2);
							}
							else if(membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_OTHER)){
								if(sextype2.equals(Constant.SEXTYPE_MAN)){
									familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationman1);
									familyMemberHashMap.put("itemSelectedImage", R.drawable.relationman2);
								}else if(sextype2.equals(Constant.SEXTYPE_WOMAN)){
									familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationwoman1);
									familyMemberHashMap.put("itemSelectedImage", R.drawable.relationwoman2);
								}
								familyMemberHashMap.put("relationAndName", "其他"+"-"+membername2);
							}
							
							//将联系人一个个级联到列表后面
							visitPeople_list.add(familyMemberHashMap);
							
							//设置默认就诊人信息，作为后续处理的参数
							if(defaultflag2.equals(Constant.DEFAULTFLAG_1)){
								// This copies the flagged member into the selection fields,
								// replacing the insured-person default set above.
								selected_memberid=(String) familyMemberHashMap.get("memberid");
								selected_membertype=(String) familyMemberHashMap.get("membertype");
								selected_idnumber=(String) familyMemberHashMap.get("idnumber");
								selected_membername=(String) familyMemberHashMap.get("membername");
								selected_birthday=(String) familyMemberHashMap.get("birthday");
								selected_sextype=(String) familyMemberHashMap.get("sextype");
								selected_phonenumber=(String) familyMemberHashMap.get("phonenumber");
								selected_minumber=(String) familyMemberHashMap.get("minumber");
								selected_areano=(String) familyMemberHashMap.get("areano");
								selected_relationAndName=(String) familyMemberHashMap.get("relationAndName");
								selected_headPicture=(Integer) familyMemberHashMap.get("itemUnSelectedImage");
							}
						}
						
						//显示就诊人信息
						TextView_visitPeople.setText(selected_relationAndName);
						// Uses the same masking as onActivityResult. For example, "98765432109"
						// becomes "987****2109".
						selected_minumber_show=selected_minumber.substring(0, 3)+"****"+selected_minumber.substring(7);
						TextView_miNumber.setText(selected_minumber_show);
						// The selector row is enabled, recoloured and given its solid icon only on
						// this success path. On any failure it stays disabled.
						ImageView_visitPeople.setImageResource(selected_headPicture);
						
						//选择就诊人组件设置成可用
						RelativeLayout1_1.setEnabled(true);
						//选择就诊人单击按钮文字设置为可用颜色
						TextView_changeVisitPeople.setTextColor(getResources().getColor(R.color.bk_colorbtn));
						//选择就诊人单击图标按钮设置为实意
						Btn_changeVisitPeople.setBackgroundResource(R.drawable.change1);
					}
					else{
						// A non-success status shows the server's own message.
						flag=true;
						cause=statusmessage;
					}
				}
			}
		} catch (Exception e) {
			//如果有捕获到异常，显示网络异常信息
			flag=true;
			// Any exception lands here, including network, JSON, cast or decryption errors, and
			// shows the same message.
			cause="网络异常，请稍后重试！";
		}
		//关闭进度框
		dismissProgressIndicator(TAG);
		// The progress indicator is dismissed on every path before an error dialog opens.
		if(flag){
			showErrorDialog(cause);
		}
	}

	//获取短信校验码
	private void sentDataRequest2() {
		// "rstPWDApply" asks for an SMS code. It sends the typed phone number with the card number
		// of the selected person.
		HashMap<String,String> input=new HashMap<String,String>();
		
		input.put("transtype", "rstPWDApply");	//交易代码
		input.put("phoneno", phoneno);			//手机号
		input.put("sipno", selected_minumber);	//医保卡号
			
		//用于存放解密后的结果
		HashMap<String, Object> returnData=new HashMap<String, Object>();
		String cause="";
		boolean flag=false;
		try {
			// This overload encrypts using symmetricKey and publickey. The reply's "encrpteddata"
			// is decrypted with the same symmetricKey.
			JSONObject json = HttpRequestService.sendHttpRequest(ResetPayWithoutCardPwd.this, input, symmetricKey, publickey);
			if(json==null){
				flag=true;
				cause="服务异常，请稍后重新获取短信验证码！";
			}else{
				String encrpteddata=(String) json.getString("encrpteddata");
				if(encrpteddata==null){
					flag=true;
					cause="服务异常，请稍后重新获取短信验证码！";
				}else{				
					//对数据进行解密
					returnData=HttpRequestService.decryptData(ResetPayWithoutCardPwd.this, encrpteddata, symmetricKey);
					
					//返回状态码
					String resultcode = "";
					if(returnData.get("resultcode")==null){
						resultcode = "";
					}
					else{
						resultcode = returnData.get("resultcode").toString();
					}
					//返回信息
					String resultmsg = "";
					if(returnData.get("resultmsg")==null){
						resultmsg = "";
					}
					else{
						resultmsg = (String) returnData.get("resultmsg");
					}
					
					// On success, a fresh 60-second timer with 1-second ticks replaces the old
					// one. The button stays disabled until onFinish, or until sentDataRequest3
					// fails.
					if(resultcode.equals(Constant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_0)){//交易成功
						//标记用户是否获取过短信验证码，true代表已经获取，false代码没有。
						getShortMessageVerifyNum_flag=true;
						//一分钟倒计时开始
						myTimer = new MyTimer(60 * 1000, 1000);
						myTimer.start();
						//倒计时期间不可以点击
						Btn_getShortMessageVerifyNum.setEnabled(false);
						// No dialog is shown on success. The countdown on the button is the only
						// feedback.
						flag=false;
					}
					else{//交易失败
						flag=true;
						cause=resultmsg;
					}	
				}
			}
		} catch (Exception e) {
			//如果有捕获到异常，显示网络异常信息
			flag=true;
			cause="网络异常，请稍后重新获取短信验证码！";
		}
		//关闭进度框
		dismissProgressIndicator(TAG);
		if(flag){
			showErrorDialog(cause);
		}
	}
	
	//脱卡支付密码重置申请
	private void sentDataRequest3() {
		// "rstPWD" sends the card number, the SMS code and the MD5 hash. The phone number is not
		// included.
		HashMap<String,String> input=new HashMap<String,String>();
		
		input.put("transtype", "rstPWD");					//交易代码
		input.put("sipno", selected_minumber);				//医保卡号
		input.put("phonevalidcode", phonevalidcode);		//短信校验码
		input.put("paypwd", paypwdmd5);						//脱卡支付密码
			
		//用于存放解密后的结果
		HashMap<String, Object> returnData=new HashMap<String, Object>();
		String cause="";
		boolean flag=false;
		try {
			JSONObject json = HttpRequestService.sendHttpRequest(ResetPayWithoutCardPwd.this, input, symmetricKey, publickey);
			if(json==null){
				flag=true;
				cause="服务异常，请稍后重新获取短信验证码！";
			}else{
				String encrpteddata=(String) json.getString("encrpteddata");
				if(encrpteddata==null){
					flag=true;
					cause="服务异常，请稍后重新获取短信验证码！";
				}else{
				
					//对数据进行解密
					returnData=HttpRequestService.decryptData(ResetPayWithoutCardPwd.this, encrpteddata, symmetricKey);
					
					//返回状态码
					String resultcode = "";
					if(returnData.get("resultcode")==null){
						resultcode = "";
					}
					else{
						resultcode = returnData.get("resultcode").toString();
					}
					//返回信息
					String resultmsg = "";
					if(returnData.get("resultmsg")==null){
						resultmsg = "";
					}
					else{
						resultmsg = (String) returnData.get("resultmsg");
					}
							
					// On success, a toast is shown and pop closes this screen.
					if(resultcode.equals(Constant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_0)){//交易成功
						showToast("重置密码成功!");//显示提示信息
						pop();//关闭当前页面
						flag=false;
					}						
					else if(resultcode.equals(Constant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_1)){
						flag=true;
						cause=resultmsg;
					}
					else if(resultcode.equals(Constant.PAYWITHOUTCARDPLATFORM_PAYSTATUS_3)){
						flag=true;
						cause=resultmsg;
						//设置按钮为重新获取，并且可以点击
						Btn_getShortMessageVerifyNum.setText("重新获取");
						Btn_getShortMessageVerifyNum.setEnabled(true);		
					}
					else{//其他错误类型
						flag=true;
						cause=resultmsg;
					}
				}
			}
		} catch (Exception e) {
			//如果有捕获到异常，显示网络异常信息
			flag=true;
			cause="网络异常，请稍后重新获取短信验证码！";
		}
		//关闭进度框
		dismissProgressIndicator(TAG);
		// Every failure re-enables the button as "重新获取" (get again). The countdown was cancelled
		// before this request, so otherwise the button would stay disabled.
		if(flag){
			//设置按钮为重新获取，并且可以点击
			Btn_getShortMessageVerifyNum.setText("重新获取");
			Btn_getShortMessageVerifyNum.setEnabled(true);
			showErrorDialog(cause);
		}
	}

	//获取短信校验码成功后显示的60s倒计时
	private MyTimer myTimer = null;
	
	//标记用户是否获取过短信验证码，true代表已经获取，false代码没有。
	private boolean getShortMessageVerifyNum_flag=false;
	
	/**
	 * A countdown tied to the SMS button. onTick shows the remaining seconds, and onFinish
	 * re-enables the button.
	 */
	class MyTimer extends MyCountTimer{

		public MyTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			//1分钟结束后，显示重新获取
			Btn_getShortMessageVerifyNum.setText("重新获取");
			//一分钟结束后，按钮可以单击
			Btn_getShortMessageVerifyNum.setEnabled(true);
		}

		/**
		 * Subtracts one second and then divides as integers. For example, 59500 ms shows "58秒",
		 * and 1800 ms shows "0秒".
		 */
		@Override
		public void onTick(long millisUntilFinished, int percent) {
			//显示倒计时点击，显示剩余秒数
			Btn_getShortMessageVerifyNum.setText(String.valueOf((millisUntilFinished-1000)/1000)+"秒");
		}		
	}
	
	/**
	 * On ACTION_DOWN, the keyboard hides if the tap falls outside the focused input field. The
	 * event is always passed on, so the tapped view still gets it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput(v, ev)) {
                hideSoftInput(v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    //点击位置在当前获得焦点的输入框之外时返回true
    private boolean isHideInput(View v, MotionEvent ev) {
        // Compares the event's X and Y with the field's bounds in window coordinates. The
        // comparisons are strict, so a tap exactly on an edge counts as outside. Example: a field
        // at left 100 with width 200 treats x=250 as inside and x=300 as outside. Views that are
        // not EditText always give false.
        boolean ret = false;
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            ret = !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);
        }
        return ret;
    }

    /**
     * The flag value 2 is InputMethodManager.HIDE_NOT_ALWAYS.
     */
    private void hideSoftInput(View v) {
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mInputMethodManager != null) {
            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 2);
        }
    }
	
	//显示校验错误信息
	public void showCheckErrorDialog(String msg){
		// The dialog is built on getParent(), the activity hosting this one. The empty button
		// listener relies on the dialog's default dismissal when the button is pressed.
		AlertDialog.Builder builer = new AlertDialog.Builder(getParent());
		builer.setTitle("提示信息");
		builer.setMessage(msg);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builer.create().show();
	}
	
	//显示服务访问错误信息
	public void showErrorDialog(String msg){
		// Used for request failures. It builds the same parent-based dialog as
		// showCheckErrorDialog.
		AlertDialog.Builder builer = new AlertDialog.Builder(getParent());
		builer.setTitle("提示信息");
		builer.setMessage(msg);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builer.create().show();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks, so the timer stops touching this screen's button once
		// the activity is destroyed.
		if (myTimer != null) {
			myTimer.cancel();
		}
		super.onDestroy();
	}
}
