/*
 * Area option holding a number and a name. toString returns the name, which is what an
 * ArrayAdapter-backed spinner displays.
 */
package com.neusoft.hrssapp.entry;

/**
 * 地区(参保地)下拉项：编号与名称，下拉框显示名称
 */
public class TypeArea {

	private String areano;
	private String areaname;

	public TypeArea(String areano, String areaname) {
		this.areano = areano;
		this.areaname = areaname;
	}

	public String getAreano() {
		return areano;
	}

	public String getAreaname() {
		return areaname;
	}

	@Override
	public String toString() {
		return areaname;
	}
}
