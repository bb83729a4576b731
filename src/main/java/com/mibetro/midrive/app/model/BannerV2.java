/*
 * Carries a banner as received and turns it into a DBBanner by packing title, id and detail into
 * one text string. Only convertDBBanner has logic, and the three timestamp fields are not passed
 * into its result.
 */
package com.mibetro.midrive.app.model;

public class BannerV2 {
    private String title;
    private String detail;
    private String logo;
    private Long beginTimeStamp;
    private Long endTimeStamp;
    private Long id;
    private Long orderTimeStamp;
    private static String getBannerTextF(Long banenrId){
        return "@"+ banenrId+"@";
    }
    public DBBanner convertDBBanner(){
        // Returns null when id is null, so callers must check the result before use.
        DBBanner dbBanner=null;
        if (id!=null){
            dbBanner = new DBBanner();
            dbBanner.setPk(id);
            dbBanner.setType(4);
            dbBanner.setLocation((short)0);

            // Null parts are skipped rather than written as null: title Sale, id 7 and detail Off
            // give Sale@7@Off, and a null title gives @7@Off.
            String bannerText = "";
            if (title!=null){
                bannerText += this.title;
            }
            bannerText+=getBannerTextF(id);
            if (detail!=null){
                bannerText+=detail;
            }
            dbBanner.setText(bannerText);

            // With no logo, the picture URL is left at whatever the DBBanner constructor sets.
            if (logo!=null){
                dbBanner.setPicUrl(logo);
            }
        }
        return dbBanner;
    }

    public Long getBeginTimeStamp() {
        return beginTimeStamp;
    }

    public String getDetail() {
        return detail;
    }

    public Long getEndTimeStamp() {
        return endTimeStamp;
    }

    public Long getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public Long getOrderTimeStamp() {
        return orderTimeStamp;
    }

    public String getTitle() {
        return title;
    }

    public void setBeginTimeStamp(Long beginTimeStamp) {
        this.beginTimeStamp = beginTimeStamp;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setEndTimeStamp(Long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setOrderTimeStamp(Long orderTimeStamp) {
        this.orderTimeStamp = orderTimeStamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
