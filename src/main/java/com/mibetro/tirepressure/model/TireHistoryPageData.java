package com.mibetro.tirepressure.model;

import java.util.List;

/**
 * One page of history: its start time in milliseconds and its records.
 */
public class TireHistoryPageData {
    private long timestamp;
    private List<TirePressureData> datas;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<TirePressureData> getDatas() {
        return datas;
    }

    public void setDatas(List<TirePressureData> datas) {
        this.datas = datas;
    }
}
