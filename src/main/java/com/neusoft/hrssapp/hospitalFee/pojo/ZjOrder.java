/*
 * Holder for an in-clinic payment order: ten string values, each filled through its own setter.
 */
package com.neusoft.hrssapp.hospitalFee.pojo;

/**
 * 诊间支付订单
 */
public class ZjOrder {

	private String akc087;
	private String AKC190;
	private String AKC255;
	private String AKC260;
	private String AKC261;
	private String AKC264;
	private String payOrderId;
	private String payOrdersecurityCode;
	private String payPhone;
	private String siPayOrderID;

	public void setAkc087(String akc087) {
		this.akc087 = akc087;
	}

	public void setAKC190(String aKC190) {
		// The parameter differs from the field only in case, so the plain assignment already
		// targets the field. The same holds for the other AKC setters.
		AKC190 = aKC190;
	}

	public void setAKC255(String aKC255) {
		AKC255 = aKC255;
	}

	public void setAKC260(String aKC260) {
		AKC260 = aKC260;
	}

	public void setAKC261(String aKC261) {
		AKC261 = aKC261;
	}

	public void setAKC264(String aKC264) {
		AKC264 = aKC264;
	}

	public void setPayOrderId(String payOrderId) {
		this.payOrderId = payOrderId;
	}

	public void setPayOrdersecurityCode(String payOrdersecurityCode) {
		this.payOrdersecurityCode = payOrdersecurityCode;
	}

	public void setPayPhone(String payPhone) {
		this.payPhone = payPhone;
	}

	public void setSiPayOrderID(String siPayOrderID) {
		this.siPayOrderID = siPayOrderID;
	}
}
