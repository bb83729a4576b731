package com.mibetro.dashcam.model;

/**
 * A device position from the cloud: track status (1 while tracking) and the last position.
 */
public class DevicePosition {
    private Integer status;
    private Position position;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    /**
     * Last reported position: coordinates as text, update time and the parking picture.
     */
    public static class Position {
        private String coordinatesLat;
        private String coordinatesLng;
        private Long lastUpdateTime;
        private String parkPicUrl;

        public String getCoordinatesLat() {
            return coordinatesLat;
        }

        public void setCoordinatesLat(String coordinatesLat) {
            this.coordinatesLat = coordinatesLat;
        }

        public String getCoordinatesLng() {
            return coordinatesLng;
        }

        public void setCoordinatesLng(String coordinatesLng) {
            this.coordinatesLng = coordinatesLng;
        }

        public Long getLastUpdateTime() {
            return lastUpdateTime;
        }

        public void setLastUpdateTime(Long lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
        }

        public String getParkPicUrl() {
            return parkPicUrl;
        }

        public void setParkPicUrl(String parkPicUrl) {
            this.parkPicUrl = parkPicUrl;
        }
    }
}
