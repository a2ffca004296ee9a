/*
 * Plain data holder describing one film: names, image addresses, counts, rating, credits, pricing,
 * description, and lists of trailers and pictures. Each field has a matching getter and setter
 * that read or store it directly, with no checks or conversion. Field names start with capitals,
 * while the accessors use the usual get and set names.
 */
package com.rensanex.cpp.cp.ap.seatonline;

import java.util.List;

public class Film {
    //电影编号
    private String FilmNo;
    //电影名称
    private String FilmName;
    //首页显示图片
    private String FrontImg;
    //关注数量
    private int FouseAmount;
    //销售量
    private int SaleAmount;
    //平均评分
    private float AverageDegree;
    //主演
    private String MainActors;
    //导演
    private String Director;
    //原产地区
    private String OriginArea;
    //电影类型
    private String FilmType;
    //发行公司
    private String Company;
    //时长
    private int Duration;
    //首放日期
    private String FirstShowDate;
    //放映语言
    private String Language;
    //电影销售价
    private float SalePrice;
    //票面价
    private float TicketPrice;
    //电影介绍
    private String FilmDesc;
    //电影横图
    private String HengPic;
    //电影高清图
    private String GaoqingPic;
    //电影预告片
    private List<FilmVideos> FilmVideos;
    //电影图片
    private List<FilmPictures> FilmPictures;

    /**
     * Fields have no initializers, so String and list getters return null and number getters
     * return 0 until a setter runs.
     */
    public String getFilmNo() {
        return FilmNo;
    }

    public void setFilmNo(String filmNo) {
        FilmNo = filmNo;
    }

    public String getFilmName() {
        return FilmName;
    }

    public void setFilmName(String filmName) {
        FilmName = filmName;
    }

    public String getFrontImg() {
        return FrontImg;
    }

    public void setFrontImg(String frontImg) {
        FrontImg = frontImg;
    }

    public int getFouseAmount() {
        return FouseAmount;
    }

    public void setFouseAmount(int fouseAmount) {
        FouseAmount = fouseAmount;
    }

    public int getSaleAmount() {
        return SaleAmount;
    }

    public void setSaleAmount(int saleAmount) {
        SaleAmount = saleAmount;
    }

    /**
     * The rating is kept as a float, so fractional values such as 8.5 are held as given.
     */
    public float getAverageDegree() {
        return AverageDegree;
    }

    public void setAverageDegree(float averageDegree) {
        AverageDegree = averageDegree;
    }

    public String getMainActors() {
        return MainActors;
    }

    public void setMainActors(String mainActors) {
        MainActors = mainActors;
    }

    public String getDirector() {
        return Director;
    }

    public void setDirector(String director) {
        Director = director;
    }

    public String getOriginArea() {
        return OriginArea;
    }

    public void setOriginArea(String originArea) {
        OriginArea = originArea;
    }

    public String getFilmType() {
        return FilmType;
    }

    public void setFilmType(String filmType) {
        FilmType = filmType;
    }

    public String getCompany() {
        return Company;
    }

    public void setCompany(String company) {
        Company = company;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    public String getFirstShowDate() {
        return FirstShowDate;
    }

    public void setFirstShowDate(String firstShowDate) {
        FirstShowDate = firstShowDate;
    }

    public String getLanguage() {
        return Language;
    }

    public void setLanguage(String language) {
        Language = language;
    }

    /**
     * Sale price and ticket face price are separate float fields, set and read independently;
     * neither is derived from the other.
     */
    public float getSalePrice() {
        return SalePrice;
    }

    public void setSalePrice(float salePrice) {
        SalePrice = salePrice;
    }

    public float getTicketPrice() {
        return TicketPrice;
    }

    public void setTicketPrice(float ticketPrice) {
        TicketPrice = ticketPrice;
    }

    public String getFilmDesc() {
        return FilmDesc;
    }

    public void setFilmDesc(String filmDesc) {
        FilmDesc = filmDesc;
    }

    public String getHengPic() {
        return HengPic;
    }

    public void setHengPic(String hengPic) {
        HengPic = hengPic;
    }

    public String getGaoqingPic() {
        return GaoqingPic;
    }

    public void setGaoqingPic(String gaoqingPic) {
        GaoqingPic = gaoqingPic;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by this Film.
     */
    public List<FilmPictures> getFilmPictures() {
        return FilmPictures;
    }

    /**
     * Stores the caller's list reference as is; later changes to that list show through
     * getFilmPictures.
     */
    public void setFilmPictures(List<FilmPictures> filmPictures) {
        FilmPictures = filmPictures;
    }

    /**
     * Like the picture list, the stored reference is returned, and it is null until setFilmVideos
     * runs.
     */
    public List<FilmVideos> getFilmVideos() {
        return FilmVideos;
    }

    /**
     * Stores the given reference unchanged, including null.
     */
    public void setFilmVideos(List<FilmVideos> filmVideos) {
        FilmVideos = filmVideos;
    }
}
