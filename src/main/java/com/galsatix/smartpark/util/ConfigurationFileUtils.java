/*
 * Reads a bundled JSON asset once and answers boolean lookups against it. The first lookup parses
 * the whole file into a map under the class lock. Every later lookup reuses that cached map.
 */
package com.galsatix.smartpark.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Feature switches from the configuration file shipped in assets (configuration.json). */
public class ConfigurationFileUtils {

    private static final String FILE_NAME = "configuration.json";
    /**
     * Filled lazily by load: null until the first lookup, then never replaced.
     */
    private static Map<String, Boolean> sSwitches;

    /** Whether the switch with this code is on; unknown codes are off. */
    public static boolean judgeSwitchStatus(Context context, String code) {
        Boolean on = load(context).get(code);
        return on != null && on;
    }

    /**
     * The method is synchronized, so two threads making their first lookup at once still parse the
     * file only once.
     */
    private static synchronized Map<String, Boolean> load(Context context) {
        if (sSwitches == null) {
            Map<String, Boolean> switches = new HashMap<String, Boolean>();
            InputStream in = null;
            try {
                in = context.getAssets().open(FILE_NAME);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                JSONArray array = new JSONObject(out.toString("UTF-8")).getJSONArray("switches");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // Only a status of exactly "1" counts as on, so a missing status, "0" or
                    // "true" all map to false. If a code appears twice, the later entry wins.
                    switches.put(item.getString("code"), "1".equals(item.optString("status")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception ignored) {
                }
            }
            // The map is cached even after a read or parse failure, possibly partly filled. The
            // file is not retried, and codes that were never parsed stay off.
            sSwitches = switches;
        }
        return sSwitches;
    }
}
