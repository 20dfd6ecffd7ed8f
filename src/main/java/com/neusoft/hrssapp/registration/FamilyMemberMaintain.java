/*
 * Shows the signed-in user's family members in a list and lets the user open a member for editing.
 * sendrequest reads the user's keys from the "lock" SharedPreferences, posts a query, unpacks the
 * decrypted reply into dataList and appends the user's own record; Myadpter then renders each row
 * with masked ID and phone numbers. Every reload goes through startDelayLanuch, which ends in
 * delayRunAction and so in sendrequest. Reloads are started by onCreate, by a 900000 activity
 * result and by the MEMBER_ADD message. The request, the adapter and the click listener all share
 * dataList, which sendrequest replaces wholesale.
 */
package com.neusoft.hrssapp.registration;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.Constant;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 描述: 亲情账户成员维护
 */
public class FamilyMemberMaintain extends BaseActivity{	
	/**
	 * 成员添加
	 */
	public static String MEMBER_ADD = "MEMBER_ADD"+FamilyMemberMaintain.class.toString();
    private ImageView back_btn; 	// 返回按钮
	private Button add_btn;        //添加按钮
	private ListView family_list;  //家人列表
	/**
	 * Replaced by the server's list inside sendrequest; the adapter and click listener read this
	 * field on every call, so they follow the replacement.
	 */
	private ArrayList<HashMap<String,Object>> dataList =  new ArrayList<HashMap<String,Object>>();	
	private Myadpter simadapter;  //家人列表适配器
	private Handler handler = null;
	
