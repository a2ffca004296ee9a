package com.rensanex.cpp.cp.ap.presell;

/**
 * 字幕分类（字典项）。
 */
public class Subtitle {
	private int id;
	private int parentId;
	private String name;
	private String enname;
	private String description;

	public void setId(int id) {
		this.id = id;
	}
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setEnname(String enname) {
		this.enname = enname;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
