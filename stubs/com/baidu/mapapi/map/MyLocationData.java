// Stands in for Baidu map SDK's com.baidu.mapapi.map.MyLocationData: the fix drawn by the location layer.
package com.baidu.mapapi.map;

public class MyLocationData {
    public final double latitude;
    public final double longitude;
    public final float accuracy;
    public final float direction;

    MyLocationData(double latitude, double longitude, float accuracy, float direction) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.direction = direction;
    }

    public static class Builder {
        private double mLatitude, mLongitude;
        private float mAccuracy, mDirection;

        public Builder accuracy(float accuracy) {
            mAccuracy = accuracy;
            return this;
        }

        public Builder direction(float direction) {
            mDirection = direction;
            return this;
        }

        public Builder latitude(double latitude) {
            mLatitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            mLongitude = longitude;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(mLatitude, mLongitude, mAccuracy, mDirection);
        }
    }
}
