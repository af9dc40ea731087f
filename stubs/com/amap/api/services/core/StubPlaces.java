// Not an AMap class: the place data behind the map-search stand-ins (AMap PoiSearch and WeatherSearch, Baidu GeoCoder)
// and the location stand-in's fallback address.
// It reads <dir>/data/places.json, where <dir> is the system property "stubs.dir" if set, else "stubs" relative to the
// working directory (stubs/ is a source root, so the file is not on the class path). Answers go out on the main looper.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class StubPlaces {
    private static JSONObject sData;

    private static synchronized JSONObject data() {
        if (sData == null) {
            File file = new File(System.getProperty("stubs.dir", "stubs"), "data/places.json");
            try {
                sData = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            } catch (Exception e) {
                Log.w("StubPlaces", "cannot read " + file.getAbsolutePath(), e);
                return new JSONObject();
            }
        }
        return sData;
    }

    /** Every place: {name, address, province, city, district, lat, lng, type}. */
    public static List<JSONObject> places() {
        List<JSONObject> places = new ArrayList<>();
        JSONArray array = data().optJSONArray("places");
        for (int i = 0; array != null && i < array.length(); i++) {
            places.add(array.optJSONObject(i));
        }
        return places;
    }

    /** The place nearest to a point, within maxMetres, or null. */
    public static JSONObject nearest(double lat, double lng, double maxMetres) {
        JSONObject nearest = null;
        for (JSONObject p : places()) {
            double dLat = Math.toRadians(p.optDouble("lat") - lat), dLng = Math.toRadians(p.optDouble("lng") - lng);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(p.optDouble("lat"))) * Math.pow(Math.sin(dLng / 2), 2);
            double d = 2 * 6378137 * Math.asin(Math.min(1, Math.sqrt(a)));
            if (d <= maxMetres) {
                maxMetres = d;
                nearest = p;
            }
        }
        return nearest;
    }

    /** The live weather {weather, temperature} of a city, or null. */
    public static JSONObject weather(String city) {
        JSONObject all = data().optJSONObject("weather");
        for (Iterator<String> it = all == null ? null : all.keys(); it != null && it.hasNext(); ) {
            String name = it.next();
            if (sameCity(name, city)) {
                return all.optJSONObject(name);
            }
        }
        return null;
    }

    /** "深圳" and "深圳市" name the same city. */
    public static boolean sameCity(String a, String b) {
        return bare(a).equals(bare(b));
    }

    private static String bare(String city) {
        city = city == null ? "" : city.trim();
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
