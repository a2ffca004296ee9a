package com.rensanex.cpp.cp.ap.seatonline;

/**
 * One city in the A–Z list: its id, its name and the letter it is filed under ("#" for others).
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

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
