/*
 * Lists every binding record of the signed-in user in an XListView and lets each row's button ask
 * the server to unbind it. One second after the screen opens, delayRunAction sends service
 * 9004040099. sendRequest builds a packet from values kept in the "lock" shared preferences and
 * sends it. On status 900000 the decrypted body replaces listData and MySimpleAdapter is
 * refreshed. Row buttons fill the shared bodymap and call sendRequest with an unbind service id,
 * and each successful unbind sends 9004040099 again so the list reloads. The adapter picks one of
 * four row layouts from each record's busitype.
 */
package com.neusoft.hrssapp.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.uiComponent.XListView;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Bing_all_queryActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView listview;
	/**
	 * Rows read by getCount, getView, getItemViewType and the click listeners; sendRequest swaps
	 * in a new list and then calls notifyDataSetChanged so the adapter sees the new rows.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private MySimpleAdapter adpter;
	
	/**
	 * Request body shared by every row button; each click clears it before putting its own keys,
	 * so an areano left by one click does not ride along with a later 9004040032 request.
	 */
	HashMap<String, String> bodymap = new HashMap<String, String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bing_all_query);
		initList();
		createTitle("全部绑定信息");
	}
	
	private void initList() {
		listview=(XListView)this.findViewById(R.id.listView1);
		adpter=new MySimpleAdapter();
		listview.setAdapter(adpter);
		// The tag passed here is not checked: delayRunAction sends the list query for any tag.
		startDelayLanuch(1000, "getData");
	}

	@Override
	protected void delayRunAction(String tag) {
		sendRequest(null, "9004040099", "");
	}
	
	/**
	 * Sends one request and handles its response within the same call. bodymap may be null, as it
	 * is for the list query. An empty desmsgid falls back to "x". Missing preference values are
	 * sent as "".
	 */
	public void sendRequest(HashMap<String, String> bodymap,String serviceid,String desmsgid){
		SharedPreferences read = getSharedPreferences("lock",MODE_PRIVATE);
		HttpPacketsObject packetsObject = new HttpPacketsObject();
		packetsObject.setSrcsysauthtype("1");
		packetsObject.setSrcsystoken("SRC_SYS_TOKEN_PLACEHOLDER");
		packetsObject.setUserauthtype("1");
		String usertoken = read.getString("usertoken", "");
		packetsObject.setUsertoken(usertoken);
		packetsObject.setBatchno("x");
		packetsObject.setSrcmsgid("x");
		if(desmsgid.equals("")){
			packetsObject.setDesmsgid("x");
		}else{
			packetsObject.setDesmsgid(desmsgid);
		}
		String secretkeyid = read.getString("secretkeyid", "");
		packetsObject.setSecretkeyid(secretkeyid);
		String userid = read.getString("userid", "");
		packetsObject.setUserid(userid);
		packetsObject.setServiceid(serviceid);
		packetsObject.setEncryptkeymode("2");
		packetsObject.setBodyencryptedflag("1");
		packetsObject.setHeaderencryptedflag("1");
		
		//发送请求并获取响应的jSONObject
		JSONObject returnJson = HttpRequestService.sendHttpRequest(this, packetsObject, bodymap);
		// A null response leaves the screen unchanged and shows nothing.
		if(returnJson != null){
			try{
				JSONObject packetsJson = returnJson.getJSONObject("pspenv");
				if(packetsJson == null){
					return;
				}
				JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
				JSONObject headerJson = packetsJson.getJSONObject("pspheader");
				JSONObject bodyJson = packetsJson.getJSONObject("pspbody");
				
				HashMap<String,Object> headerJson1 = HttpRequestService.decryptHeaderData(Bing_all_queryActivity.this, pilotJson, headerJson);
				String statuscode = "";
				// JSONObject.get throws JSONException for a missing key rather than returning
				// null, so a reply without statuscode goes to the catch below.
				if(pilotJson.get("statuscode") == null){
					statuscode = "";
				}else{
					statuscode = pilotJson.get("statuscode").toString();
				}
				String desmsgid1 ="";
				if(headerJson1.get("desmsgid") == null){
					desmsgid1 ="";
				}else{
					desmsgid1 = headerJson1.get("desmsgid").toString();
				}
				// "900000" is the only status treated as success; anything else shows the server's
				// message. listData is replaced only by a successful binding list query.
				if("900000".equals(statuscode)){
					if(packetsObject.getServiceid().equals("9004040099")){
						listData=HttpRequestService.decryptBodyData(this, pilotJson, bodyJson);
						adpter.notifyDataSetChanged();
					}
					if(packetsObject.getServiceid().equals("9004010013")){
						HashMap<String, Object> map = new HashMap<String, Object>();
					}if(packetsObject.getServiceid().equals("9004040032")){
						// The nested list query decrypts into listData and notifies the adapter
						// itself before the toast appears.
						sendRequest(null, "9004040099", "");
						adpter.notifyDataSetChanged();
						showToast("解绑成功");
					}if(packetsObject.getServiceid().equals("9004040012") || packetsObject.getServiceid().equals("9004040042")){
						sendRequest(null, "9004040099", "");
						adpter.notifyDataSetChanged();
						showToast("解绑成功");
					}if(packetsObject.getServiceid().equals("9004040002")){
						sendRequest(null, "9004040099", "");
						adpter.notifyDataSetChanged();
						showToast("解绑成功");
					}if(packetsObject.getServiceid().equals("9004010014")){
						sendRequest(null, "9004040099", "");
						adpter.notifyDataSetChanged();
						showToast("解绑成功");
					}
				}else{
					// optString returns "" for a missing key, so the message box gets the server
					// text or an empty string.
					showMessageBox(false, pilotJson.optString("statusmessage")==null?"":pilotJson.optString("statusmessage"));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Pull-to-refresh and load-more do nothing; the list is reloaded only through sendRequest.
	 */
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}

	/**
	 * Reads the outer listData field on every call, so replacing that field is picked up at the
	 * next getCount.
	 */
	public class MySimpleAdapter extends BaseAdapter{

		
		public int getCount() {
			return listData.size();
		}
		
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
		/**
		 * A recycled convertView comes only from a row of the same view type, because
		 * getViewTypeCount reports all four types. Its tag therefore holds a ViewHolder with that
		 * layout's fields set. A busitype outside 1, 2, 3, 4 and 9 still maps to type 0 and gets
		 * the pension layout.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			HashMap<String, Object> map = listData.get(position);
			final int type=getItemViewType(position);
			ViewHolder holder = new ViewHolder();
			if(convertView==null){
				switch(type){
				case 0:
					convertView=LayoutInflater.from(Bing_all_queryActivity.this).inflate(R.layout.activity_bing_yl_item,null);
					holder.bac001_1=(TextView) convertView.findViewById(R.id.bac001_1);
					holder.cleanbtn1=(Button) convertView.findViewById(R.id.cleanBtn1);
					convertView.setTag(holder);
					break;
				case 1:
					convertView=LayoutInflater.from(Bing_all_queryActivity.this).inflate(R.layout.activity_bing_sy_item,null);
					holder.bac001_2=(TextView)convertView.findViewById(R.id.bac001_2);
					holder.cleanbtn2=(Button)convertView.findViewById(R.id.cleanBtn2);
					convertView.setTag(holder);
					break;
				case 2:
					convertView=LayoutInflater.from(Bing_all_queryActivity.this).inflate(R.layout.activity_bing_yb_item,null);
					holder.areano=(TextView)convertView.findViewById(R.id.areano);
					holder.bac001_3=(TextView)convertView.findViewById(R.id.bac001_3);
					holder.cleanbtn3=(Button)convertView.findViewById(R.id.cleanBtn3);
					convertView.setTag(holder);
					break;
				case 3:
					holder = new ViewHolder();
					convertView=LayoutInflater.from(Bing_all_queryActivity.this).inflate(R.layout.activity_bing_phone_item,null);
					holder.bac001_9=(TextView)convertView.findViewById(R.id.bac001_9);
					holder.cleanbtn9=(Button)convertView.findViewById(R.id.cleanBtn9);
					convertView.setTag(holder);
					break;
				default:
					break;
				}
			}else{
				switch(type){
				case 0:
					holder=(ViewHolder) convertView.getTag();
					break;
				case 1:
					holder=(ViewHolder) convertView.getTag();
					break;
				case 2:
					holder=(ViewHolder) convertView.getTag();
					break;
				case 3:
					holder=(ViewHolder) convertView.getTag();
					break;
				default:
					break;
				}
			}
			
			switch(type){
			    case 0:
					// toString is called on the value, so type 0–2 rows must carry bac001, type 2
					// rows also areano, and type 3 rows mphonenum.
					holder.bac001_1.setText(map.get("bac001").toString());
					holder.cleanbtn1.setOnClickListener( new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// The listener reads the row again from listData at click time through
							// the captured position, not from the map fetched when the view was
							// bound.
							bodymap.clear();
							bodymap.put("bac001", listData.get(position).get("bac001").toString());
							bodymap.put("areano", listData.get(position).get("areano").toString());
							// For example, busitype "04" sends 9004040042 with bac001 and areano,
							// while "01" sends 9004040012.
							sendRequest(bodymap, "04".equals(listData.get(position).get("busitype")) ? "9004040042" : "9004040012", "");
						}
					});
					break;
				case 1:
					holder.bac001_2.setText(map.get("bac001").toString());
					holder.cleanbtn2.setOnClickListener( new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							bodymap.clear();
							bodymap.put("bac001", listData.get(position).get("bac001").toString());
							// Only bac001 is sent for this row type.
							sendRequest(bodymap, "9004040032", "");
						}
					});
					break;
				case 2:
					holder.areano.setText(map.get("areano").toString());
					holder.bac001_3.setText(map.get("bac001").toString());
					holder.cleanbtn3.setOnClickListener( new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							bodymap.clear();
							bodymap.put("bac001", listData.get(position).get("bac001").toString());
							bodymap.put("areano", listData.get(position).get("areano").toString());
							sendRequest(bodymap, "9004040002", "");
						}
					});
					break;
				case 3:
					holder.bac001_9.setText(map.get("mphonenum").toString());
					holder.cleanbtn9.setOnClickListener( new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							bodymap.clear();
							bodymap.put("mphonenum", listData.get(position).get("mphonenum").toString());
							// The phone row sends no request and only shows a message box.
							showMessageBox(false, "暂待开放");
						}
					});
					break;
				default:
					break;
			}
			return convertView;
		}

		
		public Object getItem(int arg0) {
			return listData.get(arg0);
		}

		
		/**
		 * Every row reports id 0.
		 */
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			// Matches the four values 0–3 returned by getItemViewType.
			return 4;
		}
		
		@Override
		public int getItemViewType(int position) {
			// busitype must parse as an integer, or this throws. Mapping: 1→0 (pension), 2→1
			// (unemployment), 3→2 (medical), 9→3 (phone). For example, busitype "9" selects the
			// phone layout. 4 (institution pension) shares the pension layout, whose button then
			// unbinds with 9004040042.
			int busitype=Integer.parseInt(listData.get(position).get("busitype").toString());
			// Example: busitype "2" returns 1 and selects the activity_bing_sy_item layout, whose
			// button sends 9004040032.
			return busitype==9?3:busitype==3?2:busitype==2?1:0;
		}
		
		/**
		 * Each holder fills only the fields of the layout it was created for; the others stay
		 * null.
		 */
		public class ViewHolder{
			TextView bac001_1;//养老
			TextView bac001_2;//失业
			TextView areano;
			Button cleanbtn1;
			Button cleanbtn2;
			Button cleanbtn3;
			TextView bac001_3;//医保
			TextView bac001_9;//手机
			Button cleanbtn9;
		}
	}
}
