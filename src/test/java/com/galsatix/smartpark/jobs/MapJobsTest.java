package com.galsatix.smartpark.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.AppHost;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.HomepageFragmentActivity;
import com.galsatix.smartpark.activity.ParkingShowActivity;
import com.galsatix.smartpark.activity.SearchOpenRoadsActivity;
import com.galsatix.smartpark.activity.SearchParkingActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.activity.surround.MapSurroundGaoDeFragment;
import com.galsatix.smartpark.adapter.MapParkingAdapter;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.ParkingNewInfo;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.helper.JsHelper;
import com.galsatix.smartpark.util.SPManageUtils;
import com.galsatix.smartpark.view.JSLocationSysSetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.cloud.SpeechRecognizer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map tab as Home hosts it and ParkingShowActivity, the park search and the open roads search, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    private static final double LAT = 22.53, LNG = 113.93;
    /** Parks within the default 5000 m of the device, nearest first. */
    private static final List<String> NEAR = Arrays.asList("P004", "P002", "P003", "P001", "P005");
    private AppHost host;
    private View root;

    @Before
    public void setUp() throws Exception {
        host = new AppHost().withBackend();
        GlobalApplication.clearPreferences(); // logged out, as Home leaves it
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The first fix centres the map and loads the parks within range as markers and a list; far away, the no-data view. */
    @Test
    public void locatesAndLoadsNearbyParks() {
        mapTab(true);
        assertEquals(NEAR, awaitRows(NEAR));
        assertEquals("5", text("tv_query_result"));
        assertEquals("个车场", text("tv_query_type"));
        assertEquals(5, markers().size());
        LatLng p004 = markers().get(0).getPosition(); // gps "113.9260,22.5280" is "lng,lat"
        assertEquals(22.528, p004.latitude, 1e-4);
        assertEquals(113.926, p004.longitude, 1e-4);

        host.locate(39.9042, 116.4074);
        host.tap("rlayout_car_service");
        host.tap("rlayout_surround");
        await(() -> v("rl_no_parking_data").isShown());
        assertEquals(View.GONE, v("scroll_down_layout").getVisibility());
        assertEquals(0, markers().size());
    }

    /** Both map screens when the first fixes fail (no fix yet): the map waits, and the first real fix centres it and loads the parks. */
    @Test
    public void firstRealFixAfterFailedOnes() {
        mapTab(false);
        View tab = root;
        View show = host.start(ParkingShowActivity.class, null).getWindow().getDecorView();
        host.run(500);
        host.locate(LAT, LNG);
        for (View screen : new View[]{show, tab}) {
            root = screen;
            assertEquals(NEAR, awaitRows(NEAR));
            assertEquals(LAT, camera().latitude, 1e-9);
        }
    }

    /** A pan under 2500 m keeps the list; a longer one re-queries at the new centre. */
    @Test
    public void panOf2500mReQueriesAtTheCentre() {
        mapTab(true);
        awaitRows(NEAR);
        assertTrue(host.pan(22.548, 113.93)); // 2001 m
        host.run(1500);
        assertEquals(NEAR, rows());
        assertTrue(host.pan(22.51, 113.95)); // 3027 m
        assertEquals(Arrays.asList("P003", "P002", "P004", "P001"), awaitRows(Arrays.asList("P003", "P002", "P004", "P001")));
    }

    /** The type filter queries parkType ""/"01"/"02" and keeps its choice. */
    @Test
    public void typeFilter() {
        mapTab(true);
        awaitRows(NEAR);
        click("btn_all");
        assertTrue(v("layout_type_parking").isShown());
        click("tv_parking_type_side");
        assertEquals(Arrays.asList("P004", "P002"), awaitRows(Arrays.asList("P004", "P002")));
        assertEquals("路边", text("btn_all"));
        click("btn_all");
        click("tv_parking_type_indoor");
        assertEquals(Arrays.asList("P003", "P001", "P005"), awaitRows(Arrays.asList("P003", "P001", "P005")));
        click("rl_relocation"); // camera moves keep the filter
        host.run(1000);
        assertEquals(Arrays.asList("P003", "P001", "P005"), rows());
        click("btn_all");
        click("tv_parking_type_all");
        assertEquals(NEAR, awaitRows(NEAR));
    }

    /** The charging filter keeps only parks with ifFav "1", and toggles off again. */
    @Test
    public void chargingFilter() {
        mapTab(true);
        awaitRows(NEAR);
        click("rl_charge");
        assertEquals(Arrays.asList("P003", "P001"), awaitRows(Arrays.asList("P003", "P001")));
        assertEquals(2, markers().size());
        click("rl_charge");
        assertEquals(NEAR, awaitRows(NEAR));
    }

    /** A marker opens the park card; a second card shows only its own tags and its distance in m. */
    @Test
    public void markerOpensTheParkCard() {
        mapTab(true);
        awaitRows(NEAR);
        card("P001", "科技园停车场", "免费时长15分钟,起步价10元", "空/共320车位", "2.2", "km", "tv_indoor_tip", "tv_charge_tip", "tv_withholding_tip", "tv_monthcard_tip", "tv_recommend_tip");
        card("P004", "南山大道路边停车", "起步价5元", "空/共60车位", "467", "m", "tv_road_tip");
        // the sheet's own background goes transparent; the result box's white stays
        assertEquals(0xFFFFFFFF, ((android.graphics.drawable.ColorDrawable) v("rlayout_query_data_result").getBackground()).getColor());
    }

    /** The card and a list row open the park's H5 detail page. */
    @Test
    public void cardAndRowOpenParkInfo() {
        mapTab(true);
        awaitRows(NEAR);
        tapMarker("P001");
        click("rlayout_parking_item");
        String url = nextStarted(WebViewActivity.class).getStringExtra("WEBVIEW_URL_INTENT");
        assertTrue(url, url.startsWith(Constants.PARK_PARK_INFO + "?parkCode=P001&distance=2157&billRuleId=BR01&parkType=2&gps=113.948"));
        assertTrue(url, url.endsWith("&parkAreaId=A01"));
        ListView list = (ListView) v("list_view");
        list.performItemClick(null, 1, 1);
        url = nextStarted(WebViewActivity.class).getStringExtra("WEBVIEW_URL_INTENT");
        assertTrue(url, url.startsWith(Constants.PARK_PARK_INFO + "?parkCode=P002&distance=612&billRuleId=BR02&parkType=1&gps=113.935"));
    }

    /** The navigation popup: a toast without the map app; with it, a route in GCJ-02 from BD-09. */
    @Test
    public void navigationPopup() {
        mapTab(true);
        awaitRows(NEAR);
        tapMarker("P001");
        root = v("rlayout_parking_item"); // the card's button (the list rows reuse its id)
        click("imgview_parking_navigation");
        assertTrue(host.tap("tv_open_gaode_navigation"));
        assertEquals("您未安装高德地图哦～", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(host.app()).getNextStartedActivity());

        host.install("com.autonavi.minimap");
        click("imgview_parking_navigation");
        assertTrue(host.tap("tv_open_gaode_navigation"));
        Intent route = shadowOf(host.app()).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        android.net.Uri u = route.getData();
        assertEquals(u.toString(), 22.524225651, Double.parseDouble(u.getQueryParameter("slat")), 1e-7);
        assertEquals(113.923474775, Double.parseDouble(u.getQueryParameter("slon")), 1e-7);
        assertEquals(22.534344566, Double.parseDouble(u.getQueryParameter("dlat")), 1e-7);
        assertEquals(113.941451797, Double.parseDouble(u.getQueryParameter("dlon")), 1e-7);
    }

    /** Voice search from the map: the spoken place fills the box, the pick moves the map there and queries. */
    @Test
    public void searchMovesTheMapAndQueries() {
        mapTab(true);
        awaitRows(NEAR);
        click("iv_speech_recognition");
        SearchParkingActivity search = (SearchParkingActivity) followed(SearchParkingActivity.class);
        host.run(100);
        assertTrue(SpeechRecognizer.supplyText("宝安"));
        host.run(300);
        assertEquals("宝安", ((TextView) search.findViewById(R.id.et_search_parking)).getText().toString());
        choose(search, "宝安中心区停车场");
        // Home's own restart (its nearby list) belongs to the Home tests: the result goes straight to Home's dispatch.
        shadowOf(host.current()).receiveResult(search.getIntent(), Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("宝安中心区停车场", text("tv_surround_search_text"));
        LatLng at = camera();
        assertEquals(22.56, at.latitude, 1e-6);
        assertEquals(113.88, at.longitude, 1e-6);
        assertEquals(Arrays.asList("P006", "P005"), awaitRows(Arrays.asList("P006", "P005")));
        assertTrue(host.tapMarker("")); // the search marker
        assertEquals(View.GONE, v("rlayout_parking_item").getVisibility());
    }

    /** Without a fix, relocating offers the location settings; with one, it brings the map back and re-queries. */
    @Test
    public void relocate() {
        mapTab(false);
        host.run(500);
        click("rl_relocation");
        assertEquals("定位服务未开启", ((TextView) host.find("dialog_title")).getText().toString());
        assertTrue(host.tap("不了，谢谢"));
        JSLocationSysSetDialog titled = new JSLocationSysSetDialog.Builder(host.current()).setTitle("请开启定位").create();
        assertEquals("请开启定位", ((TextView) titled.findViewById(R.id.dialog_title)).getText().toString());
        host.locate(LAT, LNG);
        host.run(2500);
        click("rl_relocation");
        LatLng at = camera();
        assertEquals(LAT, at.latitude, 1e-9);
        assertEquals(NEAR, awaitRows(NEAR));
    }

    /** Home is left while a map tab query is on its way: the answer is dropped, nothing crashes. */
    @Test
    public void mapTabAnswerAfterHomeIsGone() throws Exception {
        mapTab(true);
        awaitRows(NEAR);
        assertEquals(new ArrayList<>(), host.uncaught(() -> {
            synchronized (host.backend) { // the backend answers once Home is gone
                click("rl_charge");
                host.started.get(0).pause().stop().destroy();
            }
            host.run(1000);
        }));
    }

    /** Leaving a map screen (the map tab with Home, or ParkingShowActivity) ends its continuous location. */
    @Test
    public void mapScreensStopLocatingWhenGone() {
        mapTab(true);
        AMapLocationClient tab = (AMapLocationClient) field(fragment(), "mLocationClient");
        AMapLocationClient show = (AMapLocationClient) field(host.start(ParkingShowActivity.class, null), "mLocationClient");
        for (int i = host.started.size() - 1; i >= 0; i--) host.started.get(i).pause().stop().destroy();
        assertFalse(tab.isStarted());
        assertFalse(show.isStarted());
    }

    /** JsHelper 3/4 and H5 bridge 18 open ParkingShowActivity, which loads the parks and shows each park's own card. */
    @Test
    public void parkingShowFromH5LoadsParksAndCards() throws Exception {
        new JsHelper().PluginTestFunction(null, new JSONArray().put("cb").put("{\"type\":4,\"data\":{\"latitude\":22.53,\"longitude\":113.93}}"));
        assertEquals("event_outside_action", nextStarted(ParkingShowActivity.class).getAction());
        host.locate(LAT, LNG);
        host.start(WebViewActivity.class, new Intent().putExtra("WEBVIEW_URL_INTENT", Constants.PARK_PARK_INFO));
        host.bridge("{\"type\":18,\"data\":{\"type\":\"1\"}}");
        Activity show = followed(ParkingShowActivity.class);
        host.grant(show); // the location it asks for
        root = show.getWindow().getDecorView();
        assertEquals(NEAR, awaitRows(NEAR));
        assertEquals(5, markers().size());
        card("P001", "科技园停车场", "免费时长15分钟,起步价10元", "空/共320车位", "2.2", "km", "tv_indoor_tip", "tv_charge_tip", "tv_withholding_tip", "tv_monthcard_tip", "tv_rent_tip", "tv_recommend_tip");
        card("P004", "南山大道路边停车", "起步价5元", "空/共60车位", "467", "m", "tv_road_tip");
    }

    /** Search in ParkingShowActivity: the picked place's parks stay listed after the screen resumes. */
    @Test
    public void parkingShowKeepsTheSearchResult() {
        host.locate(LAT, LNG);
        root = host.start(ParkingShowActivity.class, new Intent().putExtra("mapType", "1")).getWindow().getDecorView();
        awaitRows(NEAR);
        click("rl_surround_search");
        SearchParkingActivity search = (SearchParkingActivity) followed(SearchParkingActivity.class);
        host.type("et_search_parking", "宝安");
        pickResult(search, "宝安中心区停车场");
        assertEquals(Arrays.asList("P006", "P005"), awaitRows(Arrays.asList("P006", "P005")));
        host.run(1500);
        assertEquals(Arrays.asList("P006", "P005"), rows());
    }

    /** Typed text finds POIs and server parks (parks on top); the pick goes to H5 as LocationInfo type 14. */
    @Test
    public void searchParkingForH5() throws Exception {
        WebViewActivity web = host.start(WebViewActivity.class, new Intent().putExtra("WEBVIEW_URL_INTENT", Constants.PARK_PARK_INFO));
        host.bridge("{\"type\":14}");
        SearchParkingActivity search = (SearchParkingActivity) followed(SearchParkingActivity.class);
        host.type("et_search_parking", "深南大道");
        assertEquals(Arrays.asList("深南大道路边停车", "福田站", "世界之窗"), awaitNames(search, R.id.lv_search_result, 3));
        pickResult(search, "世界之窗");
        host.run(300);
        String js = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:invokeJS(") && js.contains("\"type\":14") && js.contains("\"name\":\"世界之窗\"")
                && js.contains("\"latitude\":22.5364") && js.contains("\"longitude\":113.9733"));
    }

    /** Typing on while the answers are on their way lists each server park once. */
    @Test
    public void typingOnListsServerParksOnce() {
        SearchParkingActivity search = host.start(SearchParkingActivity.class, null);
        TextView box = (TextView) search.findViewById(R.id.et_search_parking);
        box.setText("深南");
        box.setText("深南大道");
        awaitNames(search, R.id.lv_search_result, 3);
        host.run(1500);
        assertEquals(Arrays.asList("深南大道路边停车", "福田站", "世界之窗"), names(search, R.id.lv_search_result));
    }

    /** Month-card parks around the device, elsewhere after a search, back to the device; the pick goes to H5 as type 17. */
    @Test
    public void openRoadsForH5() throws Exception {
        GlobalApplication.instance().setLocationLatitude(LAT);
        GlobalApplication.instance().setLocationLongtitude(LNG);
        WebViewActivity web = host.start(WebViewActivity.class, new Intent().putExtra("WEBVIEW_URL_INTENT", Constants.PARK_PARK_INFO));
        host.bridge("{\"type\":17}");
        Activity roads = followed(SearchOpenRoadsActivity.class);
        TextView count = (TextView) roads.findViewById(R.id.tv_roads_num);
        assertEquals(Arrays.asList("深南大道路边停车"), awaitNames(roads, R.id.lv_roads_search_result, 1)); // roadside ("01") only
        assertEquals("共1个结果", count.getText().toString());
        roads.findViewById(R.id.rl_roads_search).performClick();
        SearchParkingActivity search = (SearchParkingActivity) followed(SearchParkingActivity.class);
        host.type("et_search_parking", "宝安");
        pickResult(search, "宝安中心区停车场");
        await(() -> count.getText().toString().equals("共0个结果"));
        View current = roads.findViewById(R.id.tv_return_current_position);
        assertTrue(current.isShown());
        current.performClick();
        await(() -> count.getText().toString().equals("共1个结果"));
        assertEquals(View.GONE, current.getVisibility());
        ((ListView) roads.findViewById(R.id.lv_roads_search_result)).performItemClick(null, 0, 0);
        host.run(300);
        String js = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(js, js.contains("\"type\":17") && js.contains("\"parkelecid\":\"P002\"") && js.contains("\"name\":\"深南大道路边停车\""));
    }

    /** Search history: listed per user, newest first, one row per name (the name's older rows go, whoever's), with the park type kept; delete all removes every row. */
    @Test
    public void searchHistoryPerUserNewestFirstWithoutDuplicates() {
        login("U1001");
        pick("深南大道", "深南大道路边停车");
        pick("深南大道", "世界之窗");
        SearchParkingActivity search = host.start(SearchParkingActivity.class, null);
        assertEquals(Arrays.asList("世界之窗", "深南大道路边停车"), names(search, R.id.lv_search_history));
        assertEquals(R.drawable.icon_search_park, icon(search, R.id.lv_search_history, 1));
        assertEquals(R.drawable.ic_address, icon(search, R.id.lv_search_history, 0));
        ((ListView) search.findViewById(R.id.lv_search_history)).performItemClick(null, 1, 1);
        assertEquals("1", shadowOf(search).getResultIntent().getStringExtra("parktype"));
        search = host.start(SearchParkingActivity.class, null);
        assertEquals(Arrays.asList("深南大道路边停车", "世界之窗"), names(search, R.id.lv_search_history));

        login("U1002"); // another user's list; its de-duplication goes by name, delete all by nothing
        assertEquals(0, names(host.start(SearchParkingActivity.class, null), R.id.lv_search_history).size());
        pick("深南大道", "世界之窗");
        pick("深南大道", "世界之窗");
        search = host.start(SearchParkingActivity.class, null);
        assertEquals(Arrays.asList("世界之窗"), names(search, R.id.lv_search_history));
        login("U1001");
        search = host.start(SearchParkingActivity.class, null);
        assertEquals(Arrays.asList("深南大道路边停车"), names(search, R.id.lv_search_history));
        search.findViewById(R.id.tv_delete_all_history).performClick();
        assertEquals(0, names(search, R.id.lv_search_history).size());
        login("U1002");
        assertEquals(0, names(host.start(SearchParkingActivity.class, null), R.id.lv_search_history).size());
    }

    /** Marker icons by free share, and their text: the count, "99+" above 99, "满" when full (both map screens). */
    @Test
    @Config(shadows = DrawnCanvas.class)
    public void markerIconBandsAndCounts() {
        String enough = "Bitmap for resource:com.galsatix.smartpark:drawable/ic_parking_enough_unselect";
        String full = "Oval #FF9E9E9E"; // ic_parking_enough_all_unselect
        String[][] cases = { // park: free, total, ifFav -> what its marker shows
                {"P001", "120", "200", "0", enough, "99+"},
                {"P002", "30", "100", "1", enough, "30"},
                {"P003", "2", "100", "0", enough, "2"},
                {"P004", "0", "40", "0", full, "满"},
                {"P005", "0", "40", "1", full, "满"},
                {"P007", "3", "0", "0", full, "满"}};
        JsonArray parks = host.backend.data("parks").getAsJsonObject().getAsJsonArray("parks");
        JsonObject p007 = parks.get(4).getAsJsonObject().deepCopy();
        p007.addProperty("parkNo", "P007");
        p007.addProperty("gps", "113.9300,22.5350");
        parks.add(p007);
        for (String[] c : cases) {
            for (JsonElement p : parks) {
                if (!c[0].equals(p.getAsJsonObject().get("parkNo").getAsString())) continue;
                p.getAsJsonObject().addProperty("balanceSpaceNum", c[1]);
                p.getAsJsonObject().addProperty("totalSpaceNum", c[2]);
                p.getAsJsonObject().addProperty("ifFav", c[3]);
            }
        }
        mapTab(true);
        for (int screen = 0; screen < 2; screen++) {
            if (screen == 1) root = host.start(ParkingShowActivity.class, null).getWindow().getDecorView();
            await(() -> rows().size() == cases.length && markers().size() == cases.length);
            for (String[] c : cases) {
                assertEquals(c[0], Arrays.asList(c[4], "Text: " + c[5]), drawn(markers().get(rows().indexOf(c[0]))));
            }
        }
    }

    /** The list's distance text: whole metres below 1000, "1" km up to 1099, one decimal of km above. */
    @Test
    public void distanceTextInMetresOrKm() {
        ArrayList<ParkingNewInfo> parks = new ArrayList<>();
        for (String range : new String[]{"850.7", "1050", "2345"}) {
            parks.add(park("{parkName:'x',freeTime:'0',firstRoundFee:'0',balanceSpaceNum:'1',totalSpaceNum:'2',range:'" + range + "',labelList:[]}"));
        }
        Activity a = host.start(SearchParkingActivity.class, null);
        MapParkingAdapter adapter = new MapParkingAdapter(GlobalApplication.instance(), parks, a);
        String[] expected = {"850 m", "1 km", "2.3 km"};
        for (int i = 0; i < 3; i++) {
            View row = adapter.getView(i, null, null);
            assertEquals(expected[i], ((TextView) row.findViewById(R.id.tv_distance)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_distance_unit)).getText());
        }
        MapParkingAdapter bare = new MapParkingAdapter(GlobalApplication.instance()); // built without an activity, a row still shows its labels
        bare.setParkingList(Arrays.asList(park("{freeTime:'0',firstRoundFee:'0',labelList:['路边']}")));
        assertEquals(1, ((ViewGroup) bare.getView(0, null, null).findViewById(R.id.ll_parking_tags)).getChildCount());
    }

    /** The query range is the stored setting (from the app config), 5000 m when none is stored. */
    @Test
    public void queryRangeFromSettingElse5000() {
        host.locate(LAT, LNG);
        root = host.start(ParkingShowActivity.class, null).getWindow().getDecorView();
        assertEquals(NEAR, awaitRows(NEAR)); // P006 at 6123 m is out
        SPManageUtils.getInstance(host.app()).putSPString(Constants.LOCATION_RANGE_KEY, "2000");
        try {
            root = host.start(ParkingShowActivity.class, null).getWindow().getDecorView();
            assertEquals(Arrays.asList("P004", "P002", "P003"), awaitRows(Arrays.asList("P004", "P002", "P003")));
        } finally { // the setting's store is a static shared by every test
            SPManageUtils.spf.edit().remove(Constants.LOCATION_RANGE_KEY).commit();
        }
    }

    // ---- helpers ----

    /** Home as Splash starts it, then the 周边 tab; the device located at LAT, LNG or not at all. */
    private void mapTab(boolean located) {
        if (located) host.locate(LAT, LNG);
        host.grant(host.start(HomepageFragmentActivity.class, null)); // the location asked at start
        assertTrue(host.tap("rlayout_surround"));
        root = fragment().getView();
        host.run(2100); // the first fix after the tab shows centres the map on the device and queries there
        while (shadowOf(host.app()).getNextStartedActivity() != null) ; // the location permission request
    }

    private MapSurroundGaoDeFragment fragment() {
        for (Fragment f : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof MapSurroundGaoDeFragment) return (MapSurroundGaoDeFragment) f;
        }
        throw new AssertionError("no map tab");
    }

    /** The map's camera target. */
    private LatLng camera() {
        return ((MapView) v("gaode_mapview")).getMap().getCameraPosition().target;
    }

    private View v(String id) {
        return root.findViewById(host.app().getResources().getIdentifier(id, "id", host.app().getPackageName()));
    }

    private String text(String id) {
        return ((TextView) v(id)).getText().toString();
    }

    private void click(String id) {
        assertTrue(id, v(id).performClick());
        host.run(100);
    }

    private void await(BooleanSupplier cond) {
        for (int i = 0; i < 40 && !cond.getAsBoolean(); i++) host.run(200);
        assertTrue(cond.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    private List<String> rows() {
        List<String> nos = new ArrayList<>();
        Object adapter = ((ListView) v("list_view")).getAdapter();
        if (adapter == null) return nos;
        for (ParkingNewInfo p : (List<ParkingNewInfo>) field(adapter, "parkingList")) nos.add(p.getParkNo());
        return nos;
    }

    /** Waits for the list to show those parks, and for answers still on their way. */
    private List<String> awaitRows(List<String> expected) {
        for (int i = 0; i < 40 && !rows().equals(expected); i++) host.run(200);
        host.run(300);
        return rows();
    }

    /** The park markers, in list order (their title is the list index; the search marker has none). */
    private List<Marker> markers() {
        List<Marker> parks = new ArrayList<>();
        ViewGroup map = (ViewGroup) v("gaode_mapview");
        for (int i = 0; i < map.getChildCount(); i++) {
            Marker m = (Marker) map.getChildAt(i).getTag();
            if (!"".equals(m.getTitle())) parks.add(m);
        }
        parks.sort((a, b) -> Integer.parseInt(a.getTitle()) - Integer.parseInt(b.getTitle()));
        return parks;
    }

    /** What the marker's icon shows, line by line, as DrawnCanvas described it when the app drew it. */
    private static List<String> drawn(Marker m) {
        String d = shadowOf(shadowOf(m.getOptions().getIcon().getBitmap()).getCreatedFromBitmap()).getDescription();
        List<String> lines = new ArrayList<>(Arrays.asList(d.split("\n")));
        lines.remove(0); // "Bitmap (w x h)"
        return lines;
    }

    /**
     * Robolectric's legacy canvas keeps no pixels, and notes in a bitmap's description only the bitmaps, paths and
     * colours drawn into it; this one notes drawn text and ovals too, so a test can read what a drawn marker shows.
     */
    @Implements(value = Canvas.class, isInAndroidSdk = false)
    public static class DrawnCanvas extends ShadowLegacyCanvas {
        @Implementation
        protected void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            super.drawText(text, start, end, x, y, paint);
            appendDescription("\nText: " + text.subSequence(start, end));
        }

        @Implementation
        protected void drawOval(RectF oval, Paint paint) {
            super.drawOval(oval, paint);
            appendDescription(String.format("\nOval #%08X", paint.getColor()));
        }
    }

    private void tapMarker(String parkNo) {
        assertTrue(host.tapMarker("" + rows().indexOf(parkNo)));
        host.run(100);
    }

    /** Taps the park's marker and checks its card: texts, distance, and exactly the given tags shown. */
    private void card(String parkNo, String name, String desc, String spaces, String distance, String unit, String... tags) {
        tapMarker(parkNo);
        View list = root;
        root = v("rlayout_parking_item"); // the list rows use the same ids
        assertTrue(root.isShown());
        assertEquals(name, text("tv_parking_name"));
        assertEquals(desc, text("tv_parking_desc"));
        assertEquals(spaces, text("tv_all_parking_count"));
        assertEquals(distance + unit, text("tv_distance") + text("tv_distance_unit"));
        List<String> shown = new ArrayList<>();
        for (String tag : new String[]{"tv_recommend_tip", "tv_road_tip", "tv_indoor_tip", "tv_charge_tip", "tv_withholding_tip", "tv_monthcard_tip", "tv_rent_tip"}) {
            if (v(tag).getVisibility() == View.VISIBLE) shown.add(tag);
        }
        List<String> want = new ArrayList<>(Arrays.asList(tags));
        want.sort(null);
        shown.sort(null);
        assertEquals(parkNo, want, shown);
        root = list;
    }

    private Intent nextStarted(Class<?> cls) {
        Intent i = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private Activity followed(Class<?> cls) {
        host.follow();
        Activity a = host.current();
        assertEquals(cls, a.getClass());
        return a;
    }

    /** Waits for that result and picks it, which closes the search. */
    private void choose(SearchParkingActivity search, String name) {
        for (int i = 0; i < 40 && !names(search, R.id.lv_search_result).contains(name); i++) host.run(200);
        int row = names(search, R.id.lv_search_result).indexOf(name);
        ((ListView) search.findViewById(R.id.lv_search_result)).performItemClick(null, row, row);
        assertTrue(search.isFinishing());
    }

    private void pickResult(SearchParkingActivity search, String name) {
        choose(search, name);
        host.returnResult(search);
    }

    /** A search from a fresh search screen, picking that result. */
    private void pick(String text, String name) {
        SearchParkingActivity search = host.start(SearchParkingActivity.class, null);
        ((TextView) search.findViewById(R.id.et_search_parking)).setText(text);
        choose(search, name);
    }

    private List<String> awaitNames(Activity a, int list, int atLeast) {
        for (int i = 0; i < 40 && names(a, list).size() < atLeast; i++) host.run(200);
        host.run(200);
        return names(a, list);
    }

    private List<String> names(Activity a, int listId) {
        ListView list = (ListView) a.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(listId == R.id.lv_roads_search_result ? R.id.tv_roads_name : R.id.tv_parking_name)).getText().toString());
        }
        return names;
    }

    private int icon(Activity a, int listId, int i) {
        ListView list = (ListView) a.findViewById(listId);
        ImageView icon = (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.iv_search_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private void login(String userId) {
        PreferencesUtils.putAppString(host.app(), "USERINFO", "{\"userId\":\"" + userId + "\"}");
        GlobalApplication.reloadPreferences();
    }

    private static ParkingNewInfo park(String json) {
        return new Gson().fromJson(json, ParkingNewInfo.class);
    }

    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
