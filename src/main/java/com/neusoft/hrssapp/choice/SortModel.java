/*
 * Plain holder for one sortable list entry: an id, a display name, and the letter that
 * PinyinComparator sorts by and SortAdapter groups by.
 */
package com.neusoft.hrssapp.choice;

/**
 * 按拼音首字母排序的列表项(城市、科室)
 */
public class SortModel {

	private String id;
	private String name;
	private String sortLetters;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Package-private. Its readers assume the value is non-null and non-empty.
	 */
	String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
