/*
 * One request parameter; the int and double constructors use String.valueOf, so 2.0 becomes "2.0",
 * and a null String is kept for getRequest to skip.
 */
package com.rensanex.cpp.cp.ap.http;

/**
 * 抠电影接口的一个请求参数。
 */
public class KouParam {
	private String name;
	private String value;

	public KouParam(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public KouParam(String name, int value) {
		this(name, String.valueOf(value));
	}

	public KouParam(String name, double value) {
		this(name, String.valueOf(value));
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
