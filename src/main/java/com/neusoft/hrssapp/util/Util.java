package com.neusoft.hrssapp.util;

import java.util.HashMap;

/**
 * 功能 通用工具
 * */
public class Util {

	/**
	 * 取map中key对应的值,没有时返回""
	 * @param map
	 * @param key
	 * @return
	 */
	public static String mapValueToStr(HashMap<String, Object> map, String key) {
		if (map == null || map.get(key) == null) {
			return "";
		}
		return map.get(key).toString();
	}
}
