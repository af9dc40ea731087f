package com.galsatix.smartpark;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.common.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app in Robolectric, shared by the launcher and the tests: starts
 * the backend stand-in, points the server setting at it, starts and follows activities, and finds,
 * taps and prints views in every window.
 */
public class AppHost {
    public BackendServer backend;
    public int port;
    public final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    {
        // FileProvider keeps its roots in a static map, which would outlive each test's storage folders.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the backend on a free port of this machine and selects it as the server. */
    public AppHost withBackend() throws java.io.IOException {
        backend = new BackendServer(new File(System.getProperty("stubs.dir", "stubs"), "backend/data"));
        port = backend.start(0);
        PreferencesUtils.putAppString(app(), "ENVIR_URL", "http://localhost:" + port + "/");
        Constants.init(app());
        return this;
    }

    public void stop() {
        for (int i = started.size() - 1; i >= 0; i--) {
            try { started.get(i).pause().stop().destroy(); } catch (RuntimeException ignored) { }
        }
        if (backend != null) backend.stop();
    }

    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    public Activity current() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity a = started.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    /** Starts, one after another, the activities that the app asked to start. Returns how many. */
    @SuppressWarnings("unchecked")
    public int follow() {
        int n = 0;
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("(outside the app: " + next + ")");
                continue;
            }
            try {
                start((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
                n++;
            } catch (ClassNotFoundException e) {
                System.out.println("(not in the app: " + next.getComponent() + ")");
            }
        }
        return n;
    }

    /** Runs the main looper for ms of clock time, letting network answers arrive meanwhile. */
    public void run(long ms) {
        for (long t = 0; t <= ms; t += 100) {
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits up to ms for a condition, running the main looper. */
    public boolean until(java.util.function.BooleanSupplier cond, long ms) {
        for (long t = 0; t < ms; t += 50) {
            if (cond.getAsBoolean()) return true;
            try { Thread.sleep(50); } catch (InterruptedException ignored) { }
            ShadowLooper.idleMainLooper();
        }
        return cond.getAsBoolean();
    }

    /** Root views of every window, the topmost last (activities, dialogs, popups). */
    @SuppressWarnings("unchecked")
    public List<View> windows() {
        List<View> views = new ArrayList<>();
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            java.lang.reflect.Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            List<View> gone = new ArrayList<>();
            for (ActivityController<? extends Activity> c : started) {
                if (c.get().isFinishing()) gone.add(c.get().getWindow().getDecorView());
            }
            for (View v : (List<View>) f.get(g.getMethod("getInstance").invoke(null))) {
                if (v.isShown() && !gone.contains(v)) views.add(v);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (views.isEmpty() && current() != null) views.add(current().getWindow().getDecorView());
        return views;
    }

    public String idName(View v) {
        if (v.getId() == View.NO_ID) return "";
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException e) { return ""; }
    }

    /** The view with that id name or, failing that, showing that text, in the topmost window. */
    public View find(String key) {
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            View v = find(ws.get(i), key, true);
            if (v == null) v = find(ws.get(i), key, false);
            if (v != null) return v;
        }
        return null;
    }

    private View find(View v, String key, boolean byId) {
        if (!v.isShown()) return null;
        if (byId ? key.equals(idName(v)) : v instanceof TextView && ((TextView) v).getText().toString().contains(key)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), key, byId);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Clicks the view, or its nearest clickable parent. */
    public boolean tap(String key) {
        View v = find(key);
        while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        if (v == null) return false;
        v.performClick();
        ShadowLooper.idleMainLooper();
        return true;
    }

    /** The back key, pressed and released on the current activity. */
    public void back() {
        Activity a = current();
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    public boolean type(String key, String text) {
        View v = find(key);
        if (!(v instanceof EditText)) return false;
        ((EditText) v).setText(text);
        ShadowLooper.idleMainLooper();
        return true;
    }

    /** The visible texts of every window, one "id: text" a line. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = current();
        sb.append("== ").append(a == null ? "(no activity)" : a.getClass().getSimpleName()).append('\n');
        for (View w : windows()) texts(w, sb);
        return sb.toString();
    }

    private void texts(View v, StringBuilder sb) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (v instanceof WebView) sb.append("  [web] ").append(((WebView) v).getUrl()).append('\n');
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0 && v instanceof EditText) t = "(" + ((EditText) v).getHint() + ")";
            if (t != null && t.length() > 0) sb.append("  ").append(idName(v)).append(": ").append(t).append('\n');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** Sets the location that Android's LocationManager holds, which the location stand-ins report. */
    public void locate(double lat, double lng) {
        LocationManager lm = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
        for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(p);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(p, true);
            shadowOf(lm).simulateLocation(l);
        }
    }

    /** Taps the n-th marker (child view, in drawing order) of the map view on screen. */
    public boolean tapMarker(int n) {
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            ViewGroup map = mapOnScreen(ws.get(i));
            if (map != null && n < map.getChildCount()) {
                map.getChildAt(n).performClick();
                ShadowLooper.idleMainLooper();
                return true;
            }
        }
        return false;
    }

    /** Hands a finished activity's result to the one below it as Android does: it restarts, gets onActivityResult, resumes. */
    public void returnResult(Activity finished) {
        Activity caller = current();
        for (ActivityController<? extends Activity> c : started) {
            if (c.get() == finished) c.pause().stop().destroy();
            if (c.get() != caller) continue;
            c.pause().stop().restart();
            shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            c.resume();
        }
        ShadowLooper.idleMainLooper();
    }

    private final java.util.Set<Activity> mReturned = new java.util.HashSet<>();

    /** Hands, once, the result of each activity that finished with result data to its caller (see returnResult). */
    public void returnResults() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity a = started.get(i).get();
            if (a.isFinishing() && shadowOf(a).getResultIntent() != null && mReturned.add(a)) returnResult(a);
        }
    }

    /** Clicks the list row showing that text on screen (not on a pager's hidden page), as a tap on the row does. */
    public boolean tapItem(String text) {
        View v = null;
        for (int i = windows().size() - 1; i >= 0 && v == null; i--) v = onScreen(windows().get(i), text);
        while (v != null && !(v.getParent() instanceof android.widget.AdapterView)) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        if (v == null) return false;
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        ShadowLooper.idleMainLooper();
        return true;
    }

    private View onScreen(View v, String text) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = onScreen(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps the AMap marker with that title (the app titles park markers with their list index). */
    public boolean tapMarker(String title) {
        View map = find("gaode_mapview");
        for (int i = 0; map instanceof ViewGroup && i < ((ViewGroup) map).getChildCount(); i++) {
            View v = ((ViewGroup) map).getChildAt(i);
            if (v.getTag() instanceof Marker && title.equals(((Marker) v.getTag()).getTitle())) {
                v.performClick();
                ShadowLooper.idleMainLooper();
                return true;
            }
        }
        return false;
    }

    private ViewGroup mapOnScreen(View v) {
        if (!(v instanceof ViewGroup) || !v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return null;
        if (v.getClass().getSimpleName().equals("MapView")) return (ViewGroup) v;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ViewGroup map = mapOnScreen(((ViewGroup) v).getChildAt(i));
            if (map != null) return map;
        }
        return null;
    }

    private Activity mTop;

    /** Once the top activity has finished, the one it covered comes back (restarted and resumed), as on Android. */
    public boolean uncover() {
        Activity top = current(), was = mTop;
        mTop = top;
        if (was == null || was == top || !was.isFinishing() || mReturned.contains(was)) return false;
        for (ActivityController<? extends Activity> c : started) {
            if (c.get() == top) c.pause().stop().restart().resume();
        }
        return true;
    }

    /** The user grants, in the system's dialog, what the activity asked for (one request at a time, as Android). */
    public void grant(Activity a) {
        org.robolectric.shadows.ShadowActivity.IntentForResult r;
        while ((r = shadowOf(a).getNextStartedActivityForResult()) != null) {
            String[] names = r.intent.getStringArrayExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            if (names == null) continue;
            shadowOf(app()).grantPermissions(names);
            shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
        }
        ShadowLooper.idleMainLooper();
    }

    /** Moves the AMap map's centre there, as a finished pan does. */
    public boolean pan(double lat, double lng) {
        View map = find("gaode_mapview");
        if (!(map instanceof MapView)) return false;
        ((MapView) map).getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lng)));
        ShadowLooper.idleMainLooper();
        return true;
    }

    /** Installs a package of that name (e.g. a map app) on the device. */
    public void install(String packageName) {
        PackageInfo p = new PackageInfo();
        p.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(p);
    }

    /** Calls the current page's jstwebview bridge as a page would. */
    public void bridge(String json) throws Exception {
        Activity a = current();
        a.getClass().getMethod("invokeNative", String.class).invoke(a, json);
        run(300);
    }

    /**
     * Calls the latest DCloud web app page's plugin as plus.bridge.exec("JsHelper", "PluginTestFunction",
     * ["cb", json]) does; returns the script the page was last given (the plugin's callback).
     */
    public String plugin(String json) {
        for (int i = started.size() - 1; i >= 0; i--) {
            for (io.dcloud.feature.internal.sdk.WebApp app : io.dcloud.feature.internal.sdk.SDK.appsOf(started.get(i).get())) {
                WebView page = (WebView) app.obtainMainView();
                ((io.dcloud.feature.internal.sdk.WebApp) shadowOf(page).getJavascriptInterface("DCloudBridge"))
                        .exec("JsHelper", "PluginTestFunction", new org.json.JSONArray().put("cb").put(json).toString());
                run(300);
                return shadowOf(page).getLastEvaluatedJavascript();
            }
        }
        throw new IllegalStateException("no web app is running");
    }

    /** A PNG of the topmost window (needs native graphics). */
    public void shot(String file) throws Exception {
        List<View> ws = windows();
        View v = ws.get(ws.size() - 1);
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
