/*
 * Sends a text request to one of two fixed server addresses and turns the JSON reply into a list
 * of string-keyed maps for list screens. sendHttpRequest posts the body, reads the whole reply and
 * hands the parsed object to getFromJsonToList, which pulls entries from Body.CategoryListResponse
 * and Body.NewsListResponse and converts each through getJSONToHashMap. That converter trims news
 * times and cleans titles with ToDBC and stringFilter. Every result lands in the one static
 * dataList, which each parse clears first.
 */
package com.neusoft.hrssapp.mainpage;

import android.util.Log;
import android.widget.Toast;

import com.neusoft.hrssapp.util.Constant;
import com.neusoft.hrssapp.util.HttpClientFactory;

import framework.utilBase.uiBase.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpServiceInformation {
	/**
	 * Shared by every call: a list returned earlier is this same object, so a caller keeping it
	 * sees it emptied and refilled by the next parse.
	 */
	public static ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();

	public static ArrayList<HashMap<String, Object>> sendHttpRequest(
			BaseActivity activity, String appID, String strData) {
		JSONObject returnJson = null;

		HttpClient client = HttpClientFactory.getHttpClient();
		HttpPost post;
		// appID hr12333 selects Constant.hr12333URL; any other value goes to Constant.hrssURL.
		if (appID.equals("hr12333")) {
			post = new HttpPost(Constant.hr12333URL);
		} else {
			post = new HttpPost(Constant.hrssURL);
		}
		post.addHeader("Content-Type", "application/x-www-form-urlencoded");

		try {
			byte[] strByte = strData.getBytes("UTF-8");
			ByteArrayEntity bae = new ByteArrayEntity(strByte);
			bae.setContentType("application/octet-stream");
			post.setEntity(bae);
			HttpResponse hResponse = client.execute(post);

			// A non-200 status leaves returnJson null, so the method returns the cleared, empty
			// dataList rather than null.
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				InputStream result = hResponse.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(result, "utf-8"));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				result.close();
				String json_str = sb.toString();
				Log.i("json_str", json_str);
				if (!"".equals(json_str) && null != json_str) {
					returnJson = new JSONObject(json_str);
				}else {
					returnJson = null;
				}
			}
		} catch (Exception e) {
			// Any failure (network, timeout, bad JSON) returns null; the toast is skipped when the
			// caller is MainPageActivity or AddItemActivity.
			if (!activity.getClass().getName()
					.equals("com.neusoft.hrssapp.mainpage.MainPageActivity")
					&& !activity.getClass().getName()
							.equals("com.neusoft.hrssapp.info.AddItemActivity")) {
				Toast.makeText(activity,
						"很抱歉,请求被取消,可能原因是超时或网络错误,请检查网络",
						Toast.LENGTH_LONG).show();
			}
			return null;
		}
		return getFromJsonToList(returnJson);
	}

	/**
	 * 全角转半角的方法
	 */
	public static String ToDBC(String input) {
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				// Full-width forms U+FF01 to U+FF5E sit 65248 above their ASCII counterparts, e.g.
				// '！' (65281) becomes '!' (33); the ideographic space is handled separately above.
				c[i] = (char) (c[i] - 65248);
			}
		}
		String returnString = new String(c);
		return returnString;
	}

	/**
	 * 特殊字符过滤
	 */
	public static String stringFilter(String str) {
		str = str.replaceAll("——", "--");// 全角字转半角
		str = str.replaceAll("：", ":");// 全角字转半角
		str = str.replaceAll("）", ")");// 全角字转半角
		str = str.replaceAll("！", "!");// 全角字转半角
		str = str.replaceAll("（", "(");// 全角字转半角
		str = str.replaceAll("“", "\"");// 全角字转半角
		str = str.replaceAll("”", "\"");// 全角字转半角

		// 『 and 』 become spaces, then trim drops any that ended up at either end.
		String regEx = "[『』]"; // 清除掉特殊字符
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		String replayce_Str = m.replaceAll(" ").trim();
		return replayce_Str;
	}

	/**
	 * 解析JSON DATA
	 */
	public static ArrayList<HashMap<String, Object>> getFromJsonToList(
			JSONObject dataJson) {
		JSONObject bodyObject = dataJson == null ? null : dataJson.optJSONObject("Body");
		JSONArray categoryList, arrayList;
		JSONObject object;
		dataList.clear();
		if (bodyObject != null) {
			// Category entries are added before news entries, so a reply holding both yields the
			// categories first.
			categoryList = bodyObject.optJSONArray("CategoryListResponse");
			arrayList = bodyObject.optJSONArray("NewsListResponse");
			if (categoryList != null) {
				for (int i = 0; i < categoryList.length(); i++) {
					object = categoryList.optJSONObject(i);
					dataList.add(getJSONToHashMap(object));
				}
			}
			if (arrayList != null) {
				for (int i = 0; i < arrayList.length(); i++) {
					object = arrayList.optJSONObject(i);
					dataList.add(getJSONToHashMap(object));
				}
			}
		}
		return dataList;
	}

	/**
	 * 转HashMap
	 */
	public static HashMap<String, Object> getJSONToHashMap(JSONObject dataJSON) {
		Iterator<String> iterator = dataJSON.keys();
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		String key = "";
		Object o;
		try {
			while (iterator.hasNext()) {
				key = iterator.next();
				// org.json's JSONObject.NULL equals null, so JSON null values are stored as empty
				// strings.
				if (dataJSON.opt(key).equals(null)) {
					o = "";
				} else {
					o = dataJSON.opt(key);
				}
				if (key.equals("NewsTime")) {
					if (o != null) {
						if (!o.equals("")) {
							// Keeps the first ten characters; a shorter non-empty value throws,
							// and the catch below then returns the map with only the keys put so
							// far.
							o = o.toString().substring(0, 10);
						}
					}
				}
				if (key.equals("NewsTitle")) {
					if (o != null) {
						o = stringFilter(ToDBC(o.toString()));
					}
				}
				dataMap.put(key, o);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataMap;
	}

}
