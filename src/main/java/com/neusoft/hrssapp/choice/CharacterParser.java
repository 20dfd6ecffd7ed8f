/*
 * Turns Chinese text into toneless lowercase pinyin through pinyin4j, so city and department lists
 * can be sorted by letter. One shared instance holds a single output format, which the private
 * constructor sets up and getSelling reads for each character.
 */
package com.neusoft.hrssapp.choice;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音(用于城市、科室列表按首字母排序)
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	/**
	 * Configured once in the constructor, then reused by every getSelling call.
	 */
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 把一个词转成拼音，汉字取其第一个读音，其他字符原样保留，如"昆明"得到"kunming"
	 * 
	 * @param chs
	 * @return
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		// A null chs throws here. For "A昆" the loop yields "A" and then "kun". pinyin4j returns
		// null for non-Chinese characters, so those are copied unchanged.
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				// A character with several readings takes the first one in pinyin4j's array.
				buffer.append(pinyins[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
