/*
 * Outpatient payment order passed between screens inside a Bundle, which is why it is
 * Serializable. Its eleven fields are all strings, each set through its own setter.
 */
package com.neusoft.hrssapp.hospitalFee.pojo;

import java.io.Serializable;

/**
 * 门诊缴费订单(在Bundle中传递)
 */
public class PaymentOrder implements Serializable {

	/**
	 * A fixed value keeps earlier serialized copies readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String outPatientNo;
	private String hospId;
	private String hospName;
	private String deptId;
	private String deptName;
	private String medicalType;
	private String clinicTime;
	private String clinicPayStatus;
	private String patientId;
	private String patientName;
	private String totalFee;

	public String getOutPatientNo() {
		return outPatientNo;
	}

	public void setOutPatientNo(String outPatientNo) {
		this.outPatientNo = outPatientNo;
	}

	public void setHospId(String hospId) {
		this.hospId = hospId;
	}

	public String getHospName() {
		return hospName;
	}

	public void setHospName(String hospName) {
		this.hospName = hospName;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public void setMedicalType(String medicalType) {
		this.medicalType = medicalType;
	}

	public String getClinicTime() {
		return clinicTime;
	}

	public void setClinicTime(String clinicTime) {
		this.clinicTime = clinicTime;
	}

	public String getClinicPayStatus() {
		return clinicPayStatus;
	}

	public void setClinicPayStatus(String clinicPayStatus) {
		this.clinicPayStatus = clinicPayStatus;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}
}
