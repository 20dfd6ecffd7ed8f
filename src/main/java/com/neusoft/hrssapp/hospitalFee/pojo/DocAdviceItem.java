/*
 * Holder for one line of a doctor's order: id, name, price and count, all kept as strings, so
 * price and count must be parsed before any arithmetic.
 */
package com.neusoft.hrssapp.hospitalFee.pojo;

/**
 * 医嘱明细项
 */
public class DocAdviceItem {

	private String dai_id;
	private String dai_name;
	private String dai_price;
	private String dai_count;

	public void setDai_id(String dai_id) {
		this.dai_id = dai_id;
	}

	public String getDai_name() {
		return dai_name;
	}

	public void setDai_name(String dai_name) {
		this.dai_name = dai_name;
	}

	public String getDai_price() {
		return dai_price;
	}

	public void setDai_price(String dai_price) {
		this.dai_price = dai_price;
	}

	public String getDai_count() {
		return dai_count;
	}

	public void setDai_count(String dai_count) {
		this.dai_count = dai_count;
	}
}
