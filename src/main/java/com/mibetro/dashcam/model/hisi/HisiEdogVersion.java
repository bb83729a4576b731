/*
 * Lists the packages the camera reports, plus a total size, all as text. Each DatasBean holds
 * adcode, version and size as strings, while EdogStatus keeps adcode and size as ints, so matching
 * the two needs a conversion.
 */
package com.mibetro.dashcam.model.hisi;

import java.util.List;

/**
 * Speed-camera data packages held by the camera, and their total size.
 */
public class HisiEdogVersion {
    private String totalsize;
    /**
     * Null until setDatas runs, not an empty list; the list passed in is stored as the same
     * reference.
     */
    private List<DatasBean> datas;

    public String getTotalsize() {
        return totalsize;
    }

    public void setTotalsize(String totalsize) {
        this.totalsize = totalsize;
    }

    public List<DatasBean> getDatas() {
        return datas;
    }

    public void setDatas(List<DatasBean> datas) {
        this.datas = datas;
    }

    /**
     * One province's data package on the device.
     */
    public static class DatasBean {
        /**
         * Text here, so comparing it with EdogStatus.getAdcode() needs Integer.parseInt or a
         * string conversion first.
         */
        private String adcode;
        private String version;
        private String size;

        public String getAdcode() {
            return adcode;
        }

        public void setAdcode(String adcode) {
            this.adcode = adcode;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }
    }
}
