/*
 * Gathers the app's service addresses, code values and shared caches as static fields. Every
 * address is built once, when the class loads, by appending a fixed path to a single base read
 * from the hrss.server system property, so changing that property after Constant is first used has
 * no effect. The other members are fixed code strings, static collections that live for the whole
 * process, and a helper that formats the current time. The fields are not final, so any code can
 * reassign them while the app runs.
 */
package com.neusoft.hrssapp.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 功能 常量定义
 * 所有服务地址都由一个设置得出: 系统属性 hrss.server (默认本机 http://127.0.0.1:8088)
 * */
public class Constant {

	//==服务器地址(唯一设置)==
	private static String serverBase = System.getProperty("hrss.server", "http://127.0.0.1:8088");

	//==服务地址==
	public static String serverURL = serverBase + "/psp";// 统一服务平台
	/**
	 * Each address is serverBase followed by a path that starts with "/", so the base must be set
	 * without a trailing slash.
	 */
	public static String PAYWITHOUTCARD_URL = serverBase + "/paywithoutcard";// 脱卡支付平台
	public static String hrssURL = serverBase + "/news/hrss";// 人社资讯
	public static String hr12333URL = serverBase + "/news/12333";// 12333资讯
	public static String zkzpURL = serverBase + "/zkzp";// 招考招聘
	public static String commonQURL = serverBase + "/commonquery";// 公共查询
	public static String updateURL = serverBase + "/version.xml";// 版本信息
	public static String jycyURL = serverBase + "/jycy.html";// 就业创业
	public static String ssCardURL = serverBase + "/sscard.html";// 社保卡

	//==性别==
	public static String SEXTYPE_MAN = "1";// 男
	public static String SEXTYPE_WOMAN = "0";// 女

	//==家庭成员关系==
	public static String FAMILYMEMBER_RELATIONTYPE_MYSELF = "00";// 本人
	/**
	 * Codes 01 to 10 are the ones SelectRelationship offers in its grid; 00 is not among them.
	 */
	public static String FAMILYMEMBER_RELATIONTYPE_FATHER = "01";// 爸爸
	public static String FAMILYMEMBER_RELATIONTYPE_MOTHER = "02";// 妈妈
	public static String FAMILYMEMBER_RELATIONTYPE_LOVER = "03";// 爱人
	public static String FAMILYMEMBER_RELATIONTYPE_SON = "04";// 儿子
	public static String FAMILYMEMBER_RELATIONTYPE_DAUGHTER = "05";// 女儿
	public static String FAMILYMEMBER_RELATIONTYPE_BROTHER = "06";// 兄弟
	public static String FAMILYMEMBER_RELATIONTYPE_SISTHER = "07";// 姐妹
	public static String FAMILYMEMBER_RELATIONTYPE_KINSFOLK = "08";// 亲属
	public static String FAMILYMEMBER_RELATIONTYPE_FRIEND = "09";// 朋友
	public static String FAMILYMEMBER_RELATIONTYPE_OTHER = "10";// 其他

	public static String DEFAULTFLAG_1 = "1";// 默认就诊人

	//==移动化就医==
	public static String SCHEDULETYPE_1 = "1";// 排班类型1
	public static String SCHEDULETYPE_2 = "2";// 排班类型2
	public static String ISAPPLYSITPAY_1 = "1";// 医院支持脱卡支付
	public static String MOBILIZEHOSPITALIZE_PAYTYPECODE_01 = "01";// 脱卡支付
	public static String HOSPITALID_YUNDA = "YUNDA";// 按schemaid/schemaseq预约的医院
	public static String SRCSYSID_10001 = "10001";// 接入系统编号

	//==脱卡支付平台返回码==
	public static String PAYWITHOUTCARDPLATFORM_PAYSTATUS_0 = "0";// 交易成功
	public static String PAYWITHOUTCARDPLATFORM_PAYSTATUS_1 = "1";// 支付密码错误
	public static String PAYWITHOUTCARDPLATFORM_PAYSTATUS_3 = "3";// 短信验证码错误或失效

	//==最终支付状态(客户端内部)==
	public static String FINALPAYSTATUS_SUCCESS = "success";
	public static String FINALPAYSTATUS_FAIL = "fail";
	public static String FINALPAYSTATUS_NOTSURE = "notsure";
	public static String FINALPAYSTATUS_CANCEL = "cancel";

	//==社保缴费==
	public static String INSURANCE_XNB = "170";// 城乡居民养老(新农保)
	public static String INSURANCE_JMYB = "31";// 城乡居民医保
	public static String PAYTYPECODE_UNIONPAY = "UNIONPAY";// 银联支付
	public static String PAYTYPECODE_CBCPAY = "CBCPAY";// 建行支付
	public static String NEXTSTEPGUIDE_00 = "00";// 调起支付
	public static String NEXTSTEPGUIDE_99 = "99";// 无需支付
	public static String PAY_STATUS_3 = "3";// 支付成功
	public static String PAY_STATUS_4 = "4";// 支付失败
	public static String PAY_STATUS_5 = "5";// 支付取消
	public static String start_mode_00 = "00";// 银联插件正式环境

	//==缓存==
	public static HashMap<String, Object> tempRegisterUser = new HashMap<String, Object>();// 注册、找回密码临时信息
	/**
	 * These static collections are shared by every screen and keep their entries until some code
	 * removes them.
	 */
	public static HashMap<String, Object> userInfMap = new HashMap<String, Object>();// 用户信息
	/**
	 * Starts as null rather than an empty list, so readers see null until something assigns it.
	 */
	public static ArrayList<HashMap<String, Object>> complaintOrgArrayList = null;// 投诉机构

	/**
	 * 按格式得到当前时间
	 * @param pattern 时间格式,如HH:mm:ss
	 * @return
	 */
	public static String getFormatedTimeString(String pattern) {
		// A new formatter per call uses the default locale and time zone and is never shared
		// between threads; for example, "HH:mm:ss" at half past two in the afternoon gives
		// "14:30:00".
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(new Date());
	}
}
