/*
 * Plain bean holding a column's colId, parentId, name, logo and image strings, coltype and
 * sortFlag, each set and returned as given with no validation.
 */
package com.rensanex.cpp.cp.ap.domain;

/**
 * 栏目类
 * 
 */
public class Column		
{		
	private int colId;	
	private String cnname;			
	private String enname;			
	private String cnlogo;		
	private String enlogo;			
	/**
	 * Because this is an int, an unset parent reads as 0.
	 */
	private int parentId;	
	private String coltype;			
	/**
	 * Stored and returned as is, and nothing in this class sorts by it.
	 */
	private int sortFlag;
	private String colImage;
	
	public int getColId() {
		return colId;
	}
	public void setColId(int colId) {
		this.colId = colId;
	}
	public String getCnname() {
		return cnname;
	}
	public void setCnname(String cnname) {
		this.cnname = cnname;
	}
	public String getEnname() {
		return enname;
	}
	public void setEnname(String enname) {
		this.enname = enname;
	}
	public String getCnlogo() {
		return cnlogo;
	}
	public void setCnlogo(String cnlogo) {
		this.cnlogo = cnlogo;
	}
	public String getEnlogo() {
		return enlogo;
	}
	public void setEnlogo(String enlogo) {
		this.enlogo = enlogo;
	}
	public int getParentId() {
		return parentId;
	}
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	public String getColtype() {
		return coltype;
	}
	public void setColtype(String coltype) {
		this.coltype = coltype;
	}
	public int getSortFlag() {
		return sortFlag;
	}
	public void setSortFlag(int sortFlag) {
		this.sortFlag = sortFlag;
	}
	public String getColImage() {
		return colImage;
	}
	public void setColImage(String colImage) {
		this.colImage = colImage;
	}			

	
}
