/*
 * Collects a family member's insurance area, name, phone, ID number and medical insurance number,
 * checks them, and sends them to the remote service as an add-member request. onCreate unpacks
 * relationship, member type, avatar and origin page from the "shipmap" extra, and then initview
 * wires the views. The add button runs checkInput, which also copies the form values into the
 * member fields, and then schedules delayRunAction, which calls sendrequest. The area and contact
 * pickers return through onActivityResult, where transformCode turns the chosen city into area_no.
 * area_no decides whether the card-password row is shown and whether checkInput requires a
 * password. On success, sendrequest posts a refresh message and closes, going back to SelectMember
 * when that was the origin page.
 */
package com.neusoft.hrssapp.registration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.hospitalFee.SelectMember;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.utilBase.uiBase.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 家庭成员添加
 */
public class FamilyMemberAdd extends BaseActivity{
	//参保地
	private EditText areaView;
	private ImageView areaimg;
	/**
	 * Request code for ChoiceCity, matched in onActivityResult to fill the area field and area_no.
	 */
	final int AREA_CODE = 1;
    // 姓名
	private EditText personnameView;
	//关系
	private TextView shipView;

	// 证件号码
	private EditText noView;

	// 手机号码
	private EditText phoneView;
	
	//默认参保地
	private CheckBox defaultcheck;

	// 头像
	private ImageView img;
	/**
	 * Avatar drawable id, taken from shipmap's "img" or defaulting to relationman1; initview reads
	 * it, so it must be set before initview runs.
	 */
	private int imgid;
	//返回
	private ImageView back_btn;

	//手机通讯录
	private ImageView personview;
	/**
	 * Request code for the contacts picker, matched in onActivityResult.
	 */
	final int PICK_CONTACT = 0;
	//添加按钮
	private Button add_btn;
	// 参数列表
	// 关系带过来的图片
	private HashMap<String, Object> shipmap = new HashMap<String, Object>();
	//返回标记
	private String frompage="";
	// 申报人证件号码，姓名

	private String people_idnumber = "";
	/**
	 * Both declarant fields are overwritten from the "lock" preferences each time sendrequest
	 * runs, not taken from the form.
	 */
	private String people_name = "";

	// 成员信息
	private String member_type = "";
	/**
	 * These member fields are set by checkInput only after every check passes, and sendrequest
	 * sends them as they are.
	 */
	private String id_number = "";
	private String member_name = "";
	private String phone_number = "";
	private String mi_number = "";
	/**
	 * Set only in onActivityResult through transformCode, so it stays empty until a city is
	 * chosen, and it is also empty for a name the table does not match.
	 */
	private String area_no="";
	private String default_flag = "";
	/**
	 * Either the entered 6-character card password for area 5301, or six characters cut from the
	 * ID number; see checkInput.
	 */
	private String mi_pwd = "";


	// 与申领人何人
	private String relationship = "";
	/**
	 * Password row, hidden at start and made visible only while area_no is 5301.
	 */
	private RelativeLayout RelativeLayout_mi_pwdView;
	private EditText mi_pwdView;

