/*
 * Serializable record for one cinema as returned by the seat provider, plus two values computed on
 * the device, lowestPrice and distance. Both are filled by AsyncTaskLoad and read by CinemaAdapter
 * for display.
 */
package com.rensanex.cpp.cp.ap.seatonline;

import java.io.Serializable;

/**
 * 电影院信息
 * @Title: Cinema.java
 */
public class Cinema implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -8156507383261717696L;
	private String AreaNo;
    private String AreaName;
    private String Address;
    private String CinemaNo;
    private String CinemaName;
    private String CinemaLogo;
    private float AverageDegree;
    private int SellFlag;
    private String PhoneNo;
    private String Traffic; //交通
    private int FouseAmount; //热度
    /**
     * Expected as "latitude,longitude"; AsyncTaskLoad splits on the comma and parses both halves
     * as doubles, so any other format makes that pass throw and stop.
     */
    private String LatLng; //经纬度
    /**
     * 0 means no film price was found; AsyncTaskLoad stores 0 when a cinema has no films, and
     * CinemaAdapter then shows no price.
     */
    private float lowestPrice = 0;
    
    /**
     * Stays 0 when no device position is known, which CinemaAdapter shows as having no distance.
     */
    private double distance = 0; //距离,单位：米

    public String getAreaNo() {
        return AreaNo;
    }

    public void setAreaNo(String areaNo) {
        AreaNo = areaNo;
    }

    public String getAreaName() {
        return AreaName;
    }

    public void setAreaName(String areaName) {
        AreaName = areaName;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getCinemaNo() {
        return CinemaNo;
    }

    public void setCinemaNo(String cinemaNo) {
        CinemaNo = cinemaNo;
    }

    public String getCinemaName() {
        return CinemaName;
    }

    public void setCinemaName(String cinemaName) {
        CinemaName = cinemaName;
    }

    public String getCinemaLogo() {
        return CinemaLogo;
    }

    public void setCinemaLogo(String cinemaLogo) {
        CinemaLogo = cinemaLogo;
    }

    public float getAverageDegree() {
        return AverageDegree;
    }

    public void setAverageDegree(float averageDegree) {
        AverageDegree = averageDegree;
    }


    public String getPhoneNo() {
        return PhoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        PhoneNo = phoneNo;
    }

    public String getTraffic() {
        return Traffic;
    }

    public void setTraffic(String traffic) {
        Traffic = traffic;
    }

    public int getFouseAmount() {
        return FouseAmount;
    }

    public void setFouseAmount(int fouseAmount) {
        FouseAmount = fouseAmount;
    }

    public String getLatLng() {
        return LatLng;
    }

    public void setLatLng(String latLng) {
        LatLng = latLng;
    }

    public int getSellFlag() {
        return SellFlag;
    }

    public void setSellFlag(int sellFlag) {
        SellFlag = sellFlag;
    }

	public float getLowestPrice() {
		return lowestPrice;
	}

	public void setLowestPrice(float lowestPrice) {
		this.lowestPrice = lowestPrice;
	}
	
    /**
     * Returns a boxed Double so that AsyncTaskLoad's comparator can call compareTo for the
     * nearest-first sort.
     */
    public Double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    
}
