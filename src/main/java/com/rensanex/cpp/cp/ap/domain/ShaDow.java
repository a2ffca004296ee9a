/*
 * Public mutable fields with no accessors, named like some of the News columns read in NewsDao.
 */
package com.rensanex.cpp.cp.ap.domain;

public class ShaDow
{
	public int newsId;
	public String newsType;
	public String title;
	public String author;
	public String summary;
	public String source;
	public String middleLogo;
	public String largeLogo;
	public String smallLogo;
	public String updateTime;
}
