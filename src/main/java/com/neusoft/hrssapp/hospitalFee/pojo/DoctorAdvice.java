/*
 * Holder for one doctor's order: patient name, department, date, total and hospital as strings,
 * plus its item lines.
 */
package com.neusoft.hrssapp.hospitalFee.pojo;

import java.util.ArrayList;

/**
 * 医嘱：患者、科室、日期、合计、医院及明细项
 */
public class DoctorAdvice {

	private String da_name;
	private String da_dept;
	private String da_date;
	private String da_sum;
	private String da_hos;
	/**
	 * The item lines, null until setAl1 is called. The getter returns the stored list itself, so
	 * edits made through it change this order.
	 */
	private ArrayList<DocAdviceItem> al1;

	public String getDa_name() {
		return da_name;
	}

	public void setDa_name(String da_name) {
		this.da_name = da_name;
	}

	public String getDa_dept() {
		return da_dept;
	}

	public void setDa_dept(String da_dept) {
		this.da_dept = da_dept;
	}

	public String getDa_date() {
		return da_date;
	}

	public void setDa_date(String da_date) {
		this.da_date = da_date;
	}

	public String getDa_sum() {
		return da_sum;
	}

	public void setDa_sum(String da_sum) {
		this.da_sum = da_sum;
	}

	public String getDa_hos() {
		return da_hos;
	}

	public void setDa_hos(String da_hos) {
		this.da_hos = da_hos;
	}

	public ArrayList<DocAdviceItem> getAl1() {
		return al1;
	}

	public void setAl1(ArrayList<DocAdviceItem> al1) {
		this.al1 = al1;
	}
}
