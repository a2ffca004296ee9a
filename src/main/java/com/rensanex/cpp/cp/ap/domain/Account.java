package com.rensanex.cpp.cp.ap.domain;

/**
 * Holds the share site, user name and accessKye for one account, each stored as given.
 */
public class Account
{
    private Enums.ShareSiteName site;
    private String user;
    private String accessKye;

    public void setAccessKye(String key)
    {
            this.accessKye = key;
    }

    public String getAccessKye()
    {
            return accessKye;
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
