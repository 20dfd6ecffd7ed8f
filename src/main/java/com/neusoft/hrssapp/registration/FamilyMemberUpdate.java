/*
 * Shows one family member's details, received as a serialized map in the launching intent's
 * "bundle" extra, and lets the user update the default-patient flag or delete the member through a
 * remote service. onCreate copies the map into the Map-suffixed fields, and initview masks and
 * displays them. The save and delete buttons schedule a delayed tag that delayRunAction routes to
 * sendrequest or sendrequest2. Both requests read peopleid, memberid and peopleormember_flag as
 * set in onCreate, so onCreate must have run first. Contact and city pickers report back through
 * onActivityResult, and transformCode and transformCity convert between area names and codes.
 */
package com.neusoft.hrssapp.registration;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.utilBase.uiBase.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 家庭成员修改
 **/
public class FamilyMemberUpdate extends BaseActivity {
	// 页面元素
	private ImageView back_btn;
	private EditText personnameView, noView, areaView,mi_pwdView,
			sipersonnoView;
	private TextView shipView;
	private EditText phoneView;
	private Button save_btn, delete_btn;
	private ImageView img;
	private CheckBox defaultcheck;
    private ImageView personview,areaimg;
	// 页面元素
	final int PICK_CONTACT = 0;
	final int AREA_CODE = 1;
	// 修改后的数据
	private String people_idnumber = "";
	private String people_name = "";
	private String member_type = "";// 成员类型
	private String id_number = "";// 身份证号码
	private String member_name = "";// 成员姓名
	private String phone_number = "";// 电话号码
	private String mi_number = "";// 帐号
	private String area_no = "";// 城市代码
	private String mi_pwd = "";// 密码（服务密码）
	private String default_flag = "";// 是否默认就诊人（0为非默认，1为默认）
	private String relationship = "";// 关系
	/**
	 * Fields ending in Map hold the values received from the caller, while the plain fields above
	 * hold what initdata reads back from the inputs.
	 */
	private String member_typeMap = "";// 成员类型（00为本人）
	private String id_numberMap = "";// 身份证号码
	private String member_nameMap = "";// 成员姓名
	private String phone_numberMap = "";// 电话号码
	private String mi_numberMap = "";// 帐号
	private String area_noMap = "";// 城市代码
	private String default_flagMap = "";// 是否默认就诊人（0为非默认，1为默认）
	private String mi_pwdMap = "";// 密码（服务密码）
	private String relationshipMap = "";// 关系
	private int imgidMap;// 头像

	private String memberid = "";
	/**
	 * Set in onCreate from the member type: "00" gives "1" and anything else gives "2". initview
	 * also uses it to disable deletion.
	 */
	private String peopleormember_flag = ""; // 是否是本人（1为本人，2为成员）
	private String peopleid = "";

