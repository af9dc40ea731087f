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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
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
            try { started.get(i).close(); } catch (RuntimeException ignored) { }
        }
        if (backend != null) backend.stop();
    }

    /** Steps a test takes while uncaught() collects what the app's threads throw. */
    public interface Steps { void run() throws Exception; }

    /** Takes the steps and returns what any thread threw uncaught meanwhile. */
    public List<Throwable> uncaught(Steps steps) throws Exception {
        List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            steps.run();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        return crashes;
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

    /** Starts, in the order the app started them, the activities that the app asked to start. Returns how many. */
    @SuppressWarnings("unchecked")
    public int follow() {
        int n = 0;
        List<Intent> asked = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) asked.add(0, next); // handed out newest first
        java.util.Set<IntentForResult> waited = asked().keySet();
        for (Intent i : asked) {
            if (waited.stream().anyMatch(q -> q.intent.filterEquals(i))) continue; // on top of the app until answered (see screen)
            if (i.getComponent() == null) {
                System.out.println("(outside the app: " + i.toInsecureString() + ")");
                continue;
            }
            try {
                start((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i);
                n++;
            } catch (ClassNotFoundException e) {
                System.out.println("(not in the app: " + i.getComponent() + ")");
            }
        }
        return n;
    }

    /** Runs the main looper for ms of clock time, letting network answers arrive meanwhile. */
    public void run(long ms) {
        run(ms, 20);
    }

    /** The same, and ms pass on the system clock too (System.currentTimeMillis, which the app's code reads as well). */
    public void pass(long ms) {
        run(ms, 100);
    }

    private void run(long ms, long sleepPerStep) {
        for (long t = 0; t <= ms; t += 100) {
            try { Thread.sleep(sleepPerStep); } catch (InterruptedException ignored) { }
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

    /** Root views of the windows on screen, the topmost last: the current activity's, its dialogs and popups, and the app's. */
    @SuppressWarnings("unchecked")
    public List<View> windows() {
        List<View> views = new ArrayList<>();
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            java.lang.reflect.Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            Activity top = current();
            List<View> below = new ArrayList<>();
            for (ActivityController<? extends Activity> c : started) {
                if (c.get() != top) below.add(c.get().getWindow().getDecorView());
            }
            for (View v : (List<View>) f.get(g.getMethod("getInstance").invoke(null))) {
                android.content.Context owner = v.getContext();
                while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) owner = ((android.content.ContextWrapper) owner).getBaseContext();
                // Windows of activities that finished or are covered (their own, dialogs, popups) are not on screen.
                if (v.isShown() && !below.contains(v) && (!(owner instanceof Activity) || owner == top)) views.add(v);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (views.isEmpty() && current() != null) views.add(current().getWindow().getDecorView());
        views.sort(java.util.Comparator.comparingInt(v -> layer(v, views)));
        return views;
    }

    /** Where a window lies, as the window manager orders them: the activity's, its popups, its dialogs, their popups, the system's (then in the order added). */
    private static int layer(View w, List<View> all) {
        android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) w.getLayoutParams();
        if (lp.type == android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION) return 0;
        if (lp.type < android.view.WindowManager.LayoutParams.FIRST_SUB_WINDOW) return 2;
        for (View parent : all) {
            if (lp.type <= android.view.WindowManager.LayoutParams.LAST_SUB_WINDOW && parent != w && parent.getWindowToken() == lp.token) return layer(parent, all) + 1;
        }
        return 4;
    }

    public String idName(View v) {
        if (v.getId() == View.NO_ID) return "";
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException e) { return ""; }
    }

    /** The shown view with that id name or, failing that, showing that text (the whole text first), in the topmost window that has one. */
    public View find(String key) {
        return find(key, false);
    }

    /** The same; with onScreen, only among the views on screen (inside the window, not on a pager's hidden page), which a user can reach. */
    private View find(String key, boolean onScreen) {
        if (onScreen) ShadowLooper.idleMainLooper(); // what is on screen is what the pending layout pass places
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            View v = first(ws.get(i), onScreen, x -> x.isShown() && key.equals(idName(x)));
            if (v == null) v = first(ws.get(i), onScreen, x -> x.isShown() && x instanceof TextView && ((TextView) x).getText().toString().equals(key));
            if (v == null) v = first(ws.get(i), onScreen, x -> x.isShown() && key.equals(String.valueOf(x.getContentDescription())));
            if (v == null) v = first(ws.get(i), onScreen, x -> x.isShown() && x instanceof TextView && ((TextView) x).getText().toString().contains(key));
            if (v != null) return v;
        }
        return null;
    }

    /**
     * Clicks the link (ClickableSpan) with that text, or the view: a container that can't be clicked
     * (e.g. a banner pager) passes the tap to the clickable view it shows, other views to their nearest
     * clickable parent. What covers the view takes the tap (see cover): it is named, and nothing is clicked.
     */
    public boolean tap(String key) {
        View v = find(key, true);
        if (covered(v, key)) return true;
        if (v instanceof TextView && ((TextView) v).getText() instanceof android.text.Spanned) {
            android.text.Spanned t = (android.text.Spanned) ((TextView) v).getText();
            for (android.text.style.ClickableSpan link : t.getSpans(0, t.length(), android.text.style.ClickableSpan.class)) {
                if (t.subSequence(t.getSpanStart(link), t.getSpanEnd(link)).toString().contains(key)) {
                    link.onClick(v);
                    ShadowLooper.idleMainLooper();
                    return true;
                }
            }
        }
        View shown = v == null || v.isClickable() ? null : first(v, true, View::isClickable);
        if (shown != null) v = shown;
        while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        if (v == null) return false;
        v.performClick();
        ShadowLooper.idleMainLooper();
        return true;
    }

    /** Whether something covers v (an outside activity on top takes every tap, else see cover), which then takes the tap; if so, says what. */
    private boolean covered(View v, String key) {
        IntentForResult outside = v == null ? null : outside();
        View over = v == null || outside != null ? null : cover(v);
        if (outside != null || over != null) System.out.println("(" + key + " is covered by " + (outside != null ? (permissions(outside) != null
                ? "the permission dialog" : "an outside activity") : !idName(over).isEmpty() ? idName(over)
                : over.getParent() instanceof View ? over.getClass().getSimpleName() : layer(over, windows()) == 2 ? "a dialog" : "a popup") + ")");
        return outside != null || over != null;
    }

    /**
     * What takes a tap at v's centre instead of v, as Android's touch goes (null if v gets it): a window
     * above v's that holds the point or takes every tap (a dialog), else a clickable view drawn over v.
     */
    private View cover(View v) {
        android.graphics.Rect r = new android.graphics.Rect(), o = new android.graphics.Rect();
        area(v, r);
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0 && ws.get(i) != v.getRootView(); i--) {
            if ((((android.view.WindowManager.LayoutParams) ws.get(i).getLayoutParams()).flags & (android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0 || area(ws.get(i), o) && o.contains(r.centerX(), r.centerY())) return ws.get(i);
        }
        View[] over = {null, null}; // the topmost clickable view drawn after v there, and v once passed
        first(v.getRootView(), true, c -> {
            if (c == v) over[1] = v;
            else if (over[1] != null && c.isClickable() && !isInside(c, v) && area(c, o) && o.contains(r.centerX(), r.centerY())) over[0] = c;
            return false;
        });
        return over[0];
    }

    /** Sets r to v's visible area on screen (its window's place added); false if none. */
    private static boolean area(View v, android.graphics.Rect r) {
        android.graphics.Rect at = place(v.getRootView());
        boolean visible = v.getGlobalVisibleRect(r);
        r.offset(at.left, at.top);
        return visible;
    }

    /** Where the window manager lays out that window on the screen, as Gravity.apply does with its layout params (Robolectric leaves each at the top left). */
    private static android.graphics.Rect place(View window) {
        android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) window.getLayoutParams();
        android.util.DisplayMetrics screen = window.getResources().getDisplayMetrics();
        android.graphics.Rect at = new android.graphics.Rect();
        android.view.Gravity.apply(lp.gravity, window.getWidth(), window.getHeight(), new android.graphics.Rect(0, 0, screen.widthPixels, screen.heightPixels), lp.x, lp.y, at);
        return at;
    }

    private static boolean isInside(View v, View group) {
        while (v != null && v != group) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v == group;
    }

    /** The first view, in drawing order, of v's tree that passes the test; with onScreen, only among views on screen. */
    private View first(View v, boolean onScreen, java.util.function.Predicate<View> test) {
        if (onScreen && (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect()))) return null;
        if (test.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = first(((ViewGroup) v).getChildAt(i), onScreen, test);
            if (f != null) return f;
        }
        return null;
    }

    /** The same, in the topmost window that has such a view. */
    private View first(boolean onScreen, java.util.function.Predicate<View> test) {
        if (onScreen) ShadowLooper.idleMainLooper();
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            View f = first(ws.get(i), onScreen, test);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Turns the innermost pager on screen in the topmost window that takes swipes (a touch) by a page, to the
     * next (1) or the previous (-1), as a swipe does.
     */
    public boolean turn(int direction) {
        List<View> ws = windows();
        android.support.v4.view.ViewPager[] pager = {null};
        first(ws.get(ws.size() - 1), true, x -> {
            if (!(x instanceof android.support.v4.view.ViewPager) || !x.canScrollHorizontally(direction)) return false;
            android.view.MotionEvent touch = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x.getWidth() / 2f, x.getHeight() / 2f, 0);
            if (x.onTouchEvent(touch)) pager[0] = (android.support.v4.view.ViewPager) x;
            touch.setAction(android.view.MotionEvent.ACTION_CANCEL);
            x.onTouchEvent(touch);
            return false;
        });
        if (pager[0] == null) return false;
        pager[0].setCurrentItem(pager[0].getCurrentItem() + direction, false);
        ShadowLooper.idleMainLooper();
        return true;
    }

    /** Swipes the first scrolling view on screen in the topmost window by a page, down (1) or up (-1). */
    public boolean scroll(int direction) {
        View v = first(true, x -> x.canScrollVertically(direction));
        if (v == null) return false;
        if (v instanceof android.widget.AbsListView) ((android.widget.AbsListView) v).scrollListBy(direction * v.getHeight());
        else v.scrollBy(0, direction * v.getHeight());
        ShadowLooper.idleMainLooper();
        return true;
    }

    /** The back key: it cancels an outside activity on top (see answer), else goes to the topmost window that takes keys: a dialog, a focusable popup, else the current activity. */
    public void back() {
        IntentForResult outside = outside();
        if (outside != null) {
            answer(outside, Activity.RESULT_CANCELED, null);
            return;
        }
        List<View> ws = windows();
        View w = ws.get(ws.size() - 1);
        for (int i = ws.size() - 1; i > 0 && (((android.view.WindowManager.LayoutParams) w.getLayoutParams()).flags
                & android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0; i--) w = ws.get(i - 1);
        w.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        w.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    public boolean type(String key, String text) {
        View v = find(key, true);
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
        IntentForResult outside = outside();
        List<View> ws = windows(), drawn = new ArrayList<>();
        for (View w : ws) first(w, true, v -> !drawn.add(v));
        // An outside activity hides the app; the permission dialog lies over it.
        if (outside == null || permissions(outside) != null) for (View w : ws) texts(w, sb, drawn);
        if (outside != null) sb.append(permissions(outside) != null ? "  [asks] " + String.join(", ", permissions(outside)) + " (grant, or back to deny)\n"
                : "  [outside] " + outside.intent.toInsecureString() + " (pick FILE, or back to cancel)\n");
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast != null && toast != mToast) sb.append("  [toast] ").append(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).append('\n');
        mToast = toast;
        return sb.toString();
    }

    private android.widget.Toast mToast;

    /** v's texts, or a content description on a view without text, leaving out those under an opaque view drawn later (in any window). */
    private void texts(View v, StringBuilder sb, List<View> drawn) {
        if (!v.isShown()) return;
        if (v instanceof WebView) {
            // A WebView loads nothing here, so it never has a visible area: its page's URL and the scripts it was last given stand for it.
            WebView w = (WebView) v;
            sb.append("  [web] ").append(pageUrl(w)).append('\n');
            String loaded = shadowOf(w).getLastLoadedUrl();
            if (loaded != null && loaded.startsWith("javascript:")) sb.append("  [js] ").append(loaded).append('\n');
            String js = shadowOf(w).getLastEvaluatedJavascript();
            if (js != null) sb.append("  [js] ").append(js).append('\n');
            return;
        }
        if (!v.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb, drawn);
            return;
        }
        CharSequence t = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
        if (v instanceof EditText && t.length() == 0) t = "(" + ((EditText) v).getHint() + ")";
        if (t == null || t.length() == 0) return;
        android.graphics.Rect r = new android.graphics.Rect(), o = new android.graphics.Rect();
        area(v, r);
        for (int i = drawn.indexOf(v) + 1; i > 0 && i < drawn.size(); i++) {
            if (drawn.get(i).isOpaque() && area(drawn.get(i), o) && o.contains(r)) return;
        }
        sb.append("  ").append(idName(v)).append(": ").append(t).append('\n');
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
        ViewGroup map = (ViewGroup) first(true, x -> x.getClass().getSimpleName().equals("MapView") && n < ((ViewGroup) x).getChildCount());
        if (map == null) return false;
        if (!covered(map.getChildAt(n), "marker " + n)) map.getChildAt(n).performClick();
        ShadowLooper.idleMainLooper();
        return true;
    }

    /** Hands a finished activity's result to the one below it as Android does: it restarts, gets onActivityResult, resumes. */
    public void returnResult(Activity finished) {
        comeBack(current(), finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        if (index(finished) >= 0) started.get(index(finished)).close();
        ShadowLooper.idleMainLooper();
    }

    /** The activity comes to the front again as on Android (restarted and resumed), getting the answer to asked meanwhile, if any. */
    private void comeBack(Activity a, Intent asked, int resultCode, Intent data) {
        for (ActivityController<? extends Activity> c : started) {
            if (c.get() != a) continue;
            c.pause().stop().restart();
            if (asked != null) shadowOf(a).receiveResult(asked, resultCode, data);
            c.resume();
        }
    }

    private final java.util.Set<Activity> mReturned = new java.util.HashSet<>();

    /** Hands, once, the result of each activity that finished with result data to its caller (see returnResult). */
    public void returnResults() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity a = started.get(i).get();
            if (a.isFinishing() && shadowOf(a).getResultIntent() != null && mReturned.add(a)) returnResult(a);
        }
    }

    /** Clicks the list row (of a list or recycler view) showing that text on screen (not on a pager's hidden page), as a tap on the row does. */
    public boolean tapItem(String text) {
        View t = first(true, x -> x instanceof TextView && ((TextView) x).getText().toString().contains(text) && row(x) != null);
        View v = t == null ? null : row(t);
        if (v == null) return false;
        if (covered(t, text)) return true;
        if (v.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else {
            v.performClick();
        }
        ShadowLooper.idleMainLooper();
        return true;
    }

    /** The row of a list or recycler view that holds v, or null. */
    private static View row(View v) {
        while (v != null && !(v.getParent() instanceof android.widget.AdapterView || v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    /** Taps the AMap marker with that title (the app titles park markers with their list index). */
    public boolean tapMarker(String title) {
        View map = find("gaode_mapview", true);
        for (int i = 0; map instanceof ViewGroup && i < ((ViewGroup) map).getChildCount(); i++) {
            View v = ((ViewGroup) map).getChildAt(i);
            if (v.getTag() instanceof Marker && title.equals(((Marker) v.getTag()).getTitle())) {
                if (!covered(v, "marker " + title)) v.performClick();
                ShadowLooper.idleMainLooper();
                return true;
            }
        }
        return false;
    }

    private Activity mTop;

    /**
     * Once the top activity has finished, the one it covered comes back (restarted and resumed); then
     * every finished activity is paused, stopped and destroyed, as on Android.
     */
    public boolean uncover() {
        Activity top = current(), was = mTop;
        mTop = top;
        boolean back = was != null && was != top && was.isFinishing() && !mReturned.contains(was) && index(top) < index(was);
        if (back) comeBack(top, null, 0, null);
        for (ActivityController<? extends Activity> c : started) {
            if (c.get().isFinishing()) c.close();
        }
        return back;
    }

    private int index(Activity a) {
        for (int i = 0; i < started.size(); i++) if (started.get(i).get() == a) return i;
        return -1;
    }

    /** Outside activities started for a result and not answered yet (the system's permission dialog, a gallery, a camera), oldest first, each with the activity that waits on it. */
    private final java.util.LinkedHashMap<IntentForResult, Activity> mAsked = new java.util.LinkedHashMap<>();

    private java.util.Map<IntentForResult, Activity> asked() {
        Activity top = current();
        List<IntentForResult> added = new ArrayList<>();
        IntentForResult r;
        while (top != null && (r = shadowOf(top).getNextStartedActivityForResult()) != null) added.add(0, r); // handed out newest first
        for (IntentForResult q : added) {
            if (q.intent.getComponent() != null || q.requestCode < 0) continue; // the app's own (follow() starts them), or not for a result
            Activity owner = top;
            // The permission dialog answers the activity whose request Android holds open (it refuses a later one at once).
            for (ActivityController<? extends Activity> c : started) {
                if (permissions(q) != null && org.robolectric.util.ReflectionHelpers.<Boolean>getField(c.get(), "mHasCurrentPermissionsRequest")
                        && !mAsked.containsValue(c.get())) owner = c.get();
            }
            mAsked.put(q, owner);
        }
        mAsked.values().removeIf(Activity::isDestroyed);
        return mAsked;
    }

    /** The outside activity on top of the app: the newest that the current activity waits on, or null. */
    private IntentForResult outside() {
        IntentForResult top = null;
        for (java.util.Map.Entry<IntentForResult, Activity> e : asked().entrySet()) if (e.getValue() == current()) top = e.getKey();
        return top;
    }

    /** The permissions that the system's permission dialog asks for, or null for another activity. */
    private static String[] permissions(IntentForResult q) {
        return q.intent.getStringArrayExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
    }

    /**
     * The outside activity answers as the system does, with RESULT_OK or RESULT_CANCELED (back): the permission
     * dialog grants each permission or denies it; another returns that data, and the waiting activity restarts around it.
     */
    private void answer(IntentForResult q, int resultCode, Intent data) {
        Activity a = mAsked.remove(q);
        String[] names = permissions(q);
        if (names == null) {
            comeBack(a, q.intent, resultCode, data);
        } else {
            int[] results = new int[names.length];
            if (resultCode == Activity.RESULT_OK) shadowOf(app()).grantPermissions(names);
            else java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
            shadowOf(a).receiveResult(q.intent, Activity.RESULT_OK, new Intent().putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        }
        ShadowLooper.idleMainLooper();
    }

    /** The user grants, in the system's dialog, what the activity asked for: the request Android holds open for it, once. */
    public boolean grant(Activity a) {
        for (java.util.Map.Entry<IntentForResult, Activity> e : asked().entrySet()) {
            if (e.getValue() == a && permissions(e.getKey()) != null) {
                answer(e.getKey(), Activity.RESULT_OK, null);
                return true;
            }
        }
        return false;
    }

    /** The same for the permission dialog on top of the app. */
    public boolean grant() {
        IntentForResult q = outside();
        if (q == null || permissions(q) == null) return false;
        answer(q, Activity.RESULT_OK, null);
        return true;
    }

    /** Moves the AMap map's centre there, as a finished pan does. */
    public boolean pan(double lat, double lng) {
        View map = find("gaode_mapview", true);
        if (!(map instanceof MapView)) return false;
        ((MapView) map).getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lng)));
        ShadowLooper.idleMainLooper();
        return true;
    }

    /**
     * Installs a package of that name (e.g. a map app) on the device, with an activity that takes what
     * such an app takes: text sent to it, and views of its own URI schemes (the map apps' below).
     */
    public void install(String packageName) {
        PackageInfo p = new PackageInfo();
        p.packageName = packageName;
        p.applicationInfo = new android.content.pm.ApplicationInfo();
        p.applicationInfo.packageName = packageName;
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.installPackage(p);
        android.content.ComponentName main = new android.content.ComponentName(packageName, packageName + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        android.content.IntentFilter send = new android.content.IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try { send.addDataType("*/*"); } catch (android.content.IntentFilter.MalformedMimeTypeException ignored) { }
        pm.addIntentFilterForActivity(main, send);
        android.content.IntentFilter view = new android.content.IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        String schemes = packageName.equals("com.baidu.BaiduMap") ? "baidumap geo" : packageName.equals("com.autonavi.minimap")
                ? "amapuri androidamap geo" : packageName.equals("com.tencent.map") ? "qqmap geo" : "";
        for (String scheme : schemes.split(" ")) if (!scheme.isEmpty()) view.addDataScheme(scheme);
        if (view.countDataSchemes() > 0) pm.addIntentFilterForActivity(main, view);
    }

    /**
     * The outside activity on top (gallery, camera, file chooser) answers with that file, as the system
     * does: a picked file's URI, or a photo written to the asked output. The activity that waits on it
     * restarts, gets onActivityResult, and resumes.
     */
    public boolean pick(String file) throws java.io.IOException {
        IntentForResult r = outside();
        if (r == null || permissions(r) != null) return false;
        Intent asked = Intent.ACTION_CHOOSER.equals(r.intent.getAction()) ? (Intent) r.intent.getParcelableExtra(Intent.EXTRA_INTENT) : r.intent;
        android.net.Uri output = asked.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        Intent data = new Intent();
        if (output != null) {
            // The camera writes the photo where the URI points (the app's FileProvider maps a content URI to its file).
            File target = new File(output.getPath());
            if ("content".equals(output.getScheme())) {
                Object paths = org.robolectric.util.ReflectionHelpers.callStaticMethod(android.support.v4.content.FileProvider.class, "getPathStrategy",
                        org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.content.Context.class, app()),
                        org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, output.getAuthority()));
                target = org.robolectric.util.ReflectionHelpers.callInstanceMethod(paths, "getFileForUri",
                        org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.net.Uri.class, output));
            }
            target.getParentFile().mkdirs();
            java.nio.file.Files.copy(new File(file).toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } else {
            data.setData(android.net.Uri.fromFile(new File(file).getAbsoluteFile()));
        }
        answer(r, Activity.RESULT_OK, data);
        return true;
    }

    private final java.util.Map<WebView, String> mPages = new java.util.WeakHashMap<>();

    /** The URL of the page a WebView shows: a "javascript:" URL it was given runs in that page (Robolectric keeps it as the URL). */
    public String pageUrl(WebView w) {
        String url = shadowOf(w).getLastLoadedUrl() != null ? shadowOf(w).getLastLoadedUrl() : w.getUrl();
        if (url != null && !url.startsWith("javascript:")) mPages.put(w, url);
        return mPages.containsKey(w) ? mPages.get(w) : url;
    }

    /** The WebView of the topmost window that has one (shown or not: a page may wait, hidden, for its load). */
    public WebView webView() {
        return (WebView) first(false, x -> x instanceof WebView);
    }

    /**
     * The WebView engine's part for the page on screen: "finished" loading, a load "error" (the engine's
     * error page, titled 网页无法打开), a followed "link URL", or a file input tapped ("choose").
     */
    public boolean page(String what) {
        final WebView w = webView();
        if (w == null) return false;
        String[] a = what.trim().split("\\s+", 2);
        android.webkit.WebViewClient client = shadowOf(w).getWebViewClient();
        android.webkit.WebChromeClient chrome = shadowOf(w).getWebChromeClient();
        if (client == null) client = new android.webkit.WebViewClient();
        if (chrome == null) chrome = new android.webkit.WebChromeClient();
        final String url = pageUrl(w);
        switch (a[0]) {
            case "error":
                client.onReceivedError(w, new android.webkit.WebResourceRequest() {
                    public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
                    public boolean isForMainFrame() { return true; }
                    public boolean isRedirect() { return false; }
                    public boolean hasGesture() { return false; }
                    public String getMethod() { return "GET"; }
                    public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
                }, new android.webkit.WebResourceError() {
                    public int getErrorCode() { return android.webkit.WebViewClient.ERROR_HOST_LOOKUP; }
                    public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
                });
                // fall through: the engine finishes loading its error page
            case "finished":
                // Robolectric's WebView gives its URL as its title: the page's, or the error page's.
                org.robolectric.util.ReflectionHelpers.setField(shadowOf(w), "originalUrl", a[0].equals("error") ? "网页无法打开" : url);
                chrome.onProgressChanged(w, 100);
                chrome.onReceivedTitle(w, w.getTitle());
                client.onPageFinished(w, url);
                break;
            case "link":
                if (a.length < 2) return false;
                if (!client.shouldOverrideUrlLoading(w, a[1])) w.loadUrl(a[1]);
                break;
            case "choose":
                chrome.onShowFileChooser(w, new android.webkit.ValueCallback<android.net.Uri[]>() {
                    @Override
                    public void onReceiveValue(android.net.Uri[] value) {
                        System.out.println("(the page's file input got " + java.util.Arrays.toString(value) + ")");
                    }
                }, null);
                break;
            default:
                return false;
        }
        ShadowLooper.idleMainLooper();
        return true;
    }

    /**
     * WeChat's part: the intent with which WeChat starts the app's entry activity (WXEntryActivity,
     * WXPayEntryActivity) to hand it an answer, with the extras and message checksum its SDK reads.
     */
    public Intent wechatAnswer(String entryActivity, com.tencent.mm.opensdk.modelbase.BaseResp answer) {
        android.os.Bundle extras = new android.os.Bundle();
        answer.toBundle(extras);
        String content = "weixin://sendresp";
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        return new Intent().setClassName(app(), app().getPackageName() + ".wxapi." + entryActivity).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_wxapi_command_type", answer.getType())
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
    }

    /** Turns the device's network off or on. */
    public void network(boolean on) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /** Calls the current page's jstwebview bridge as a page would: invokeNative(JSON), or "METHOD ARG" (e.g. checkUserLoginValid). */
    public void bridge(String arg) throws Exception {
        WebView w = webView();
        Object page = w == null ? null : shadowOf(w).getJavascriptInterface("jstwebview");
        if (page == null) page = current();
        String[] call = arg.startsWith("{") ? new String[]{"invokeNative", arg} : arg.split("\\s+", 2);
        page.getClass().getMethod(call[0], String.class).invoke(page, call.length > 1 ? call[1] : "");
        run(300);
    }

    /**
     * Calls the latest DCloud web app page's plugin as plus.bridge.exec("JsHelper", "PluginTestFunction",
     * ["cb", json]) does; returns the script the page was given meanwhile (the plugin's callback), or null.
     */
    public String plugin(String json) {
        for (int i = started.size() - 1; i >= 0; i--) {
            for (io.dcloud.feature.internal.sdk.WebApp app : io.dcloud.feature.internal.sdk.SDK.appsOf(started.get(i).get())) {
                WebView page = (WebView) app.obtainMainView();
                String before = shadowOf(page).getLastEvaluatedJavascript();
                ((io.dcloud.feature.internal.sdk.WebApp) shadowOf(page).getJavascriptInterface("DCloudBridge"))
                        .exec("JsHelper", "PluginTestFunction", new org.json.JSONArray().put("cb").put(json).toString());
                run(300);
                String after = shadowOf(page).getLastEvaluatedJavascript();
                return after == before ? null : after;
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
