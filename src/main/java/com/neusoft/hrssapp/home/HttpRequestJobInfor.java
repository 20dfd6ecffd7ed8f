/*
 * Sends a JSON query to the recruitment server by HTTP POST and turns the JSON reply into a list
 * of string-keyed maps for the screens. getQueryListHttpRequest builds form-encoded parameters,
 * reads the UTF-8 reply and parses it as one JSONObject. It then passes that object to
 * getFromJsonToList, which uses getJSONToHashMap to copy each object's keys into a HashMap.
 * Network failures show a toast on the given activity, while encoding, protocol and parse failures
 * are logged; in each of these cases, and on a non-200 status, the method returns null.
 */
package com.neusoft.hrssapp.home;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.neusoft.hrssapp.util.Constant;
import com.neusoft.hrssapp.util.HttpClientFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestJobInfor {
	
	// 查询列表数据请求
	public ArrayList<HashMap<String, Object>> getQueryListHttpRequest(Activity activity, String requestPara) {
		// Stays null unless a non-empty 200 reply parses, so the method's result is null in every
		// failure path.
		JSONObject returnJson = null;
		try {

			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			// The encoded parameters are appended to the URL query string, and no entity is set on
			// the HttpPost, so the POST carries no body.
			params.add(new BasicNameValuePair("rsnumb", "0"));
			params.add(new BasicNameValuePair("mod", "w3.iface.getdata"));
			params.add(new BasicNameValuePair("data", requestPara.toString()));
			String param = URLEncodedUtils.format(params, "UTF-8");
			HttpClient httpClient = HttpClientFactory.getHttpClient();
			HttpPost httpPost = new HttpPost(Constant.zkzpURL + "?" + param);

			HttpResponse httpResponse = httpClient.execute(httpPost);

			// Any other status leaves returnJson null, which yields a null result without a toast.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				InputStream inputStream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
				StringBuilder returnData = new StringBuilder();
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					// readLine strips line endings, so each one is added back; a blank reply line
					// becomes "\n", not "", and fails in the JSON parser instead.
					returnData.append(line + "\n");

				}
				inputStream.close();

				Log.i("json_str", returnData.toString());
				// A reply with no lines at all is turned into null here rather than into a parse
				// exception.
				if ("".equals(returnData.toString()) || returnData.toString() == null) {
					returnJson = null;
				} else {
					returnJson = new JSONObject(returnData.toString());
				}

			}
		} catch (UnsupportedEncodingException e) {
			Log.i("---编码异常---", e.getMessage());
		} catch (ClientProtocolException e) {
			// ClientProtocolException is a subclass of IOException, so it must be caught before it
			// to get its own log line.
			Log.i("---请求异常---", e.getMessage());

			Toast toast = Toast.makeText(activity.getApplicationContext(),
					"很抱歉,请求被取消,可能原因是超时或网络错误,请检查网络", Toast.LENGTH_LONG);
			toast.show();
		} catch (IOException e) {

			Toast toast = Toast.makeText(activity.getApplicationContext(),
					"很抱歉,请求被取消,可能原因是超时或网络错误,请检查网络", Toast.LENGTH_LONG);
			toast.show();
		} catch (JSONException e) {
			Log.i("---解析异常---", e.getMessage());
		}
		ArrayList<HashMap<String, Object>> list = null;
		if (returnJson != null) {
			// The list from getFromJsonToList may itself be null or empty, so callers must check
			// both.
			list = getFromJsonToList(returnJson);
		}

		return list;
	}
	// 返回的JOSNObject解析成list
	public static ArrayList<HashMap<String, Object>> getFromJsonToList(JSONObject dataJson) {
		// The result depends on "status". For "OK" with a non-empty "count", "0" gives null; any
		// other count turns each "list" element into one map, or gives null if "list" is missing.
		// For "OK" without "count", "jl" gives a one-map list, or "dw" gives its map followed by
		// the "list" maps. "ERROR" gives one map holding only "msg". Any other status, or "OK"
		// with neither "jl" nor "dw", gives an empty list.
		ArrayList<HashMap<String, Object>> returnList = new ArrayList<HashMap<String, Object>>();
		String status = dataJson.optString("status");
		if (status.equals("OK")) {
			String count = dataJson.optString("count");
			JSONObject jl = dataJson.optJSONObject("jl");
			JSONObject dw = dataJson.optJSONObject("dw");
			
	
			if (count != null && !"".equals(count) ) {
				// count is only compared with "0" and never used as a size: for example,
				// "count":"3" with a two-element "list" yields two maps.
				if(count.equals("0")){
					returnList = null;
				}else{
					JSONArray arrayList = dataJson.optJSONArray("list");
					if(arrayList != null && !"".equals(arrayList)){
						for (int i = 0; i < arrayList.length(); i++) {
							JSONObject object = arrayList.optJSONObject(i);
							returnList.add(getJSONToHashMap(object));
						}
					}else{
						returnList = null;
					}
				}
			}else{
				// When both objects are present, "jl" wins and "list" is not read at all.
				if(jl != null && !"".equals(jl)){
					returnList.add(getJSONToHashMap(jl));
				}else if (dw != null && !"".equals(dw)) {
					// The "dw" map is put first so callers can read index 0 as the unit and later
					// indexes as "list" entries.
					returnList.add(getJSONToHashMap(dw));
					JSONArray arrayList = dataJson.optJSONArray("list");
					if(arrayList != null && !"".equals(arrayList)){
						for (int i = 0; i < arrayList.length(); i++) {
							JSONObject object = arrayList.optJSONObject(i);
							returnList.add(getJSONToHashMap(object));
						}
					}
				}
			}
		} else if (status.equals("ERROR")) {
			// optString returns "" for a missing key, so a reply without "msg" yields {"msg": ""}.
			String s = dataJson.optString("msg") == null ? "" : dataJson.optString("msg");
			HashMap<String, Object> msgMap = new HashMap<String, Object>();
			msgMap.put("msg", s);
			returnList.add(msgMap);
		}
		return returnList;
	}
	
	
	/**
	 * Copies only the top-level keys; nested JSONObject and JSONArray values are stored
	 * unconverted. If iteration throws, the trace is printed and the partly filled map is
	 * returned.
	 */
	public static HashMap<String, Object> getJSONToHashMap(JSONObject dataJSON) {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		Iterator<String> iterator = dataJSON.keys();
		try {
			while (iterator.hasNext()) {
				String key = iterator.next();
				Object value = dataJSON.opt(key);
				// JSONObject.NULL answers equals(null) with true, so a JSON null is stored as ""
				// and every other value is kept as is.
				dataMap.put(key, value.equals(null) ? "" : value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataMap;
	}
}
