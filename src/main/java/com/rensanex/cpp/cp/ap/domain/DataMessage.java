/*
 * Pairs an int code with a message string. Both are set by the constructor and can be replaced
 * through setters with no checks.
 */
package com.rensanex.cpp.cp.ap.domain;

public class DataMessage {
	private int dataCode;
	private String dataMsg;

	public DataMessage(int dataCode, String dataMsg)
	{
		this.dataCode = dataCode;
		this.dataMsg = dataMsg;
	}

	public int getDataCode()
	{
		return dataCode;
	}

	public void setDataCode(int dataCode)
	{
		this.dataCode = dataCode;
	}

	public String getDataMsg() {
		return dataMsg;
	}

	public void setDataMsg(String dataMsg)
	{
		this.dataMsg = dataMsg;
	}
}
