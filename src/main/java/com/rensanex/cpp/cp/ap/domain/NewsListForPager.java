/*
 * Both fields start non-null, as a new Pager and an empty ArrayList, until a setter replaces them,
 * possibly with null.
 */
package com.rensanex.cpp.cp.ap.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页新闻信息类
 * 
 */
public class NewsListForPager
{		
	private Pager pager = new Pager();//分页信息
	private List<News> newslist = new ArrayList<>(); //消息列表
	
	public List<News> getNewslist() {
		return newslist;
	}
	public void setNewslist(List<News> newslist) {
		this.newslist = newslist;
	}
	public Pager getPager() {
		return pager;
	}
	public void setPager(Pager pager) {
		this.pager = pager;
	}

	
}
