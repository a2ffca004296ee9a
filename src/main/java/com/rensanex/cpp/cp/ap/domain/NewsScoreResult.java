package com.rensanex.cpp.cp.ap.domain;

import java.util.List;

/**
 * 分页新闻积分信息类
 * 
 */
public class NewsScoreResult
{
    /**
     * Unlike NewsListForPager, both fields start null. The list is set through setNewsScoreList.
     */
    private Pager pager; // 分页信息
    private List<NewsScore> newsScoreList; // 消息列表

    public List<NewsScore> getNewsScoreList()
    {
        return newsScoreList;
    }

    public void setNewsScoreList(List<NewsScore> newsScoreList)
    {
        this.newsScoreList = newsScoreList;
    }

    public Pager getPager()
    {
        return pager;
    }

    public void setPager(Pager pager)
    {
        this.pager = pager;
    }

}