	// 传递数据
	private HashMap<String, Object> membermap = new HashMap<String, Object>();
	private int imgid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.family_member_update);
		// Without the bundle extra the activity toasts and finishes, but initview still runs below
		// with every field empty.
		Bundle b = this.getIntent().getBundleExtra("bundle");
		if (b != null) {
			membermap = (HashMap<String, Object>) b.getSerializable("pushmap");
			if (membermap != null) {
				member_typeMap = membermap.get("membertype") == null ? ""
						: (String) membermap.get("membertype").toString();
				// For the account holder (type "00") the person id is the entry's own memberid;
				// for other members it comes from the peopleid key. Either way both ids must be
				// non-empty for the requests to be sent.
				if (member_typeMap.equals("00")) {
					peopleormember_flag = "1";// 本人
					peopleid = membermap.get("memberid") == null ? ""
							: membermap.get("memberid").toString();// 本人memberid
				} else {
					peopleormember_flag = "2";// 成员
					peopleid = membermap.get("peopleid") == null ? ""
							: membermap.get("peopleid").toString();// 本人peopleid
				}
				memberid = membermap.get("memberid") == null ? ""
						: membermap.get("memberid").toString();// 成员memberid
				id_numberMap = membermap.get("idnumber") == null ? ""
						: membermap.get("idnumber").toString();
				member_nameMap = membermap.get("membername") == null ? ""
						: membermap.get("membername").toString();
				phone_numberMap = membermap.get("phonenumber") == null ? ""
						: membermap.get("phonenumber").toString();
				area_noMap = membermap.get("areano") == null ? "" : membermap
						.get("areano").toString();
				default_flagMap = membermap.get("defaultflag") == null ? ""
						: membermap.get("defaultflag").toString();
				// A missing img key falls back to a default drawable; a present value must parse
				// as an int resource id, or parseInt throws.
				imgidMap = membermap.get("img") == null ? R.drawable.relationman1
						: Integer.parseInt(membermap.get("img").toString());
				relationshipMap = membermap.get("membership") == null ? ""
						: membermap.get("membership").toString();
				mi_numberMap = membermap.get("minumber") == null ? ""
						: membermap.get("minumber").toString();
			}
		} else {
			Toast.makeText(this, "系统错误", Toast.LENGTH_LONG).show();
			finish();
		}
		initview();
	}

	@SuppressLint("ShowToast")
	private void initview() {

		personnameView = (EditText) findViewById(R.id.personnameView);
		shipView = (TextView) findViewById(R.id.shipView);
		noView = (EditText) findViewById(R.id.noView);
		phoneView = (EditText) findViewById(R.id.phoneView);
		img = (ImageView) findViewById(R.id.img);
		defaultcheck = (CheckBox) findViewById(R.id.defaultcheck);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		save_btn = (Button) findViewById(R.id.save_btn);
		delete_btn = (Button) findViewById(R.id.delete_btn);

		back_btn.setOnClickListener(onClickListener);
		save_btn.setOnClickListener(onClickListener);
		delete_btn.setOnClickListener(onClickListener);
		// The account holder's own record cannot be deleted here, so the button is disabled and
		// greyed out.
		if (peopleormember_flag.equals("1")) {
			delete_btn.setEnabled(false);
			delete_btn.setTextColor(getResources().getColor(R.color.gray_bfbfbf));
		}
		personview = (ImageView) findViewById(R.id.personimgView);
		areaimg = (ImageView) findViewById(R.id.areaimg);
		areaView = (EditText) findViewById(R.id.areaView);
		sipersonnoView = (EditText) findViewById(R.id.sipersonnoView);
		mi_pwdView = (EditText) findViewById(R.id.mi_pwdView);//密码

		// 展现用到的数据
		String idnumber_show = "";// 身份证号码
		String phonenumber_show = "";// 成员手机号
		String minumber_show = "";
		// Masking keeps the first 6 characters and everything from index 14, so an 18-character id
		// shows 6 characters, 8 asterisks, then its last 4. A non-empty id shorter than 14
		// characters makes substring throw.
		if (!"".equals(id_numberMap)) {
			idnumber_show = id_numberMap.substring(0, 6) + "********"
					+ id_numberMap.substring(14);
		} else {
			idnumber_show = id_numberMap;
		}
		// Phone and insurance numbers keep characters 0 to 2 and everything from index 7, so an
		// 11-digit number shows 3 digits, 4 asterisks, then the last 4. Non-empty values shorter
		// than 7 characters throw.
		if (!"".equals(phone_numberMap)) {
			phonenumber_show = phone_numberMap.substring(0, 3) + "****"
					+ phone_numberMap.substring(7);
		} else {
			phonenumber_show = phone_numberMap;
		}
		if (!"".equals(mi_numberMap)) {
			minumber_show = mi_numberMap.substring(0, 3) + "****"
					+ mi_numberMap.substring(7);
		} else {
			minumber_show = mi_numberMap;
		}
		// 展现数据
		personnameView.setText(member_nameMap);
		shipView.setText(relationshipMap);
		noView.setText(idnumber_show);
		phoneView.setText(phonenumber_show);
		img.setBackgroundResource(imgidMap);
		if (default_flagMap.equals("1")) {
			defaultcheck.setChecked(true);
		} else {
			defaultcheck.setChecked(false);
		}
		// The stored area code is shown as a city name, and initdata turns it back into a code
		// with transformCode on save, so the two tables must stay consistent.
		areaView.setText(transformCity(area_noMap));
		sipersonnoView.setText(minumber_show);

	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.areaimg:
			Intent it = new Intent();
			it.setClass(this, ChoiceCity.class);
			startActivityForResult(it, AREA_CODE);
			break;

		case R.id.personimg:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("vnd.android.cursor.item/phone");
			startActivityForResult(intent, PICK_CONTACT);
			break;

		// initdata must run before the delayed request, because sendrequest reads default_flag,
		// which stays empty and fails validation until initdata sets it.
		case R.id.save_btn:
			initdata();
			showProgressIndicator(TAG, "正在加载.....");
			startDelayLanuch(500, "initGetData");
			break;
		case R.id.delete_btn:
			showDialog();
			break;
		}
	}

	/**
	 * Dispatches on the tag strings that onClickEvent and showDialog pass to startDelayLanuch; a
	 * tag matching neither does nothing.
	 */
	@Override
	protected void delayRunAction(String tag) {
		// 初始化数据
		if (tag.equals("initGetData")) {
			sendrequest();// 发送请求
		} else if (tag.equals("deleteFamilyMember")) {
			sendrequest2();
		}
	}

	// 输入框获取内容
	public void initdata() {
		// Captures the edited inputs. The area name goes back through transformCode, so a name
		// matching no pattern yields an empty code.
		id_number = noView.getText().toString(); // 身份证
		member_name = personnameView.getText().toString(); // 姓名
		phone_number = phoneView.getText().toString(); // 手机号码
		mi_number = sipersonnoView.getText().toString(); // 医保卡号
		// 替换地区信息
		area_no = transformCode(areaView.getText().toString());
		mi_pwd = mi_pwdView.getText().toString();
		// After this runs default_flag is always "1" or "0", never empty.
		if (defaultcheck.isChecked()) {
			default_flag = "1"; // 默认就诊人标记
		} else {
			default_flag = "0";
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen without setting a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * Sends the update request synchronously on the calling thread and handles the reply. Every
	 * header field is a fixed value except secretkeyid, which is read from the "lock" preferences
	 * with an empty default.
	 */
	public void sendrequest() {
		// 拼接http
		HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
		// 密钥ID
		SharedPreferences sp = this.getSharedPreferences("lock", 0);
		httpPacketsObject.setUserid("");
		String serviceid = "8008010003";
		httpPacketsObject.setServiceid(serviceid);
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("1233333321");
		httpPacketsObject.setUserauthtype("0");
		String secretkeyid = sp.getString("secretkeyid", "");
		// 密钥ID
		httpPacketsObject.setSecretkeyid(secretkeyid);
		httpPacketsObject.setUsertoken("");
		httpPacketsObject.setBatchno("x");
		httpPacketsObject.setSrcmsgid("x");
		httpPacketsObject.setDesmsgid("x");
		httpPacketsObject.setDistrictid("");

		HashMap<String, String> map = null;
		map = new HashMap<String, String>();
		// The checks run in order, and only the first empty value is reported. Any failure
		// finishes the activity without sending anything.
		boolean flag = false;
		// 防止编码信息为空
		if (peopleid.equals("")) {
			this.showToast("本人id为空，网络错误，请返回重试！");
			flag = true;
			finish();
		} else if (memberid.equals("")) {
			this.showToast("成员id为空，网络错误，请返回重试！");
			flag = true;
			finish();
		} else if (default_flag.equals("")) {
			this.showToast("默认就诊状态为空，网络错误，请返回重试！");
			flag = true;
			finish();
		} else if (peopleormember_flag.equals("")) {
			this.showToast("是否是本人为空，网络错误，请返回重试！");
			flag = true;
			finish();
		}

		// The body carries only the two ids, the default flag and the self/member flag.
		if (flag != true) {
			map.put("member_id", memberid);
			map.put("people_id", peopleid);
			map.put("default_flag", default_flag);
			map.put("peopleormember_flag", peopleormember_flag);

			// 获取JSON
			JSONObject returnJson = HttpRequestService.sendHttpRequest(this,
					httpPacketsObject, map);
			// A null reply leaves the screen as it is. A missing pspenv, psppilot or pspbody
			// object makes getJSONObject throw, which the catch turns into a generic network-error
			// toast.
			if (returnJson != null) {
				try {
					// 处理PSPENV字节点
					JSONObject pspJson = returnJson.getJSONObject("pspenv");
					if (pspJson != null) {
						// 解析psp信息
						JSONObject PILOTJson = pspJson.getJSONObject("psppilot");
						pspJson.getJSONObject("pspbody");
						String statuscode = PILOTJson.optString("statuscode");
						// Only this status code counts as success: the list is told to refresh
						// through the message bus, result code 900000 is set for the caller, the
						// server message is shown and the screen closes. Any other code shows the
						// server message and keeps the screen open for another try.
						if ("900000".equals(statuscode)) {
							// 发送消息给列表刷新
							MessageBundle bundle = new MessageBundle();
							bundle.name = FamilyMemberMaintain.MEMBER_ADD;
							InternalMessageBus.getInstance().postMessage(
									bundle);
							String alterresult = "";
							if (PILOTJson.optString("statusmessage") == null) {
								alterresult = "";
							} else {
								alterresult = PILOTJson
										.optString("statusmessage");
							}
							this.dismissProgressIndicator(TAG);
							// 返回到列表，刷新数据
							setResult(900000);
							Toast.makeText(getApplicationContext(),
									alterresult, Toast.LENGTH_LONG).show();
							finish();

						} else {
							String loginfailTostring = "";
							if (PILOTJson.optString("statusmessage") == null) {
								loginfailTostring = "";
							} else {
								loginfailTostring = PILOTJson
										.optString("statusmessage");
							}
							this.dismissProgressIndicator(TAG);
							Toast.makeText(getApplicationContext(),
									loginfailTostring, Toast.LENGTH_LONG)
									.show();
						}
					}
				} catch (Exception e) {
					this.dismissProgressIndicator(TAG);
					Toast.makeText(getApplicationContext(), "网络错误，请稍后再试!",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();

				}
			}
		}

	}

	/**
	 * Deletes the member with the same service id and header as sendrequest. The body replaces
	 * default_flag with delete_flag "Y", and the default-flag check is left out because initdata
	 * is not called on this path.
	 */
	public void sendrequest2() {
		// 拼接http
		HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
		// 密钥ID
		SharedPreferences sp = this.getSharedPreferences("lock", 0);
		httpPacketsObject.setUserid("");
		String serviceid = "8008010003";
		httpPacketsObject.setServiceid(serviceid);
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("1233333321");
		httpPacketsObject.setUserauthtype("0");
		String secretkeyid = sp.getString("secretkeyid", "");
		// 密钥ID
		httpPacketsObject.setSecretkeyid(secretkeyid);
		httpPacketsObject.setUsertoken("");
		httpPacketsObject.setBatchno("x");
		httpPacketsObject.setSrcmsgid("x");
		httpPacketsObject.setDesmsgid("x");
		httpPacketsObject.setDistrictid("");

		HashMap<String, String> map = null;
		map = new HashMap<String, String>();
		boolean flag = false;
		// 防止编码信息为空
		if (peopleid.equals("")) {
			this.showToast("本人id为空，网络错误，请返回重试！");
			flag = true;
			finish();
		} else if (memberid.equals("")) {
			this.showToast("成员id为空，网络错误，请返回重试！");
			flag = true;
			finish();
		} else if (peopleormember_flag.equals("")) {
			this.showToast("是否是本人为空，网络错误，请返回重试！");
			flag = true;
			finish();
		}

		if (flag != true) {
			map.put("member_id", memberid);
			map.put("people_id", peopleid);
			map.put("delete_flag", "Y");
			map.put("peopleormember_flag", peopleormember_flag);

			// 获取JSON
			JSONObject returnJson = HttpRequestService.sendHttpRequest(this,
					httpPacketsObject, map);
			if (returnJson != null) {
				try {
					// 处理PSPENV字节点
					JSONObject pspJson = returnJson.getJSONObject("pspenv");
					if (pspJson != null) {
						// 解析psp信息
						JSONObject PILOTJson = pspJson.getJSONObject("psppilot");
						pspJson.getJSONObject("pspbody");
						String statuscode = PILOTJson.optString("statuscode");
						// On success the same refresh message and result code as an update are
						// used, so the caller's list reloads after a delete as well.
						if ("900000".equals(statuscode)) {
							// 发送消息给列表刷新
							MessageBundle bundle = new MessageBundle();
							bundle.name = FamilyMemberMaintain.MEMBER_ADD;
							InternalMessageBus.getInstance().postMessage(
									bundle);
							String alterresult = "";
							if (PILOTJson.optString("statusmessage") == null) {
								alterresult = "";
							} else {
								alterresult = PILOTJson
										.optString("statusmessage");
							}
							this.dismissProgressIndicator(TAG);
							// 返回到列表，刷新数据
							setResult(900000);
							Toast.makeText(getApplicationContext(),
									alterresult, Toast.LENGTH_LONG).show();
							finish();

						} else {
							String loginfailTostring = "";
							if (PILOTJson.optString("statusmessage") == null) {
								loginfailTostring = "";
							} else {
								loginfailTostring = PILOTJson
										.optString("statusmessage");
							}
							this.dismissProgressIndicator(TAG);
							Toast.makeText(getApplicationContext(),
									loginfailTostring, Toast.LENGTH_LONG)
									.show();
						}
					}
				} catch (Exception e) {
					this.dismissProgressIndicator(TAG);
					Toast.makeText(getApplicationContext(), "网络错误，请稍后再试!",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();

				}
			}
		}

	}

	/**
	 * 通讯录及地区选择回调
	 */
	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Reads the picked contact's id and display name, then queries the phone table with that
		// id. If no row comes back, the phone field gets the placeholder text. loadInBackground
		// runs synchronously here on the calling thread.
		case PICK_CONTACT:
			if (resultCode == RESULT_OK) {
				Uri contactData = data.getData();
				CursorLoader loader = new CursorLoader(this, contactData, null,
						null, null, null);
				Cursor cursor = loader.loadInBackground();
				// An empty cursor leaves both inputs unchanged.
				if (cursor.moveToFirst()) {
					String id = cursor.getString(cursor
							.getColumnIndexOrThrow(Contacts._ID));
					// 取得联系人姓名
					String name = cursor.getString(cursor
							.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));

					// 此处使用Phone.CONTENT_URI可用于读取多个数据
					String phoneno = "No phone Number";
					Cursor phone = getContentResolver()
							.query(Phone.CONTENT_URI, null,
									Phone._ID + "=" + id, null, null);
					if (phone.moveToFirst()) {
						phoneno = phone.getString(phone
								.getColumnIndexOrThrow(Phone.DATA));
					}
					phone.close();

					personnameView.setText(name);
					phoneView.setText(phoneno);
				}
				cursor.close();
			}

			break;
		case AREA_CODE:
			// Cancelling the city picker returns no extras, so the area field keeps its text.
			if (data == null || data.getExtras() == null) {
				break;
			}
			// 返回码
			String cityname = data.getExtras().getString("cityName");
			areaView.setText(cityname);
			break;
		default:
			break;
		}
	}

	// 地区名转地区代码
	public String transformCode(String cityname) {
		// 声明地区编码
		String areacode = "";
		// 定义地区数组
		String cityCode[][] = { { ".*省直.*", "5300" }, { ".*昆明.*", "5301" },
				{ ".*曲靖.*", "5303" }, { ".*玉溪.*", "5304" }, { ".*保山.*", "5305" },
				{ ".*昭通.*", "5306" }, { ".*丽江.*", "5307" }, { ".*普洱.*", "5308" },
				{ ".*临沧.*", "5309" }, { ".*楚雄.*", "5323" }, { ".*红河.*", "5325" },
				{ ".*文山.*", "5326" }, { ".*西双版纳.*", "5328" }, { ".*大理.*", "5329" },
				{ ".*德宏.*", "5331" }, { ".*怒江.*", "5333" }, { ".*迪庆.*", "5334" } };
		// Patterns are tried in order and the first match wins. Each one matches any name
		// containing the city, e.g. "昆明" matches ".*昆明.*" and yields "5301". A name matching none,
		// including an empty one, returns "".
		for (int i = 0; i < cityCode.length; i++) {
			if (cityname.matches(cityCode[i][0])) {
				areacode = cityCode[i][1];
				break;
			}
		}

		return areacode;
	}

	// 地区编码转地区名
	public String transformCity(String cityname) {
		// 声明地区名
		String areacode = "";
		// 定义地区数组
		String cityCode[][] = { { "昆明", "5301" }, { "曲靖", "5303" },
				{ "玉溪", "5304" }, { "保山", "5305" }, { "昭通", "5306" },
				{ "丽江", "5307" }, { "普洱", "5308" }, { "临沧", "5309" },
				{ "楚雄", "5323" }, { "红河", "5325" }, { "文山", "5326" },
				{ "西双版纳", "5328" }, { "大理", "5329" }, { "德宏", "5331" },
				{ "怒江", "5333" }, { "迪庆", "5334" } };
		// Each code is used as a regex, but as plain digits it matches only exactly, so "5301"
		// yields "昆明". "5300" has an entry in transformCode but none here, so it displays as an
		// empty name, as does any unknown code.
		for (int i = 0; i < cityCode.length; i++) {
			if (cityname.matches(cityCode[i][1])) {
				areacode = cityCode[i][0];
				break;
			}
		}

		return areacode;
	}


	/**
	 * The positive slot holds the cancel button, which only closes the dialog. The confirm button
	 * sits in the negative slot; it shows a progress indicator and schedules the
	 * "deleteFamilyMember" tag.
	 */
	public void showDialog() {

		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("你确定要删除该家庭成员吗？");
		builer.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{

			}
		});
		builer.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgressIndicator(TAG, "正在处理.....");
				startDelayLanuch(500, "deleteFamilyMember");
			}
		});
		builer.create().show();
	}
}
