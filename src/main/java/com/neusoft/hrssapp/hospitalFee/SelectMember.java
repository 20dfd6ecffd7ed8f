/*
 * Shows the signed-in user and their family members in a grid, and when one is tapped asks the
 * server whether that member has a card at the hospital passed in by the caller. The tags given to
 * startDelayLanuch are the ones delayRunAction dispatches on: "grid" sends the card query, and any
 * other tag reloads the member list. member_list backs the grid adapter and is rebuilt on each
 * load. map holds the tapped row and is set before the "grid" launch, so the card query uses that
 * row. A MEMBER_ADD_ZJ message reloads the list, and the add button opens SelectRelationship.
 */
package com.neusoft.hrssapp.hospitalFee;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.registration.BindingTreatmentCard;
import com.neusoft.hrssapp.registration.FamilyMemberMaintain;
import com.neusoft.hrssapp.registration.SelectRelationship;
import com.neusoft.hrssapp.util.Constant;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SelectMember extends BaseActivity{

	/**
	 * The message name is the literal followed by Class.toString() of FamilyMemberMaintain, which
	 * is "class " plus its qualified name. UIMessageHandler compares incoming names against this
	 * value.
	 */
	public static String MEMBER_ADD_ZJ = "MEMBER_ADD_ZJ" + FamilyMemberMaintain.class.toString();

	private GridView select_grid_member;
	private SimpleAdapter adapter;
	/**
	 * Rows shown by the grid; the adapter holds this same list, so it must be changed in place and
	 * then followed by notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> member_list = new ArrayList<HashMap<String, Object>>();
	private Button add_member;
	private ImageView back_btn;
	/**
	 * The row of the most recently tapped member; it is empty until the first tap, so
	 * sentDataRequest2 would then send empty name and id strings.
	 */
	private HashMap<String, Object> map = new HashMap<String, Object>();
	/**
	 * Hospital id from the launching intent; it stays "" when no "bundle" extra is present and is
	 * forwarded to both the card query and the binding page.
	 */
	private String hospid = "";
	private String hospname = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_member);
		//接收传递的信息
		Bundle bundle = getIntent().getBundleExtra("bundle");
		// Callers pass values inside an extra named "bundle" rather than as top-level extras.
		if(bundle != null)
		{
			hospid = bundle.getString("hospid");
			hospname = bundle.getString("hospname");
		}
		initView();

	}

	public void initView(){
		// Registered before the first load, so a MEMBER_ADD_ZJ message that arrives while the page
		// is open triggers a refresh.
		addMessage(SelectMember.MEMBER_ADD_ZJ);
		select_grid_member = (GridView)findViewById(R.id.select_grid_member);
		// Each row map supplies its "itemUnSelectedImage" drawable id to the image view and its
		// "relationAndName" label to the text view.
		adapter = new SimpleAdapter(this, member_list, R.layout.select_relationship_griditem, 
				new String[]{"itemUnSelectedImage","relationAndName"},
				new int[]{R.id.iv_app_center_item_image,R.id.relationship});
		select_grid_member.setAdapter(adapter);
		select_grid_member.setOnItemClickListener(new myOnItemClickListener());

		back_btn = (ImageView)findViewById(R.id.back_btn); 
		add_member = (Button)findViewById(R.id.add_member);
		back_btn.setOnClickListener(onClickListener);
		add_member.setOnClickListener(onClickListener);
		// 延迟启动请求
		startDelayLanuch(50, "getmember");
	}
	@Override
	public void UIMessageHandler(Message msg) {
		super.UIMessageHandler(msg);

		String messageName = msg.getData().getString("name");
		// A member added elsewhere sends this name; the list is reloaded after 300 ms with a
		// spinner, and sentDataRequest1 later dismisses it.
		if(messageName.equals(SelectMember.MEMBER_ADD_ZJ))
		{
			showProgressIndicator(TAG,"正在加载......");
			startDelayLanuch(300, "getmember");
		}
	}
	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		// The relationship picker is opened with frompage "SelectMember" inside a "bundle" extra,
		// the same shape onCreate here reads.
		case R.id.add_member:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("frompage", "SelectMember");
			intent.putExtra("bundle", bundle);
			intent.setClass(SelectMember.this, SelectRelationship.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	//捕获返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key closes the page, and every key reports false as unhandled.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return false;
	}


	/**
	 * 根据tag分发请求："grid"发送所选成员请求，其他获取成员列表
	 */
	@Override
	protected void delayRunAction(String strMessage){
		// Only the exact tag "grid" sends the card query; "getmember" and every other tag refresh
		// the list.
		if(strMessage.equals("grid"))
		{
			sentDataRequest2();
		}
		else 
		{
			sentDataRequest1();
		}

	}
	/**
	 * 获取本人及家庭成员信息
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	private void sentDataRequest1(){
		// The key id and the user's aac002/aac003 values are all read from the private "lock"
		// preferences; a missing key yields "".
		SharedPreferences preferences = SelectMember.this.getSharedPreferences("lock", Activity.MODE_PRIVATE);
		// 构造HttpPacketsObject类，并设置请求头属性
		HttpPacketsObject req = new HttpPacketsObject();
		req.setUserid("");
		req.setServiceid("8008010001");
		req.setEncryptkeymode("2");
		req.setBodyencryptedflag("1");
		req.setHeaderencryptedflag("1");
		req.setSrcsysauthtype("1");
		req.setSrcsystoken("1233333321");
		req.setUserauthtype("0");
		
		String secretkeyid = preferences.getString("secretkeyid", "");
		
		req.setSecretkeyid(secretkeyid);

		req.setUsertoken("");
		req.setBatchno("x");
		req.setSrcmsgid("x");
		req.setDesmsgid("x");
		req.setDistrictid("");

		String aac002 = preferences.getString("aac002", "");
		String aac003 = preferences.getString("aac003", "");	
		
	
		// 构造请求参数
		HashMap<String, String> parmaters = new HashMap<String, String>();
		parmaters.put("aac002", aac002);
		parmaters.put("aac003", aac003);
		try {
			JSONObject mJson = HttpRequestService.sendHttpRequest(this, req, parmaters);
			// A null response leaves the list unchanged, and the dismiss call at the end of the
			// method still closes the spinner.
			if (mJson != null) {

				JSONObject pspenvObject = mJson.getJSONObject("pspenv");

				if (pspenvObject != null) {

					JSONObject pspPilotObject = pspenvObject.getJSONObject("psppilot");

					// get throws when "statuscode" is absent, so that case ends in the catch block
					// and shows the network toast.
					String statuscode = pspPilotObject.get("statuscode") == null ? "" : pspPilotObject.get(
							"statuscode").toString();
					String statusMessage = pspPilotObject.optString("statusmessage") == null ? "" : pspPilotObject.optString("statusmessage");

					// Only "900000" rebuilds the grid; any other status leaves the old rows in
					// place and shows no message.
					if ("900000".equals(statuscode)) {
	
						JSONObject pspbodyObject = pspenvObject.getJSONObject("pspbody");
						// 解析后台的数据
						HashMap<String, Object> returnData;

						// The decrypted body is expected to carry the user's own fields plus a
						// "familyMemberList"; missing fields come back as nulls, which fail at the
						// equals calls below and reach the catch block.
						returnData = HttpRequestService.decryptBodyDataForSelectVisitPeople(this, pspPilotObject, pspbodyObject);

						/** 我的信息 */
						String peopleid = (String)returnData.get("peopleid");
						String idnumber = (String)returnData.get("idnumber");
						String peoplename = (String)returnData.get("peoplename");
						String birthday = (String)returnData.get("birthday");
						String sextype = (String)returnData.get("sextype");
						String phonenumber = (String)returnData.get("phonenumber");
						String minumber = (String)returnData.get("minumber");
						String areano = (String)returnData.get("areano");
						String defaultflag = (String)returnData.get("defaultflag");

						
						HashMap<String, Object> myselfHashMap = new HashMap<String, Object>();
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
						
						// A sex code that is neither the man nor the woman constant puts no image
						// key in the row.
						if (sextype.equals(Constant.SEXTYPE_MAN)) {
							myselfHashMap.put("itemUnSelectedImage", R.drawable.relationman1);
						} else if (sextype.equals(Constant.SEXTYPE_WOMAN)) {
							myselfHashMap.put("itemUnSelectedImage", R.drawable.relationwoman1);
						}
						// Label is "我-" plus the name; for example, peoplename 张三 gives "我-张三".
						myselfHashMap.put("relationAndName",	"我-" + peoplename);
						
						// Clearing first keeps repeated reloads from duplicating rows, and the
						// user's own row is always at position 0, ahead of the family rows.
						member_list.clear();
						member_list.add(myselfHashMap);
						
						
						
						
						/**家庭成员信息*/
						ArrayList<HashMap<String, Object>> familyMemberList = (ArrayList<HashMap<String, Object>>) returnData.get("familyMemberList");

						// Server maps are changed in place and added as grid rows, so each row
						// keeps every field the server sent alongside the two display keys.
						for (int i=0;i<familyMemberList.size();i++)
						{
							HashMap<String, Object> familyMemberHashMap = familyMemberList.get(i);

							String membertype = (String)familyMemberHashMap.get("membertype");
							String membername = (String)familyMemberHashMap.get("membername");
							String familySextype = (String)familyMemberHashMap.get("sextype");
							String defaultflag2 = (String)familyMemberHashMap.get("defaultflag");
							// Fixed relations get fixed images; kinsfolk, friend and other fall
							// back to the man or woman image by sex code. An unmatched relation
							// type is still added, but with neither display key.
							if(membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_FATHER)){
								familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationfather1);
								familyMemberHashMap.put("relationAndName",	"爸爸-" + membername);
							}else if(membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_MOTHER)){
								familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationmother1);
								familyMemberHashMap.put("relationAndName",	"妈妈-" + membername);
							}else if(membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_LOVER)){
								familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationlover1);
								familyMemberHashMap.put("relationAndName",	"爱人-" + membername);
							}else if(membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_SON)){
								familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationson1);
								familyMemberHashMap.put("relationAndName",	"儿子-" + membername);
							}else if(membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_DAUGHTER)){
								familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationdaughter1);
								familyMemberHashMap.put("relationAndName",	"女儿-" + membername);
							}else if(membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_BROTHER)){
								familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationbrother1);
								familyMemberHashMap.put("relationAndName",	"兄弟-" + membername);

							}else if(membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_SISTHER)){
								familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationsisther1);
								familyMemberHashMap.put("relationAndName",	"姐妹-" + membername);

							}else if(membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_KINSFOLK)){
								if (familySextype.equals(Constant.SEXTYPE_MAN)) {
									familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationman1);
								} else if (familySextype.equals(Constant.SEXTYPE_WOMAN)) {
									familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationwoman1);
								}
								familyMemberHashMap.put("relationAndName",	"亲属-" + membername);
							}else if(membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_FRIEND)){
								if (familySextype.equals(Constant.SEXTYPE_MAN)) {
									familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationman1);
								} else if (familySextype.equals(Constant.SEXTYPE_WOMAN)) {
									familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationwoman1);
								}
								familyMemberHashMap.put("relationAndName",	"朋友-" + membername);
							}else if(membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_OTHER)){
								if (familySextype.equals(Constant.SEXTYPE_MAN)) {
									familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationman1);
								} else if (familySextype.equals(Constant.SEXTYPE_WOMAN)) {
									familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationwoman1);
								}
								familyMemberHashMap.put("relationAndName",	"其他-" + membername);
							}
							// Rows are appended in server order after the user's own row.
							member_list.add(familyMemberHashMap);
						}
						// The adapter is refreshed only after the whole list is rebuilt, so the
						// grid never shows a half-filled list.
						adapter.notifyDataSetChanged();
						dismissProgressIndicator(TAG);

					}
				}
			}
		} catch (Exception e) {
			// Any parse, cast or null failure, as well as a network error, lands here with a long
			// toast; Toast length 1 is LENGTH_LONG.
			dismissProgressIndicator(TAG);
			Toast.makeText(SelectMember.this, "网络异常，请稍后重试！", 1).show();
		}
		// Runs on every path, including a non-success status and a null response.
		dismissProgressIndicator(TAG);
	}


	/** 按所选成员发送请求，并跳转到相应页面 **/
	@SuppressWarnings({ "unused", "unchecked" })
	private void sentDataRequest2(){
		SharedPreferences preferences = SelectMember.this.getSharedPreferences("lock", Activity.MODE_PRIVATE);
		// 构造HttpPacketsObject类，并设置请求头属性
		HttpPacketsObject req = new HttpPacketsObject();
		req.setUserid("");
		req.setServiceid("8008020005");
		req.setEncryptkeymode("2");
		req.setBodyencryptedflag("1");
		req.setHeaderencryptedflag("1");
		req.setSrcsysauthtype("1");
		req.setSrcsystoken("1233333321");
		req.setUserauthtype("0");
		String secretkeyid = preferences.getString("secretkeyid", "");
		
		req.setSecretkeyid(secretkeyid);

		req.setUsertoken("");
		req.setBatchno("x");
		req.setSrcmsgid("x");
		req.setDesmsgid("x");
		req.setDistrictid("");

		// Each field falls back to "" when the tapped row lacks it; for the user's own row all
		// five keys are set by sentDataRequest1.
		String outpatientname = map.get("membername") == null ? "" : map.get("membername").toString();
		String idno = map.get("idnumber") == null ? "" : map.get("idnumber").toString();
		String phone = map.get("phonenumber") == null ? "" : map.get("phonenumber").toString();
		String sex = map.get("sextype") == null ? "" : map.get("sextype").toString();
		String birthdate = map.get("birthday") == null ? "" : map.get("birthday").toString();
		
		// 构造请求参数
		HashMap<String, String> parmaters = new HashMap<String, String>();
		// Only hospital, name and id number go to the server; phone, sex and birth date are used
		// only for the binding page.
		parmaters.put("hospid", hospid);
		parmaters.put("outpatientname", outpatientname);
		parmaters.put("idno", idno);
		try {
			JSONObject mJson = HttpRequestService.sendHttpRequest(this, req, parmaters);
			if (mJson != null) {

				JSONObject pspenvObject = mJson.getJSONObject("pspenv");

				if (pspenvObject != null) {

					JSONObject pspPilotObject = pspenvObject.getJSONObject("psppilot");

					String statuscode = pspPilotObject.get("statuscode") == null ? "" : pspPilotObject.get(
							"statuscode").toString();
					String statusMessage = pspPilotObject.optString("statusmessage") == null ? "" : pspPilotObject.optString("statusmessage");

					// pspbody is read only after a success status code.
					// "900000" is the only status treated as success. A card found shows the
					// server message and opens the payment order list; no card opens card
					// binding for the selected member, as in ReservationList.
					if ("900000".equals(statuscode)) {
						JSONObject pspbodyObject = pspenvObject.getJSONObject("pspbody");
						// 解析后台的数据 
						ArrayList<HashMap<String, Object>> reData = HttpRequestService.decryptBodyData(this, pspPilotObject, pspbodyObject);
						// A non-empty result means the member already has a card here; an empty
						// list sends the user to bind one.
						if(!reData.isEmpty())
						{
							Toast.makeText(SelectMember.this, statusMessage, 1).show();
							//跳入缴费订单列表页面
							Intent intent1 = new Intent(SelectMember.this,PaymentOrderList.class);
							startActivity(intent1);
						}
						else
						{
							//跳入绑定页面
							Intent intent = new Intent(SelectMember.this,BindingTreatmentCard.class);
							// These values are put as top-level extras through putExtras, not
							// under a "bundle" key; empty strings stand for the fields the grid
							// row does not hold.
							Bundle bundle = new Bundle();
							bundle.putString("hospid", hospid);
							bundle.putString("outpatientid", "");
							bundle.putString("outpatientname", outpatientname);
							bundle.putString("idno",idno);
							bundle.putString("sex", sex);
							bundle.putString("nation", "");
							bundle.putString("nationality", "");
							bundle.putString("address","");
							bundle.putString("phone",phone);
							bundle.putString("frompage", "SelectMember");
							bundle.putString("birthdate", birthdate);
							intent.putExtras(bundle);
							startActivity(intent);
						}
						dismissProgressIndicator(TAG);
					}
					else
					{
						// A non-success status shows the server's own message, which is "" when
						// the status message is missing.
						dismissProgressIndicator(TAG);
						String message = statusMessage;
						Toast.makeText(SelectMember.this, message, 1).show();
					}
				}
			}
		} catch (Exception e) {
			// A null response skips every branch, so only an exception reaches this dismiss and
			// toast.
			dismissProgressIndicator(TAG);
			String message = "网络异常，请稍后重试！";
			Toast.makeText(SelectMember.this, message, 1).show();
		}
	}



	/**
	 * Tapping a cell records its row and starts the card query; the row index matches member_list
	 * because the adapter was built on that list.
	 */
	class myOnItemClickListener implements android.widget.AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(android.widget.AdapterView<?> arg0,
				View arg1, int position, long arg3) {
			// The row must be stored before the delayed launch, because sentDataRequest2 reads map
			// when it runs, not when the tap happens.
			map = member_list.get(position);
			showProgressIndicator(TAG,"正在加载......");
			// The "grid" tag routes to sentDataRequest2 in delayRunAction, which dismisses this
			// spinner on a status response or an exception.
			startDelayLanuch(50, "grid");
		}	
	}
}
