/*
 * Carries the header values for one request as plain strings, with a getter and a setter for each.
 * Nothing is validated or defaulted, so any field left unset stays null. XnbPayQueryDetail, for
 * example, fills every field and passes the object, together with a body map, to
 * HttpRequestService.sendHttpRequest.
 */
package com.neusoft.hrssapp.util;

/**
 * 功能 请求报文参数对象(psppilot与pspheader的字段)
 * */
public class HttpPacketsObject {
	private String userid;
	/**
	 * Selects the server operation; XnbPayQueryDetail sets it to 8007010010.
	 */
	private String serviceid;
	/**
	 * XnbPayQueryDetail sets the mode to "2" and both encrypted flags to "1".
	 */
	private String encryptkeymode;
	private String headerencryptedflag;
	private String bodyencryptedflag;
	/**
	 * XnbPayQueryDetail sets this to the same aaf017 value it also sends in the body.
	 */
	private String districtid;
	private String srcsysauthtype;
	private String srcsystoken;
	private String userauthtype;
	/**
	 * XnbPayQueryDetail loads usertoken, secretkeyid and userid from the "lock" preferences, using
	 * "" when an entry is absent.
	 */
	private String usertoken;
	private String secretkeyid;
	/**
	 * XnbPayQueryDetail fills batchno, srcmsgid and desmsgid with "x".
	 */
	private String batchno;
	private String srcmsgid;
	private String desmsgid;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getServiceid() {
		return serviceid;
	}

	public void setServiceid(String serviceid) {
		this.serviceid = serviceid;
	}

	public String getEncryptkeymode() {
		return encryptkeymode;
	}

	public void setEncryptkeymode(String encryptkeymode) {
		this.encryptkeymode = encryptkeymode;
	}

	public String getHeaderencryptedflag() {
		return headerencryptedflag;
	}

	public void setHeaderencryptedflag(String headerencryptedflag) {
		this.headerencryptedflag = headerencryptedflag;
	}

	public String getBodyencryptedflag() {
		return bodyencryptedflag;
	}

	public void setBodyencryptedflag(String bodyencryptedflag) {
		this.bodyencryptedflag = bodyencryptedflag;
	}

	public String getDistrictid() {
		return districtid;
	}

	public void setDistrictid(String districtid) {
		this.districtid = districtid;
	}

	public String getSrcsysauthtype() {
		return srcsysauthtype;
	}

	public void setSrcsysauthtype(String srcsysauthtype) {
		this.srcsysauthtype = srcsysauthtype;
	}

	public String getSrcsystoken() {
		return srcsystoken;
	}

	public void setSrcsystoken(String srcsystoken) {
		this.srcsystoken = srcsystoken;
	}

	public String getUserauthtype() {
		return userauthtype;
	}

	public void setUserauthtype(String userauthtype) {
		this.userauthtype = userauthtype;
	}

	public String getUsertoken() {
		return usertoken;
	}

	public void setUsertoken(String usertoken) {
		this.usertoken = usertoken;
	}

	public String getSecretkeyid() {
		return secretkeyid;
	}

	public void setSecretkeyid(String secretkeyid) {
		this.secretkeyid = secretkeyid;
	}

	public String getBatchno() {
		return batchno;
	}

	public void setBatchno(String batchno) {
		this.batchno = batchno;
	}

	public String getSrcmsgid() {
		return srcmsgid;
	}

	public void setSrcmsgid(String srcmsgid) {
		this.srcmsgid = srcmsgid;
	}

	public String getDesmsgid() {
		return desmsgid;
	}

	public void setDesmsgid(String desmsgid) {
		this.desmsgid = desmsgid;
	}
}
