/*
 * Stores the value as an Object, so an int is boxed; HttpClient.doPost sends its toString(), or an
 * empty string for null.
 */
package com.rensanex.cpp.cp.ap.http;

/**
 * 表单参数：名称和值（值可为 null）。
 */
public class PostParameter {
	private String name;
	private Object object;

	public PostParameter(String name, String value) {
		this.name = name;
		this.object = value;
	}

	public PostParameter(String name, int value) {
		this.name = name;
		this.object = value;
	}

	public String getName() {
		return name;
	}

	public Object getObject() {
		return object;
	}
}
