// Stand-in for the HRSS service platform (the app's server): JSON helpers.
package hrssstub;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** JSON helpers: every scalar the client receives must be a JSON string. */
public final class Json {
	private Json() {
	}

	/**
	 * Copies a value into JSON where every scalar is a string: Map/JSONObject become objects,
	 * Collection/JSONArray/arrays become arrays, null and JSONObject.NULL become "".
	 */
	public static Object strings(Object value) throws JSONException {
		if (value == null || value == JSONObject.NULL) {
			return "";
		}
		if (value instanceof JSONObject) {
			JSONObject in = (JSONObject) value;
			JSONObject out = new JSONObject();
			for (Iterator<String> it = in.keys(); it.hasNext();) {
				String k = it.next();
				out.put(k, strings(in.opt(k)));
			}
			return out;
		}
		if (value instanceof Map) {
			JSONObject out = new JSONObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				out.put(String.valueOf(e.getKey()), strings(e.getValue()));
			}
			return out;
		}
		if (value instanceof JSONArray) {
			JSONArray in = (JSONArray) value;
			JSONArray out = new JSONArray();
			for (int i = 0; i < in.length(); i++) {
				out.put(strings(in.opt(i)));
			}
			return out;
		}
		if (value instanceof Collection) {
			JSONArray out = new JSONArray();
			for (Object o : (Collection<?>) value) {
				out.put(strings(o));
			}
			return out;
		}
		if (value instanceof Object[]) {
			JSONArray out = new JSONArray();
			for (Object o : (Object[]) value) {
				out.put(strings(o));
			}
			return out;
		}
		return value.toString();
	}

	/** A flat JSON object as a map of strings (nested values as their JSON text, null as ""). */
	public static Map<String, String> stringMap(JSONObject o) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (o == null) {
			return map;
		}
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			String k = it.next();
			Object v = o.opt(k);
			map.put(k, v == null || v == JSONObject.NULL ? "" : v.toString());
		}
		return map;
	}

	/** A JSON object as a mutable map (nested objects as HashMaps, arrays as lists of those). */
	public static Map<String, Object> toMap(JSONObject o) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			String k = it.next();
			map.put(k, toJava(o.opt(k)));
		}
		return map;
	}

	static Object toJava(Object v) {
		if (v instanceof JSONObject) {
			return toMap((JSONObject) v);
		}
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			java.util.List<Object> list = new java.util.ArrayList<Object>();
			for (int i = 0; i < a.length(); i++) {
				list.add(toJava(a.opt(i)));
			}
			return list;
		}
		return v == JSONObject.NULL ? null : v;
	}

	/** Builds an ordered map from key/value pairs: row("k1", "v1", "k2", "v2"). */
	public static Map<String, Object> row(Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
		}
		return map;
	}
}
