// Stands for BluetoothKit's search request: LE scan of the given duration, repeated times times.
package com.inuker.bluetooth.library.search;

public class SearchRequest {
    private final int duration;
    private final int times;

    private SearchRequest(int duration, int times) {
        this.duration = duration;
        this.times = times;
    }

    public int getDuration() {
        return duration;
    }

    public int getTimes() {
        return times;
    }

    public static class Builder {
        private int duration = 10000;
        private int times = 1;

        /**
         * Here the last call wins; BluetoothKit appends times scan tasks on every call.
         */
        public Builder searchBluetoothLeDevice(int duration, int times) {
            this.duration = duration;
            this.times = times;
            return this;
        }

        public Builder searchBluetoothLeDevice(int duration) {
            return searchBluetoothLeDevice(duration, 1);
        }

        public SearchRequest build() {
            return new SearchRequest(duration, Math.max(times, 1));
        }
    }
}
