package com.mibetro.midrive.app.model;

import java.util.List;

/**
 * Medals of one type.
 */
public class MedalGroup {
    private Integer type;
    private String typeName;
    private List<Medal> medals;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<Medal> getMedals() {
        return medals;
    }

    public void setMedals(List<Medal> medals) {
        this.medals = medals;
    }
}
