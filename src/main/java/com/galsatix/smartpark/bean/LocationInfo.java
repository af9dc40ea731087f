/*
 * A write-only container: values go in through setters and there are no getters, so its content is
 * read only by whatever serializes or receives the object.
 */
package com.galsatix.smartpark.bean;

/** A location sent to H5 as {"type":…,"data":{"latitude","longitude","address","name"}}; also an EventBus event. */
public class LocationInfo {
    private int type;
    private Data data;

    public void setType(int type) {
        this.type = type;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Because Data is a non-static inner class, it can only be created through an instance, as in
     * info.new Data().
     */
    public class Data {
        /**
         * Coordinates that are never set stay 0.0, which cannot be told apart from a real zero.
         */
        private double latitude;
        private double longitude;
        private String address;
        private String name;

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
