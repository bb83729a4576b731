/*
 * Groups a list of DBGpsInfo records under a title and a type. compareTo orders groups by
 * descending CommonUtils.toSortValue of the title, so a sorted list puts the highest value first.
 */
package com.mibetro.midrive.app.model;

import com.mibetro.midrive.app.utils.CommonUtils;

import java.io.Serializable;
import java.util.List;

public class WrapDbGpsInfo implements Serializable,Comparable<WrapDbGpsInfo>{
    private String title;
    private List<DBGpsInfo> info;
    private String type;


    /**
     * Reverses natural order: with sort values 3 for this group and 5 for the other, it returns 1,
     * so this group sorts after the other; equal values give 0.
     */
    @Override
    public int compareTo(WrapDbGpsInfo o) {
        if (CommonUtils.toSortValue(getTitle()) < CommonUtils.toSortValue(o.getTitle()))
            return 1;
        else if (CommonUtils.toSortValue(getTitle()) > CommonUtils.toSortValue(o.getTitle()))
            return -1;
        else
            return 0;
    }



    public String getTitle() {
        return title;
    }

    public WrapDbGpsInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public List<DBGpsInfo> getInfo() {
        return info;
    }

    public void setInfo(List<DBGpsInfo> info) {
        this.info = info;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
