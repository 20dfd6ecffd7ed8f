/*
 * Shows a list of public-query entries fetched by a POST to Constant.commonQURL. When the fetch
 * yields nothing, it falls back to the JSON last saved in SharedPreferences. onCreate builds the
 * list and adapter, then schedules delayRunAction, which runs getQueryListHttpRequest. Each
 * "childMenu" element is turned into a map by getFromJsonToList and getJSONToHashMap, with known
 * iconName strings swapped for Drawables. listData is shared by the adapter, the click listener
 * and MySimpleAdapter.getView. A click copies the row's map, drops the Drawable and launches
 * CommonQueryActivity with it.
 */
package com.neusoft.hrssapp.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.Constant;
import com.neusoft.hrssapp.util.HttpClientFactory;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共查询
 */
@SuppressLint("CommitPrefEdits")
public class CommonQueryListActivity extends BaseActivity {

	private ListView queryList;
	private SimpleAdapter mAdapter;
	/**
	 * Backing list handed to the adapter and changed in place, so every change must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pubquery);
		createTitle("公共查询");
		initView();
		// delayRunAction ignores the tag, so this delayed call always starts the list fetch.
		startDelayLanuch(500, "initGetData");
	}

	private void initView() {
		queryList = (ListView) findViewById(R.id.queryView);
		// ColorDrawable(0) is fully transparent, so pressed rows show no highlight.
		queryList.setSelector(new ColorDrawable(0));// 禁用长按变色
		// The from/to arrays go to SimpleAdapter, but the overridden getView binds the icon and
		// title itself.
		mAdapter = new MySimpleAdapter(this, listData, R.layout.lv_pubquery,
				new String[] { "iconName", "title" }, new int[] {
						R.id.imgview, R.id.title_view });

		queryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The plain ListView's positions are used directly as listData indexes.
				if (position >= 0 && position <= listData.size()) {
					// 将bundle传递到下一个Activity去
					Bundle bundle = new Bundle();
					HashMap<String, Object> appInfo = listData
							.get(position);
					if (appInfo != null) {
						//判断是否有网络
						ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);   
						NetworkInfo   info   =   cwjManager.getActiveNetworkInfo();   
						// A launch needs both an active network and the background-data setting
						// on; otherwise only the toast is shown.
						if (info != null && cwjManager.getBackgroundDataSetting()) {
							// A shallow copy is made so the list row keeps its Drawable while the
							// copy loses it, since a Drawable is not Serializable and cannot go
							// into the bundle.
							HashMap<String, Object> detailData = new HashMap<String, Object>(appInfo);
							if (detailData.get("iconName") instanceof Drawable) {
								detailData.remove("iconName");
							}
							bundle.putSerializable("detailData", (Serializable)detailData);
							SimpleActivityLaunchManager.getInstance().lanunch(
									CommonQueryActivity.class, bundle);
				            }else{
				            showToast("请检查网络连接");
				           }
						
					}
				}
			}

		});
		queryList.setAdapter(mAdapter);
	}

	@Override
	protected void delayRunAction(String tag) {
		// 获得所有列表数据
		getQueryListHttpRequest();
	}

	/**
	 * 从网络获取查询列表数据
	 */
	public void getQueryListHttpRequest() {
		// The body is a JSON object sent as UTF-8 application/json, and the reply is read back as
		// UTF-8 text.
		HttpClient httpClient = HttpClientFactory.getHttpClient();
		HttpPost httpPost = new HttpPost(Constant.commonQURL);
		httpPost.addHeader("charset", HTTP.UTF_8);
		JSONObject returnJson = null;
		// Any caught exception, a non-200 status or an empty body leaves returnJson null, which
		// sends control to the cached-data branch below.
		try {
			JSONObject jobject = new JSONObject();
			jobject.put("userid", "");
			jobject.put("uri", "1000");
			StringEntity sEntity = new StringEntity(jobject.toString(), "utf-8");// 给实体赋值
			sEntity.setContentEncoding(HTTP.UTF_8);
			sEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
			httpPost.setEntity(sEntity);
			// 执行请求
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int result = httpResponse.getStatusLine().getStatusCode();
			// Only a 200 reply is parsed; any other status falls through with returnJson still
			// null.
			if (result == HttpStatus.SC_OK) {
				InputStream inStream = httpResponse.getEntity().getContent();// 获得返回的主体内容
				StringBuilder jsonStr = new StringBuilder();
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, HTTP.UTF_8));
					// Each line gets a "\n" appended, which the JSON parser treats as whitespace.
					for (String line = null; (line = reader.readLine()) != null;) {
						jsonStr.append(line + "\n");
					}
				} finally {
					inStream.close(); // 关闭输入流
				}

