// Stands in for AMap search SDK's com.amap.api.services.weather.LocalWeatherForecastResult (forecasts are not kept here).
package com.amap.api.services.weather;

public class LocalWeatherForecastResult {
}
