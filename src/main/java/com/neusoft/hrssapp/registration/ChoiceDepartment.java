/*
 * Loads one hospital's departments from a remote service and shows them as an alphabetised,
 * side-bar-indexed list; tapping a department opens DoctorList. onCreate reads hospid and hospname
 * from the launching bundle, shows a progress indicator and runs call2system on a background
 * thread. call2system fills keshi and SourceDateList, sets sort letters, sorts, then posts a code
 * to handler. The handler, running on the main thread, shows the list (1), shows an error dialog
 * with message (2) or shows the empty-state layout rl (3), and dismisses the progress indicator in
 * each case.
 */
package com.neusoft.hrssapp.registration;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.choice.CharacterParser;
import com.neusoft.hrssapp.choice.PinyinComparator;
import com.neusoft.hrssapp.choice.SideBar;
import com.neusoft.hrssapp.choice.SortAdapter;
import com.neusoft.hrssapp.choice.SortModel;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressLint({ "WorldReadableFiles", "NewApi" }) 
public class ChoiceDepartment extends BaseActivity {
	private SortAdapter adapter;
	private ListView DepartmentListView;
	private SideBar sideBar;
	private TextView dialog;
	private CharacterParser characterParser;
	// keshi and SourceDateList are filled in step, so index n describes the same department in
	// both until SourceDateList is sorted.
	private List<Department> keshi = new ArrayList<Department>();
	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
	String hospId="";
	// Written by the background thread before code 2 is posted, then read by the handler.
	String message="";
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();
	private String hospname="";
	private PinyinComparator pinyinComparator;
	RelativeLayout rl=null;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				DepartmentListView.setVisibility(View.VISIBLE);
				sideBar.setVisibility(View.VISIBLE);
				rl.setVisibility(View.GONE);
				// The adapter is only created once data has arrived, on code 1.
				adapter = new SortAdapter(ChoiceDepartment.this, SourceDateList);
				DepartmentListView.setAdapter(adapter);
				dismissProgressIndicator(TAG);
			}
			if (msg.what == 2) {
				showErrorDialog(message);
				dismissProgressIndicator(TAG);
			}
			if (msg.what == 3) {
				DepartmentListView.setVisibility(View.GONE);
				sideBar.setVisibility(View.GONE);
				rl.setVisibility(View.VISIBLE);
				dismissProgressIndicator(TAG);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choicedepartment);
		createTitle("科室列表");
		// The launcher must supply a "parameterBundle" extra carrying hospid and hospname.
		Bundle bundle = getIntent().getBundleExtra("parameterBundle");
		hospId=bundle.getString("hospid");
		hospname=bundle.getString("hospname");
		initButton();
		showProgressIndicator(TAG, "数据加载中...");
		// The network call runs off the main thread; all view changes go back through handler.
		Thread queryt = new Thread(new Runnable() {
			@Override
			public void run() {
				call2system();
			}
		});
		queryt.start();
	}

	public void initButton() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		rl=(RelativeLayout) findViewById(R.id.bgpic);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(String s) {
				// Same -1 guard as the city list: only letters present in the list move the
				// selection.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					DepartmentListView.setSelection(position);
				}
			}
		});
		DepartmentListView = (ListView) findViewById(R.id.country_lvcountry);
		DepartmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("hospid", hospId);
				bundle.putString("hospname", hospname);
				// The id and name come from the same sorted SortModel, so they always describe the
				// tapped row.
				bundle.putString("deptid", ((SortModel) adapter.getItem(position)).getId());
				bundle.putString("deptname", ((SortModel) adapter.getItem(position)).getName());
				SimpleActivityLaunchManager.getInstance().lanunch(DoctorList.class, bundle);
			}
		});
	}

	// Sets the sort letter from the first pinyin character, or "#" otherwise, on both lists at
	// once. This relies on index alignment, so it must run before SourceDateList is sorted; it
	// also overwrites the firstletter value taken from the server.
	private void filledData() {
		
		for (int n = 0; n < keshi.size(); n++) {
			Department dep1=keshi.get(n);
			SortModel sm=SourceDateList.get(n);
			String pinyin = characterParser.getSelling(dep1.getDeptname());
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				dep1.setFirstletter(sortString.toUpperCase());
				sm.setSortLetters(sortString.toUpperCase());
			} else {
				dep1.setFirstletter("#");
				sm.setSortLetters("#");
			}
		}
	}

	protected void call2system() {
		// secretkeyid is read from the private "lock" preferences and defaults to the empty string
		// when absent.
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
		// The service id selects the remote service; DoctorInfo sends the same header fields with
		// a different id.
		httpPacketsObject.setServiceid("8008020002");
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");
		HashMap<String, String> input = new HashMap<String, String>();
		input.clear();
		input.put("hospid", hospId);
		// A null return is treated as a network failure in the else branch below.
		JSONObject json = HttpRequestService.sendHttpRequest(this, httpPacketsObject, input);
		if (json != null) {
			try {
				// getJSONObject throws when a key is missing; the catch below turns that into the
				// parse-failure message.
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if (packetsJson != null) {
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
					String statuscode = "";
					if (pilotJson.get("statuscode") == null) {
						statuscode="";
                    } else {
                    	statuscode=pilotJson.get("statuscode").toString();
                    }
					// The body is decrypted before the status is checked, so a decryption failure
					// also ends in the catch.
					ArrayList<HashMap<String, Object>> returnData = HttpRequestService.decryptBodyData(this, pilotJson, bodyJsonObject);
					// Only this status code takes the data path: a non-empty reply gives code 1,
					// an empty reply gives code 3, and any other status gives code 2 with the
					// server's message.
					if ("900000".equals(statuscode)) {
						if(returnData.size()>0){
							for (HashMap<String, Object> h1 : returnData) {
								Department dep = new Department();
								SortModel sm = new SortModel();
								// Values are cast to String, so a non-string field throws and is
								// reported as a parse failure.
								dep.setDeptid((String) h1.get("deptid"));
								dep.setDeptname((String) h1.get("deptname"));
								dep.setDescription((String) h1.get("description"));
								dep.setFirstletter((String) h1.get("firstletter"));
		
								sm.setName(((String) h1.get("deptname")));
								sm.setId(((String) h1.get("deptid")));
								keshi.add(dep);
								SourceDateList.add(sm);
							}
							// Must run before the sort on the next line; see filledData.
							filledData();
							Collections.sort(SourceDateList, pinyinComparator);
							handler.sendEmptyMessage(1);
						}else{
							handler.sendEmptyMessage(3);
						}
					} else {
						message = pilotJson.optString("statusmessage") == null ? "" : pilotJson.optString("statusmessage");
						handler.sendEmptyMessage(2);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception in parsing, casting or decryption is reported to the user with
				// this one message.
				message = "数据解析失败";
				handler.sendEmptyMessage(2);
			}
		} else {
			message = "网络连接失败，请稍后重试";
			handler.sendEmptyMessage(2);
		}
	}

	public void showErrorDialog(String msg) {
		// The dialog is built on getParent(), the activity that hosts this one.
		AlertDialog.Builder builer = new AlertDialog.Builder(getParent());
		builer.setTitle("提示信息");
		builer.setMessage(msg);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builer.create().show();
	}

	// Plain holder for one department's reply fields. In the shown code only deptname is read, in
	// filledData; firstletter is set there too.
	class Department {
		String deptid = "";
		String deptname = "";
		String description = "";
		String firstletter = "";

		Department() {
		}

		public String getDeptid() {
			return this.deptid;
		}

		public void setDeptid(String deptid) {
			this.deptid = deptid;
		}

		public String getDeptname() {
			return this.deptname;
		}

		public void setDeptname(String deptname) {
			this.deptname = deptname;
		}

		public String getDescription() {
			return this.description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getFirstletter() {
			return this.firstletter;
		}

		public void setFirstletter(String firstletter) {
			this.firstletter = firstletter;
		}
	}
}
