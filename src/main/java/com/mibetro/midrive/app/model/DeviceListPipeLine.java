/*
 * Buffers a device list that arrives in pages of JSONObject and hands the items out one at a time
 * through next. setData starts a fresh list, appendData adds a page, and needLoadNextPage tells
 * the caller when to fetch more. A null, empty or shorter-than-pageSize page marks the list
 * complete, and the bind time of the last item loaded is kept.
 */
package com.mibetro.midrive.app.model;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DeviceListPipeLine {
    List<List<JSONObject>> datas = new ArrayList<>();
    private boolean complete;
    private int pageSize;

    int currentIndex;
    int currentTotalSize;

    JSONObject current;

    private Long mLastBindTime;

    public DeviceListPipeLine(int count) {
        this.pageSize = count;
    }

    /**
     * Unlike setData, this resets nothing, so the read cursor carries on across pages.
     */
    public void appendData(List<JSONObject> data) {
        if (data == null || data.size() <= 0) {
            complete = true;
        } else {
            currentTotalSize += data.size();
            datas.add(data);
            mLastBindTime = getBindTime(data.get(data.size() - 1));
            if (data.size() < pageSize) {
                complete = true;
            }
        }
    }

    public boolean complete() {
        return complete;
    }

    public JSONObject get() {
        return current;
    }

    /**
     * Returns null when bindTime is missing or its runtime type is not Long, such as an Integer,
     * because the failed cast is caught.
     */
    public Long getBindTime(JSONObject jsonObject) {
        Object bindTime = jsonObject.get("bindTime");
        try {
            return (Long) bindTime;
        } catch (Exception e) {
            return null;
        }
    }

    public Long getLastBindTime() {
        return mLastBindTime;
    }

    /**
     * True while the unread items fall below one page: with pageSize 10, 20 loaded and 12 read, 8
     * remain, so it returns true.
     */
    public boolean needLoadNextPage() {
        if (complete()) {
            return false;
        }
        return (currentTotalSize - currentIndex < pageSize);
    }

    /**
     * Maps the flat currentIndex onto the pages through running offsets, so with pages of 10 and
     * 5, index 12 lands at item 2 of the second page. Once every item is read it returns null and
     * leaves current at the last item.
     */
    public JSONObject next() {
        int start = 0;
        for (List<JSONObject> dataItem : datas) {
            if (currentIndex < start + dataItem.size()) {
                current = dataItem.get(currentIndex - start);
                currentIndex++;
                return current;
            } else {
                start = start + dataItem.size();
            }
        }
        return null;
    }

    /**
     * Clears the cursor and pages first; mLastBindTime is replaced only when data has items.
     */
    public void setData(List<JSONObject> data) {
        current = null;
        currentIndex = 0;
        currentTotalSize = 0;
        complete = false;
        datas.clear();

        if (data == null || data.size() <= 0) {
            complete = true;
        } else {
            currentTotalSize = data.size();
            datas.add(data);
            mLastBindTime = getBindTime(data.get(data.size() - 1));
            if (data.size() < pageSize) {
                complete = true;
            }
        }
    }
}