	// 医保号
    private EditText sipersonnoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_member_add);
		// The caller must pass a "ship" bundle holding a HashMap under "shipmap"; without that
		// bundle this line throws.
		shipmap =(HashMap<String, Object>) getIntent().getBundleExtra("ship").getSerializable("shipmap");
		
		// With an empty map, relationship, member_type and frompage stay empty and imgid stays 0.
		if (!shipmap.isEmpty()) {
			//关系
			relationship = shipmap.get("relationship") == null ? "" : shipmap.get("relationship").toString();
			//人员类别
			member_type = shipmap.get("member_type") == null ? "" : shipmap.get("member_type").toString();

			// The "img" value must be an Integer resource id or the cast fails.
			imgid = shipmap.get("img") == null ? R.drawable.relationman1
					: (Integer)shipmap.get("img");
			//frompage 判断从哪个界面跳转过来
			frompage =shipmap.get("frompage")==null?"":shipmap.get("frompage").toString();
		}
		// initview reads relationship and imgid, so it must come after the map is unpacked.
		initview();

	}
	@SuppressLint("ShowToast")
	private void initview() {
		personnameView = (EditText) findViewById(R.id.personnameView);
		shipView = (TextView) findViewById(R.id.shipView);
		shipView.setText(relationship);
		noView = (EditText) findViewById(R.id.noView);
		phoneView = (EditText) findViewById(R.id.phoneView);
		img = (ImageView) findViewById(R.id.img);
		img.setBackgroundResource(imgid);
		//默认参保地
		defaultcheck = (CheckBox) findViewById(R.id.defaultcheck);

		back_btn=(ImageView)findViewById(R.id.back_btn);
		add_btn=(Button)findViewById(R.id.add_btn);

		personview=(ImageView)findViewById(R.id.personimg);

		areaimg = (ImageView)findViewById(R.id.areaimg);
		areaView = (EditText)  findViewById(R.id.areaView);
		
		// 医保卡密码
		RelativeLayout_mi_pwdView = (RelativeLayout)  findViewById(R.id.RelativeLayout_mi_pwdView);
		mi_pwdView = (EditText)  findViewById(R.id.mi_pwdView);
		// INVISIBLE hides the row but keeps its space in the layout; onActivityResult toggles it
		// when the area changes.
		RelativeLayout_mi_pwdView.setVisibility(View.INVISIBLE);
		
		sipersonnoView = (EditText) findViewById(R.id.sipersonnoView);
		
		
		// 选择参保地
		areaimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FamilyMemberAdd.this, ChoiceCity.class);
				startActivityForResult(intent, AREA_CODE);

			}
		});

		add_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkInput validates the form and also copies the trimmed values into the member
				// fields, so the delayed request sends what was on screen at this click.
				if(checkInput()){
					showProgressIndicator(TAG, "正在加载.....");
					// 调用delayRunAction方法,在delayRunAction方法中进行网络查询
					startDelayLanuch(500, "initGetData");
				}
			}
		});

		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 通过手机通讯录添加
		personview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Asks for a single phone-type item, so the returned Uri points at one row that
				// onActivityResult reads.
				intent.setType("vnd.android.cursor.item/phone");

				startActivityForResult(intent, PICK_CONTACT);
			}
		});
		
		//editText 获取光标
		personnameView.setOnClickListener(onClickListener);
		// onClickEvent below handles these five ids by forcing the soft keyboard open on the
		// tapped field.
		phoneView.setOnClickListener(onClickListener);
		noView.setOnClickListener(onClickListener);
		sipersonnoView.setOnClickListener(onClickListener);
		mi_pwdView.setOnClickListener(onClickListener);

	}
	
	/**
	 * 强制显示输入法
	 */
	public static void showSoftInput(Context context,EditText edit){
		// Makes the field focusable, focuses it, moves the cursor to the end of its text, and then
		// asks InputMethodManager to show the keyboard.
		edit.setFocusable(true);
		edit.setFocusableInTouchMode(true);
		edit.requestFocus();
		edit.setSelection(edit.getText().length());
		((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edit, 0);
	}
	
	
	@Override
	protected void onClickEvent(View v) {
		switch(v.getId()){
		case R.id.personnameView:
			showSoftInput(this, personnameView);
			break;
		case R.id.phoneView:
			showSoftInput(this, phoneView);
			break;
		case R.id.noView:
			showSoftInput(this, noView);
			break;
		case R.id.sipersonnoView:
			showSoftInput(this, sipersonnoView);
			break;
			
		case R.id.mi_pwdView:
			showSoftInput(this, mi_pwdView);
			break;
		
			
		}
	}


	/*
	 * 检查用户输入的信息是否正确
	 */
	public boolean checkInput() {
		// false--不发起网络查询，返回
		boolean bFlag = false;
		// Checks run in order and stop at the first failure, which is shown as a toast while bFlag
		// stays false. Example: an 11-digit phone with a 17-character ID fails at the ID-length
		// check, and nothing is copied into the member fields.
		String errorMsg = "";//错误提示信息
		if (areaView.getText().toString() == null
				|| areaView.getText().toString().trim().equals("")) {
			errorMsg = "请选择参保地！";
			showCheckError(errorMsg);

		}else if(personnameView.getText().toString() == null
				|| personnameView.getText().toString().trim().equals("")){
			errorMsg = "请输入姓名或点击图标添加电话联系人！";
			showCheckError(errorMsg);
		}else if(phoneView.getText().toString() == null
				|| phoneView.getText().toString().trim().equals("")){
			errorMsg = "请输入手机号码！";
			showCheckError(errorMsg);
		}else if(phoneView.getText().toString().trim().length() != 11){
			errorMsg = "您输入的手机号码有误，请填写正确的手机号码！";
			showCheckError(errorMsg);
		}else if(noView.getText().toString() == null
				|| noView.getText().toString().trim().equals("")){
			errorMsg = "请输入身份证号！";
			showCheckError(errorMsg);
		}else if(noView.getText().toString().trim().length() != 18){
			errorMsg = "您输入的身份证号有误，请填写正确的身份证号！";
			showCheckError(errorMsg);
		}else if(sipersonnoView.getText().toString() == null
				|| sipersonnoView.getText().toString().trim().equals("")){
			errorMsg = "请输入医保编号！";
			showCheckError(errorMsg);
		}else if(sipersonnoView.getText().toString().trim().length() != 10){
			errorMsg = "您输入的医保编号有误，请填写正确的医保编号！";
			showCheckError(errorMsg);
		}
else{
	// Only area 5301, which transformCode gives for 昆明, needs a password of exactly 6 characters;
	// the early returns skip the copying below.
	if("5301".equals(area_no)){
		// 昆明市医保卡密码6位
		if(mi_pwdView.getText().toString() == null
				|| mi_pwdView.getText().toString().trim().equals("")){
			errorMsg = "请输入医保卡密码！";
			showCheckError(errorMsg);
			return bFlag;
		}else if(mi_pwdView.getText().toString().trim().length() != 6){
			errorMsg = "您输入的医保卡密码有误，请填写正确的医保卡密码！";
			showCheckError(errorMsg);
			return bFlag;
		}
	}

			// Reached only when every check passed; the values set below are what sendrequest
			// sends.
			bFlag = true;

			// 人员参保基本信息
			member_name = personnameView.getText().toString().trim();
			phone_number = phoneView.getText().toString().trim();
			id_number = noView.getText().toString().trim();
			mi_number = sipersonnoView.getText().toString().trim();
			
			// 昆明市参保需要输入医保卡密码
			if("5301".equals(area_no)){
				// For other areas, mi_pwd is the characters at indexes 8 to 13 of the ID. The
				// 18-length check above keeps substring(8, 14) in range, and it gives 6
				// characters, the same length as an entered password.
				mi_pwd = mi_pwdView.getText().toString().trim();
			}else {
				//取身份证号8-13位
				mi_pwd = id_number.substring(8, 14);
			}

			// default_flag is sent as "1" when the default-area box is checked and "0" otherwise.
			if(defaultcheck.isChecked()){
				default_flag = "1";
			}else {
				default_flag = "0";
			}
		}

		return bFlag;

	}
	/**
	 * 错误提示信息
	 * @param errorMsg
	 */
	public void showCheckError(String errorMsg){

		// The literal 1 equals Toast.LENGTH_LONG.
		Toast.makeText(getApplicationContext(), errorMsg, 1).show();


	}



	@Override
	protected void delayRunAction(String tag) {
		// Runs for the "initGetData" tag scheduled by the add button; the tag is not checked, so
		// any delayed action sends the request.
		sendrequest();

	}

	public void sendrequest() {
		HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
		// The declarant's ID number and name and the secretkeyid come from the "lock" preferences,
		// each defaulting to empty.
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		people_idnumber= read.getString("aac002", "");
		people_name= read.getString("aac003", "");
		httpPacketsObject.setUserid("");
		// The header fields are fixed values except secretkeyid; the request body is the map built
		// below.
		httpPacketsObject.setServiceid("8008010002");
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("1233333321");
		httpPacketsObject.setUserauthtype("0");
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject.setSecretkeyid(secretkeyid);
		httpPacketsObject.setUsertoken("");
		httpPacketsObject.setBatchno("x");
		httpPacketsObject.setSrcmsgid("x");
		httpPacketsObject.setDesmsgid("x");
		httpPacketsObject.setDistrictid("");
		// Keys are the request field names; values are the member fields set by checkInput,
		// member_type from shipmap, and area_no from the area picker.
		HashMap<String, String> inputnameValuePairs = new HashMap<String, String>();
		// 申报人证件号码，姓名
		inputnameValuePairs.put("people_idnumber",
				people_idnumber);
		inputnameValuePairs.put("people_name",
				people_name);

		// 成员信息
		inputnameValuePairs.put("member_type",
				member_type);
		inputnameValuePairs
				.put("id_number", id_number);
		inputnameValuePairs
				.put("member_name", member_name);
		inputnameValuePairs.put("phone_number",
				phone_number);

		 // 医保编号，参保地
		inputnameValuePairs.put("mi_number",
				mi_number);
		inputnameValuePairs.put("area_no",
				area_no);
		inputnameValuePairs.put("default_flag",
				default_flag);
		inputnameValuePairs
				.put("mi_pwd", mi_pwd);
		// A null result takes the network-error branch at the end of this method.
		JSONObject returnJson = HttpRequestService.sendHttpRequest(this,
				httpPacketsObject, inputnameValuePairs);
		if (returnJson != null) {

			try {
				// 处理解析调用手机服务返回的数据包
				JSONObject returnJSONObject = returnJson
						.getJSONObject("pspenv");

				// The reply must hold pspenv with psppilot and pspbody inside it; org.json's
				// getJSONObject throws when one is missing, which lands in the catch below as a
				// network error.
				if (returnJSONObject != null) {
					JSONObject returnPsppilot = returnJSONObject
							.getJSONObject("psppilot");

					// 返回包体信息
					JSONObject resultJSONObject = returnJSONObject
							.getJSONObject("pspbody");
					// 返回交易状态码
					String statuscode = returnPsppilot
							.optString("statuscode");
					// 成功
					if ("900000".equals(statuscode)) {
						//通知成员列表更新
						MessageBundle messageBundle =new MessageBundle();
						// Status 900000 is success; this message asks FamilyMemberMaintain's list
						// to refresh.
						messageBundle.name = FamilyMemberMaintain.MEMBER_ADD;
						InternalMessageBus.getInstance().postMessage(messageBundle);
						
						
						// The server's statusmessage is toasted on both success and failure.
						String statusmessage = returnPsppilot
								.optString("statusmessage") == null ? ""
										: returnPsppilot
										.optString("statusmessage");
								dismissProgressIndicator(TAG);
								Toast.makeText(getApplicationContext(),
										statusmessage, 1).show();
								// 从选择成员界面进入时返回该界面
								if(frompage.equals("SelectMember")){
									
									// When opened from SelectMember, a second message goes to
									// SelectMember, and it is brought back with CLEAR_TOP, which
									// closes activities above it in the task; otherwise this
									// screen just finishes.
									MessageBundle message =new MessageBundle();
									message.name = SelectMember.MEMBER_ADD_ZJ;
									InternalMessageBus.getInstance().postMessage(message);
									
									Intent intent = new Intent();
									intent.setClass(this, SelectMember.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);

									finish();
								}else{
								finish();
								}

						} else {

							// On a non-success status the screen stays open, so the user can
							// correct the input and retry.
							dismissProgressIndicator(TAG);
							String statusmessage = returnPsppilot
									.optString("statusmessage") == null ? ""
											: returnPsppilot
											.optString("statusmessage");

									Toast.makeText(getApplicationContext(), statusmessage,
											1).show();
								

							
						}

					}

				} catch (Exception e) {
					dismissProgressIndicator(TAG);
					Toast.makeText(getApplicationContext(), "网络错误，请稍后再试!", 1).show();
					e.printStackTrace();
				}
			} else {
				dismissProgressIndicator(TAG);
				Toast.makeText(getApplicationContext(), "网络错误，请稍后再试!", 1).show();
			}
		

	}

	/**
	 * 重写父类的返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen here, without passing the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return false;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String cityName = "";
		switch (requestCode) {
		case AREA_CODE:
			// A cancelled picker returns null data, so the area text and area_no stay unchanged.
			if (data == null || data.getExtras() == null) {
				break;
			}
			cityName = data.getExtras().getString("cityName");
			// area_no is derived from the displayed name. For example, "昆明市" matches ".*昆明.*" and
			// gives 5301, which reveals the password row below.
			areaView.setText(cityName);
			 // 参保地
			area_no = transformCode(areaView.getText().toString().trim());
			// 昆明市参保地，输入医保卡密码
			if("5301".equals(area_no)){
				RelativeLayout_mi_pwdView.setVisibility(View.VISIBLE);
			}else {
				RelativeLayout_mi_pwdView.setVisibility(View.INVISIBLE);
			}
			break;
		case PICK_CONTACT: {
			if (resultCode == RESULT_OK) {
				// Get the URI that points to the selected contact
				Uri contactUri = data.getData();

				final CursorLoader cursorLoader = new CursorLoader(this,
						contactUri, null, null, null, null);
				// loadInBackground runs the query on the calling thread; the first row of the
				// picked item supplies _id and display_name.
				Cursor c = cursorLoader.loadInBackground();

				if (c.moveToFirst()) {
					String contactId = c.getString(c
							.getColumnIndexOrThrow("_id"));
					String name = c.getString(c
							.getColumnIndexOrThrow("display_name"));
					String number = "No phone Number";

					// Query the Phone table for the number
					Cursor phones = getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "_id=" + contactId, null,
							null);
					// Phone rows are filtered by _id equal to the picked row's id. If none is
					// found, the 15-character "No phone Number" goes into the phone field and
					// later fails the 11-length check.
					if (phones.moveToFirst()) {
						number = phones.getString(phones
								.getColumnIndexOrThrow("data1"));
					}
					phones.close();

					personnameView.setText(name);
					phoneView.setText(number);

				}
				c.close();
			}
			break;
		}
		default:

		}

	}

	/**
	 * 参保地
	 * 
	 * @param cityname
	 * @return
	 */
	public String transformCode(String cityname) {
		// Patterns are tried in table order and the first match wins; each is a contains test, so
		// "大理州" gives 5329, and a name with no match returns an empty string.
		String areaNo = "";
		String str[][] = { { ".*省直.*", "5300" },
				{ ".*昆明.*", "5301" },
				{ ".*曲靖.*", "5303" },
				{ ".*玉溪.*", "5304" },
				{ ".*保山.*", "5305" },
				{ ".*昭通.*", "5306" },
				{ ".*丽江.*", "5307" },
				{ ".*普洱.*", "5308" },
				{ ".*临沧.*", "5309" },
				{ ".*楚雄.*", "5323" },
				{ ".*红河.*", "5325" },
				{ ".*文山.*", "5326" },
				{ ".*西双版纳.*", "5328" },
				{ ".*大理.*", "5329" },
				{ ".*德宏.*", "5331" },
				{ ".*怒江.*", "5333" },
				{ ".*迪庆.*", "5334" } };
		for (int i = 0; i < str.length; i++) {
			if (cityname.matches(str[i][0])) {
				areaNo = str[i][1];
				break;
			}
		}

		return areaNo;
	}

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each finger-down, the keyboard is hidden if the focus is in an EditText and the touch
		// falls outside it; the event is still dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isHideInput(v, ev)) {
				hideSoftInput(v);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// 触点在当前输入框之外时隐藏软键盘
	private boolean isHideInput(View v, MotionEvent ev) {
		boolean isHide = false;
		if (v != null && (v instanceof EditText)) {
			// The field's bounds come from its window location and size; a touch exactly on an
			// edge counts as outside.
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (!(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev
					.getY() < bottom)) {
				isHide = true;
			}
		}
		return isHide;
	}

	private void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS does not hide a keyboard shown with SHOW_FORCED; showSoftInput above
		// uses flag 0, so the keyboard it opens can be hidden here.
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