				Log.i("json_str", jsonStr.toString());
				// An empty body counts as no data and leads to the cache fallback.
				if("".equals(jsonStr.toString()) || jsonStr.toString() == null) {
					returnJson = null;
				} else {
					returnJson  = new JSONObject(jsonStr.toString()); 
				}
			}
		} catch (UnsupportedEncodingException e) {
			Log.i("---编码异常---", e.getMessage());
		} catch (ClientProtocolException e) {
			Log.i("---请求异常---", e.getMessage());
			// Execution continues after this toast, so the fallback below may show a second toast
			// and call pop().
			Toast.makeText(this,
					"很抱歉,请求被取消,可能原因是超时或网络错误,请检查网络",
					Toast.LENGTH_LONG).show();
		} catch (IOException e) {
		} catch (JSONException e) {
			Log.i("---解析异常---", e.getMessage());
		}
		
		// Fetched rows are appended to listData, and the raw reply is stored under "pub_query" in
		// the "lock" preferences for later offline use.
		if(returnJson != null){
			listData.addAll(getFromJsonToList(returnJson));
			mAdapter.notifyDataSetChanged();
			//保存数据
			SharedPreferences mySharedPreferences=getSharedPreferences("lock",CommonQueryListActivity.MODE_PRIVATE);
			SharedPreferences.Editor editor=mySharedPreferences.edit();  
			editor.putString("pub_query", returnJson.toString());
			// commit writes synchronously; the class-level CommitPrefEdits suppression covers this
			// editor.
			editor.commit();        
		}else{
			
			// Clearing first ensures only the cached rows are shown in this branch.
			listData.clear();
			//首先获得保存的数据,如果能获得则显示数据
			SharedPreferences mySharedPreferences = getSharedPreferences("lock",this.MODE_PRIVATE); 
			String queryData = mySharedPreferences.getString("pub_query", ""); 
			// With no cached copy, the user gets a toast and pop() is called instead of an empty
			// list.
			if((queryData == null) ||  (queryData.equals(""))){
				Toast.makeText(this, "亲 您的网络不给力哦,可能原因是超时或网络错误,请检查网络~", Toast.LENGTH_LONG).show();
				pop();
			}else{
				//显示数据
				try {
					// If the cached text does not parse, the stack trace is printed and the list
					// stays empty.
					JSONObject queryJson = new JSONObject(queryData);
					listData.addAll(getFromJsonToList(queryJson));
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				};
			}
			
		}
	}

	/**
	 * 将JSON数据转换成ArrayList<HashMap<String,Object>>
	 * 
	 * @param dataJson
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> getFromJsonToList(
			JSONObject dataJson) {
		// Only the "childMenu" array is read; a null object or a missing array yields an empty
		// list. For example, {"childMenu":[{"title":"A","iconName":"publicquery_01"}]} gives one
		// map holding title "A" and that Drawable.
		ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
		if (dataJson != null) {
			JSONArray childJSON = dataJson.optJSONArray("childMenu");
			if (childJSON != null) {
				for (int i = 0; i < childJSON.length(); i++) {
					dataList.add(getJSONToHashMap(childJSON.optJSONObject(i)));
				}
			}
		}

		return dataList;
	}

	/**
	 * 将JSON数据转换成HashMap
	 * 
	 * @param dataJSON
	 * @return
	 */
	public HashMap<String, Object> getJSONToHashMap(JSONObject dataJSON) {
		// Copies every key of one menu entry into a map, keeping values as the JSON library
		// returns them.
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		Iterator it = dataJSON.keys();
		try {
			while (it.hasNext()) {
				String key = ((String) it.next());
				Object value = "";
				// JSONObject.NULL equals null, so JSON null values are stored as "" rather than as
				// the NULL sentinel.
				if (dataJSON.opt(key).equals((null))) {
				} else {
					value = dataJSON.opt(key);
				}

				// Only these three iconName values become drawable resources; any other name stays
				// a String, and getView then shows no icon.
				if (key.equals("iconName")
						&& value.equals("publicquery_01")) {
					value = getResources().getDrawable(
							R.drawable.publicquery_01);
				}

				if (key.equals("iconName")
						&& value.equals("publicquery_02")) {
					value = getResources().getDrawable(
							R.drawable.publicquery_02);
				}

				if (key.equals("iconName")
						&& value.equals("publicquery_03")) {

					value = getResources().getDrawable(
							R.drawable.publicquery_03);
				}
				dataMap.put(key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataMap;
	}

	/**
	 * A SimpleAdapter that binds rows by hand so an iconName Drawable can be shown.
	 */
	public class MySimpleAdapter extends SimpleAdapter {

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and their child views cached in a ViewHolder tag, then reused
			// when convertView is recycled.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CommonQueryListActivity.this).inflate(
						R.layout.lv_pubquery, null);
				holder.icon_veiw = (ImageView) convertView
						.findViewById(R.id.imgview);
				holder.textView = (TextView) convertView
						.findViewById(R.id.title_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// This reads the outer listData, which is the same list passed to the constructor.
			HashMap<String, Object> appInfo = listData
					.get(position);
			if (appInfo != null) {
				Object iconObj = appInfo.get("iconName");
				// A non-Drawable value yields null, which clears a recycled row's image rather
				// than leaving the previous icon.
				Drawable icon = iconObj instanceof Drawable ? (Drawable) iconObj : null;
				// The title must be a String, as JSON strings and the "" used for nulls are.
				String txt = (String) appInfo.get("title");
				holder.icon_veiw.setImageDrawable(icon);
				holder.textView.setText(txt);
			}
			return convertView;
		}

	}

	/**
	 * Holds a row's icon and title views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		ImageView icon_veiw;
		TextView textView;
	}

}
