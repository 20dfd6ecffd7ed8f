/*
 * Reads the version info XML from a stream with a pull parser decoding UTF-8, and fills an
 * UpdataInfo from the text of any version, url and description elements, at whatever depth they
 * appear. Other elements are skipped, and a missing element leaves its field null.
 */
package com.neusoft.hrssapp.version;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 功能 解析服务器端版本信息xml
 * <info><version>..</version><url>..</url><description>..</description></info>
 * */
public class UpdataInfoParser {

	/**
	 * 解析版本信息
	 * @param is xml输入流
	 * @return
	 */
	public static UpdataInfo getUpdataInfo(InputStream is) throws Exception {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(is, "utf-8");
		UpdataInfo info = new UpdataInfo();
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				if ("version".equals(parser.getName())) {
					info.setVersion(parser.nextText());
				} else if ("url".equals(parser.getName())) {
					info.setUrl(parser.nextText());
				} else if ("description".equals(parser.getName())) {
					info.setDescription(parser.nextText());
				}
			}
			// nextText leaves the parser on the element's end tag, so next moves past it. If an
			// element appears twice, the later text wins.
			type = parser.next();
		}
		return info;
	}
}
