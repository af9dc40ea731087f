// Stands in for AMap search SDK's com.amap.api.services.weather.LocalWeatherLive: a city's weather now.
package com.amap.api.services.weather;

public class LocalWeatherLive {
    private final String mWeather, mTemperature;

    LocalWeatherLive(String weather, String temperature) {
        mWeather = weather;
        mTemperature = temperature;
    }

    public String getTemperature() {
        return mTemperature;
    }

    public String getWeather() {
        return mWeather;
    }
}
