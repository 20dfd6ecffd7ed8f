/*
 * Maps the place name selected in a spinner to its four-digit area code by scanning a fixed
 * name-to-code table.
 */
package com.neusoft.hrssapp.util;

import android.widget.Spinner;

/**
 * 功能 参保地(aab034)名称转换为编码
 * */
public class CreateAab034Util {
	private static final String[][] AAB034 = new String[][] {
		{"省直", "5300"},
		{"昆明", "5301"},
		{"曲靖", "5303"},
		{"玉溪", "5304"},
		{"保山", "5305"},
		{"昭通", "5306"},
		{"丽江", "5307"},
		{"普洱", "5308"},
		{"临沧", "5309"},
		{"楚雄", "5323"},
		{"红河", "5325"},
		{"文山", "5326"},
		{"西双版纳", "5328"},
		{"大理", "5329"},
		{"德宏", "5331"},
		{"怒江", "5333"},
		{"迪庆", "5334"},
	};

	/**
	 * 得到下拉框当前选中参保地的编码,没有匹配时返回""
	 * @param spinner
	 * @return
	 */
	public static String getCodeByAab034Value(Spinner spinner) {
		Object item = spinner.getSelectedItem();
		if (item == null) {
			return "";
		}
		String name = item.toString();
		for (int i = 0; i < AAB034.length; i++) {
			// Matching uses contains and stops at the first hit in table order, so "昆明市" gives
			// 5301; a null selection or a name with no listed match gives "".
			if (name.contains(AAB034[i][0])) {
				return AAB034[i][1];
			}
		}
		return "";
	}
}
