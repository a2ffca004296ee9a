package com.rensanex.cpp.cp.ap.domain;

/**
 * Holds the share site, user name and accessKey for one account, each stored as given.
 */
public class Account
{
    private Enums.ShareSiteName site;
    private String user;
    private String accessKey;

    public void setAccessKey(String key)
    {
            this.accessKey = key;
    }

    public String getAccessKey()
    {
            return accessKey;
    }

    public void setSite(Enums.ShareSiteName site)
    {
            this.site = site;
    }

    public Enums.ShareSiteName getSite()
    {
            return site;
    }

    public void setUser(String userName)
    {
            this.user = userName;
    }

    public String getUser()
    {
            return user;
    }
}