	private int NONE = 0;
	private int OK = 1;
	private int RESULTFAIL = 2;
	private String resultmsg = "网络错误";
	/**
	 * Passed as the request code when opening FamilyMemberUpdate; onActivityResult tests the
	 * result code, not the request code, against the same number.
	 */
	private int UPDATEOK=900000;
		
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_familymember_maintain);		
		initview();
		addMessage(MEMBER_ADD);
		// The first load is delayed by 500 ms; the tag is passed to delayRunAction, which ignores
		// it.
		startDelayLanuch(500, "initGetData");
	}
	@Override
	protected void delayRunAction(String tag){
		// Any tag leads here, so every delayed launch reloads the whole list.
		sendrequest();
	}
	
	/**
	 * 描述：开启子页面回传的结果数据监听
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Only a 900000 result reloads; a cancelled or other result leaves the list as it is.
		switch (resultCode) {
		case 900000:
			// 子页面返回后重新加载数据
			startDelayLanuch(500, "initGetData");
			break;
		default:
			break;
		}
	}
	
	public void UIMessageHandler(Message paramMessage) {
		super.UIMessageHandler(paramMessage);		
		String messageName = paramMessage.getData().getString("name");
		// MEMBER_ADD was registered in onCreate; on receipt the list reloads after 300 ms, which
		// is how it refreshes after an add, since the add screen is not opened for a result.
		if (messageName.equals(MEMBER_ADD)) {
			startDelayLanuch(300, "initGetData");
		} 
	}
	public void initview() {		
		back_btn = (ImageView) findViewById(R.id.back_btn);
		add_btn = (Button) findViewById(R.id.add_btn);
		
		// Both buttons share one listener class that dispatches on the view id.
		back_btn.setOnClickListener(new Btn_onclicklistener());
		add_btn.setOnClickListener(new Btn_onclicklistener());
		
		family_list=(ListView)findViewById(R.id.family_list);
		simadapter=new Myadpter();
		family_list.setOnItemClickListener(new OnItemClickListene());
		family_list.setAdapter(simadapter);	
	} 
	
	/**
	 * @描述：根据身份证号判断性别
	 * @参数：id:身份证号	 
	 */
	public String checkSex(String id){
		// Male is the default and is kept for any ID that is not 18 characters long, and for a
		// null ID or a non-digit at index 16, whose exception is swallowed. The 17th character
		// decides the sex: '4' gives 4 % 2 == 0, so female; '7' gives male.
		String sex = "男";
		try{
			if(id.length()==18){
				String sexsub = id.substring(16,17);
				if(Integer.parseInt(sexsub)%2 == 0){
					sex = "女";
				}else{
					sex = "男";
				}
			}		
		}catch(Exception e){
			
		}
		return sex;
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK){ 
	    	finish();
	    }
	    // Returns false for every key, including Back after finish, so no key is marked as handled
	    // here.
	    return false;
	}
	
	
	public String memberType(String type){
		// Maps codes "00" to "09" to their labels; any other value, including "", yields 其他.
		String memtype="";
		if(type.equals("00")){
			memtype="本人";
		}else if(type.equals("01")){
			memtype="爸爸";
		}else if(type.equals("02")){
			memtype="妈妈";
		}else if(type.equals("03")){
			memtype="爱人";
		}else if(type.equals("04")){
			memtype="儿子";
		}else if(type.equals("05")){
			memtype="女儿";
		}else if(type.equals("06")){
			memtype="兄弟";
		}else if(type.equals("07")){
			memtype="姐妹";
		}else if(type.equals("08")){
			memtype="亲属";
		}else if(type.equals("09")){
			memtype="朋友";
		}else{
			memtype="其他";
		}
		return memtype;
	}
	
	public void sendrequest(){
		// The indicator is dismissed on success with a non-empty list, on a non-success status, or
		// in the catch block.
		showProgressIndicator(TAG,"正在加载，请稍后");
		HttpPacketsObject httpPacketsObject=new HttpPacketsObject();
		// Mode 0 is private mode; this store supplies secretkeyid, aac002 and aac003, each
		// defaulting to "" when absent.
		SharedPreferences read = getSharedPreferences("lock",0);
		//用户号
	    httpPacketsObject.setUserid("");			
	    //方法号
	    httpPacketsObject.setServiceid("8008010001");
	    //服务安全方式
	    httpPacketsObject.setEncryptkeymode("2");
	    //报文体加密标志
	    httpPacketsObject.setBodyencryptedflag("1");
	    //报文头加密
	    httpPacketsObject.setHeaderencryptedflag("1");
	    //接入系统认证方式
	    httpPacketsObject.setSrcsysauthtype("1");
	    //接入系统Token(或密码)
	    httpPacketsObject.setSrcsystoken("YOUR_SRCSYS_TOKEN");
	    //操作员认证方式
	    httpPacketsObject.setUserauthtype("0");
	    //密钥ID
	    String secretkeyid=read.getString("secretkeyid", "");
		httpPacketsObject.setSecretkeyid(secretkeyid);		
		//操作员Token(或密码)
	    httpPacketsObject.setUsertoken("");	    
	    //批次号
	    httpPacketsObject.setBatchno("x");	    
	    //请求方消息ID
	    httpPacketsObject.setSrcmsgid("x");	    
	    //目标系统消息ID
	    httpPacketsObject.setDesmsgid("x");
	    httpPacketsObject.setDistrictid("");
	    
	    //报文体
        String aac002=read.getString("aac002", "");
		String aac003=read.getString("aac003", "");
		
	    HashMap<String, String> input = new HashMap<String, String>();
	    // The request body carries only these two stored values.
	    input.put("aac002", aac002);
	    input.put("aac003", aac003);
	    
	    try {
	    	JSONObject returnJson = HttpRequestService.sendHttpRequest(this,httpPacketsObject, input);
			//判断返回数据为null  
			if (returnJson != null) {
				// The reply nests pspenv, holding psppilot (status) and pspbody (payload);
				// org.json's getJSONObject throws on a missing key, which lands in the catch
				// block.
				JSONObject packetsJson = returnJson.getJSONObject("pspenv");		
				if(packetsJson !=null){
					//解析PSPPilot
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject bodyJson = packetsJson.getJSONObject("pspbody");
					String statuscode=pilotJson.optString("statuscode");
					// The list is emptied before the status is checked, so a failed status leaves
					// an empty list on screen rather than stale rows.
					dataList.clear();
					simadapter.notifyDataSetChanged();
					if ("900000".equals(statuscode)) {
						// The body is decrypted with header data from the pilot; the result holds
						// the user's own fields plus the member list under "familyMemberList".
						HashMap<String,Object> returnData = HttpRequestService.decryptBodyDataForSelectVisitPeople(this,pilotJson,bodyJson);
						String peopleid = (String)returnData.get("peopleid");
						String idnumber=(String)returnData.get("idnumber");
						String peoplename = (String)returnData.get("peoplename");
						String birthday = (String)returnData.get("birthday");
						String sextype = (String)returnData.get("sextype");
						String phonenumber = (String)returnData.get("phonenumber");
						String minumber=(String)returnData.get("minumber");
						String areano=(String)returnData.get("areano");
						String defaultflag=(String)returnData.get("defaultflag");
						
						// The user's own row is built with the same keys the adapter and click
						// listener read, and a fixed relation type from Constant.
						HashMap<String,Object> myselfHashMap = new HashMap<String,Object>();
						myselfHashMap.put("memberid", peopleid);
						myselfHashMap.put("membertype", Constant.FAMILYMEMBER_RELATIONTYPE_MYSELF);	
						myselfHashMap.put("idnumber", idnumber);
						myselfHashMap.put("membername", peoplename);
						myselfHashMap.put("birthday", birthday);
						myselfHashMap.put("sextype", sextype);
						myselfHashMap.put("phonenumber", phonenumber);
						myselfHashMap.put("minumber", minumber);
						myselfHashMap.put("areano", areano);
						myselfHashMap.put("defaultflag", defaultflag);//为1，说明就是该人为默认就诊人
						
						// dataList now references the list returned by the decryption call; later
						// clear() calls empty that list.
						dataList = (ArrayList<HashMap<String, Object>>)returnData.get("familyMemberList");
						// The user's own record is appended last, so it always shows at the
						// bottom.
						dataList.add(myselfHashMap);
						
						if(dataList!=null&&dataList.size()>0){
							simadapter.notifyDataSetChanged();
							dismissProgressIndicator(TAG);
						}
						
					}else{
						dismissProgressIndicator(TAG);	
						showToast(pilotJson.optString("statusmessage")==null?"":pilotJson.optString("statusmessage"));
					}
				}
			}
				
		} catch (Exception e) {
				// Network, JSON or cast failures all end here; the list stays as it was last
				// cleared or filled.
				dismissProgressIndicator(TAG);	
			e.printStackTrace();
		}	
	}   
	
	
	// 实现返回按钮和添加按钮的事件监听
	class Btn_onclicklistener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.add_btn:
				Intent it=new Intent();
				// Opened with startActivity, not for a result; the refresh after adding relies on
				// the MEMBER_ADD message.
				it.setClass(FamilyMemberMaintain.this, SelectRelationship.class);
				startActivity(it);
				break;
			}
		}
		
	}
	
	class Myadpter extends BaseAdapter {
		public int getCount() {
			// Reads the field each time, so notifyDataSetChanged after a reassignment shows the
			// new list.
			return dataList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Recycles rows: a new view is inflated and its holder stored as the tag only when no
			// old view is offered.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(FamilyMemberMaintain.this).inflate(R.layout.family_item, null);
				holder.touxiang = (ImageView) convertView.findViewById(R.id.person_img);
				holder.membernameView = (TextView) convertView.findViewById(R.id.person_name);
				holder.phone_textView = (TextView) convertView.findViewById(R.id.phone_textView);
				holder.id_textView = (TextView) convertView.findViewById(R.id.id_textView);
				holder.member_textView = (TextView) convertView.findViewById(R.id.member_textView);
				holder.falg_imgView = (ImageView) convertView.findViewById(R.id.falg_imgView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(dataList.size() >0){
				String membername;
				String idnumber;
				String phonenumber;
	     		String defaultflag;	     		
	     		String membertype;
	     		
				// Missing fields become "" so the masking and equals calls below never see null.
				if(dataList.get(position).get("membername")==null){
	     			membername = "";
	     		}else{
	     			membername = dataList.get(position).get("membername").toString();
	     		}
				if(dataList.get(position).get("idnumber")==null){
	     			idnumber = "";
	     		}else{
	     			idnumber = dataList.get(position).get("idnumber").toString();
	     		}
				if(dataList.get(position).get("phonenumber")==null){
	     			phonenumber = "";
	     		}else{
	     			phonenumber = dataList.get(position).get("phonenumber").toString();
	     		}
				if(dataList.get(position).get("defaultflag")==null){
	     			defaultflag = "";
	     		}else{
	     			defaultflag = dataList.get(position).get("defaultflag").toString();
	     		}
				if(dataList.get(position).get("membertype")==null){ 
					membertype = "";
	     		}else{
	     			membertype = dataList.get(position).get("membertype").toString();
	     		}
				
				String idnumber_show= "";
				if("".equals(idnumber)){
					idnumber_show = idnumber;
				}else{
					// Keeps the first 6 characters and everything from index 14, so it needs at
					// least 14 characters. An 18-character "123456789012345678" becomes
					// "123456********5678".
					idnumber_show = idnumber.substring(0,6)+
						"********"+
						idnumber.substring(14);
				}
				String phonenumber_show= "";
				if("".equals(phonenumber)){
					phonenumber_show = phonenumber;
				}else{
					// Keeps the first 3 digits and everything from index 7, so it needs at least 7
					// characters. "13812345678" becomes "138****5678".
					phonenumber_show = phonenumber.substring(0,3)+
					"****"+
					phonenumber.substring(7);
				}
				
				String memtertype_text = memberType (membertype);			
				holder.member_textView.setText(memtertype_text);	
				holder.phone_textView.setText(phonenumber_show);
				holder.id_textView.setText(idnumber_show);
				holder.membernameView.setText(membername);
				//根据身份证号判断的性别，显示人体模型图片
				if(checkSex(idnumber).equals("女")){
					holder.touxiang.setBackgroundResource(R.drawable.relationwoman1);
				}else{
					holder.touxiang.setBackgroundResource(R.drawable.relationlover1);
				}
				
				if(defaultflag.equals("1")){
					holder.falg_imgView.setBackgroundResource(R.drawable.select_member);					
				}else{
					// Clearing to resource 0 is needed because a recycled row may still show the
					// default marker.
					holder.falg_imgView.setBackgroundResource(0);
				}				
			}
				
			return convertView;
		}
	}

	class ViewHolder {
		TextView membernameView,phone_textView,
		id_textView,member_textView;
		ImageView touxiang,falg_imgView;
	}
	
	/**
	 * 用于编辑就诊人
	 */
	class OnItemClickListene implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {					
			Intent it=new Intent();		
			HashMap<String,Object> map= new HashMap<String,Object>();
			
			// This is the row object held in dataList, so the "img" and "membership" entries put
			// below are also stored on the list row.
			map = dataList.get(arg2);
			//如果点的就诊人是默认就诊人，不进行修改操作
			if(map.get("defaultflag").equals("1")){
				showToast("不允许修改默认就诊人的信息!");
			}else{
				String membertype;
	     		
				if(map.get("membertype")==null){ 
					membertype="";
	     		}else{
	     			membertype = map.get("membertype").toString();
	     		}
				
				// For the user's own record the picture follows sextype, where "0" is female;
				// other codes map to relation pictures, with "08", "09" and unknown codes sharing
				// relationother1.
				if(membertype.equals("00")){  //如果就诊人是本人的
					String sextype;
					if(map.get("sextype")==null){
						sextype="";
		     		}else{
		     			sextype = map.get("sextype").toString();
		     		}
					if(sextype.equals("0")){   //如果是女的
						map.put("img", R.drawable.relationwoman1);
					}else{                     //如果是男的
						map.put("img", R.drawable.relationman1);
					}
				}
				else if(membertype.equals("01")){  //如果选择的是爸爸
					map.put("img", R.drawable.relationfather1);
				}
				else if(membertype.equals("02")){  //如果选择的是妈妈
					map.put("img", R.drawable.relationmother1);
				}
				else if(membertype.equals("03")){ //如果选择的是爱人
					map.put("img", R.drawable.relationlover1);
				}
				else if(membertype.equals("04")){ //如果选择的是儿子
					map.put("img", R.drawable.relationson1);
				}
				else if(membertype.equals("05")){ //如果选择的是女儿
					map.put("img", R.drawable.relationdaughter1);
				}
				else if(membertype.equals("06")){ //如果选择的是兄弟
					map.put("img", R.drawable.relationbrother1);
				}
				else if(membertype.equals("07")){ //如果选择的是姐妹
					map.put("img", R.drawable.relationsisther1);
				}
				else if(membertype.equals("08")){ //如果选择的是亲属
					map.put("img", R.drawable.relationother1);
				}
				else if(membertype.equals("09")){ //如果选择的是朋友
					map.put("img", R.drawable.relationother1);
				}
				else{						      //如果选择的是其他类型的
					map.put("img", R.drawable.relationother1);
				}
				
				String member=memberType(membertype);//根据成员类型标识,转义成对应的中文描述
				map.put("membership",member);
				
				Bundle bundle = new Bundle();
				// The whole row map travels as a Serializable, so every value in it must be
				// serializable too.
				bundle.putSerializable("pushmap", map);   //向编辑就诊人页面传递数据
				it.putExtra("bundle", bundle);
				it.setClass(FamilyMemberMaintain.this, FamilyMemberUpdate.class);
			    // When FamilyMemberUpdate returns result code 900000, onActivityResult reloads the
			    // list.
			    startActivityForResult(it, UPDATEOK);
			}				
		}
	}
	
	/**
	 *实现item项的长按事件监听类 
	 */
	class OnItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// Shows only a toast; no row data is read or changed.
			Toast.makeText(FamilyMemberMaintain.this, "进入长按事件", Toast.LENGTH_LONG).show();
			
			//返回true，表示由该事件完全响应，而没有子监听链的一些操作，
			//false表示该事件响应结束后，还会由其它如点击事件等执行。
			return true;
			
		}
		
	}
	
}
