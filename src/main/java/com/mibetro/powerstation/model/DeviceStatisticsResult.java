/*
 * Wraps one DeviceStatistics under the name content; it is null until setContent runs.
 */
package com.mibetro.powerstation.model;

public class DeviceStatisticsResult {

    private DeviceStatistics content;

    public DeviceStatistics getContent() {
        return content;
    }

    public void setContent(DeviceStatistics content) {
        this.content = content;
    }

}
