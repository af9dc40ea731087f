/*
 * Shows nearby parking lots or merchants on a Baidu map, with a draggable bottom list and a detail
 * card for the selected item. Location fixes from a LocationClient set the user's position, and
 * reverse geocoding of a map centre triggers an HTTP query for that point. Parking answers are
 * appended to mParkingList with duplicates dropped, then turned into cluster items; merchant
 * answers replace mMerchatsList and are drawn as plain markers. The flag mapListType picks which
 * list, adapter, card and marker style every callback uses. The index of the chosen item,
 * mSelectPosition, is shared by the card, navigation, dialling and detail-page actions.
 */
package com.galsatix.smartpark.activity.surround;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsatix.jsjklibrary.activity.BaseJSJKFragment;
import com.galsatix.jsjklibrary.utils.DecimalFormatUtils;
import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.jsjklibrary.utils.ListUtils;
import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.jsjklibrary.utils.ScreenUtil;
import com.galsatix.jsjklibrary.utils.ScreenUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.SearchParkingActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.adapter.MerchartsAdapter;
import com.galsatix.smartpark.adapter.ParkingAdapter;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.LatLonPointBean;
import com.galsatix.smartpark.bean.MerchatsNewInfo;
import com.galsatix.smartpark.bean.ParkingNewInfo;
import com.galsatix.smartpark.bean.ParkingStatusInfo;
import com.galsatix.smartpark.bean.TipBean;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.clusterutil.clustering.Cluster;
import com.galsatix.smartpark.clusterutil.clustering.ClusterManager;
import com.galsatix.smartpark.clusterutil.ui.MyMarkerClusterItem;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.event.ShowSurrounFragmentEvent;
import com.galsatix.smartpark.event.SurroundBackEvent;
import com.galsatix.smartpark.event.SurroundTabGoneEvent;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.util.ConfigurationFileUtils;
import com.galsatix.smartpark.util.MapDecryptUtil;
import com.galsatix.smartpark.util.MapUtils;
import com.galsatix.smartpark.util.MathematicsUtils;
import com.galsatix.smartpark.util.SPManageUtils;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.util.T;
import com.galsatix.smartpark.view.NavigationPopupWindow;
import com.galsatix.smartpark.view.ScrollLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.yinglan.scrolllayout.content.ContentListView;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The map's status and marker-click listeners are set to the cluster manager in initMapViewData.
 * The fragment itself directly gets map clicks, reverse-geocode answers, the map-loaded callback
 * and the cluster manager's change-finished callback.
 */
public class MapSurroundFragment extends BaseJSJKFragment implements BaiduMap.OnMarkerClickListener, BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMapClickListener,
		OnGetGeoCoderResultListener, BaiduMap.OnMapLoadedCallback, ClusterManager.ClusterMapChangeFinishListener {

	/**
	 * Request code for SearchParkingActivity; onActivityResult only acts on results that carry
	 * this code and RESULT_OK.
	 */
	private final static int CODE_RESULT_FOR_PARKING_SEARCH = 100;
	/**
	 * The application object, set in initData before the map is set up. It stores the last fix and
	 * address for navigation, and supplies the client id and token sent with each query.
	 */
	private GlobalApplication mContext;
	private MapView mMapView;
	private TextView mTvDataQueryType,mTvDataResult, mTvNoData, mTvQueryErrorToast, mTvLeftParkingCompany, mTvParkingName, mTvParkingDesc, mTvParkingLeft, mTvParkingAll, mTvParkingDistance, mTvParkingDistanceUnit;
	private TextView mTvMerchatsName, mTvMerchatsAddress, mTvMerchatsTel, mTvMerchatsDistance;
	private ImageView mImgviewParkingNavigation, mIvMerchatsNavigation;
	private RelativeLayout mRlRelocation, mRlSurroundSearch, mRlSurroundBack;
	private RelativeLayout mRalyoutDataResult, mRalyoutResult;

	private ScrollLayout mScrollDown;
	private ContentListView mListView;
	private ParkingAdapter mParkingAdapter;
	private MerchartsAdapter mMerchatsAdapter;
	/**
	 * Parks currently listed. Each park's parkInListIndex equals its position here, so cluster
	 * item tags, card indexes and mSelectPosition all index into this list.
	 */
	private ArrayList<ParkingNewInfo> mParkingList;
	private ArrayList<ParkingStatusInfo> mNoPayParkingList;
	private ArrayList<ParkingStatusInfo> mInParkingList;
	private ArrayList<ParkingStatusInfo> mRoadSideInParkingList;
	/**
	 * Merchants currently listed; each merchant response clears and refills it rather than
	 * appending.
	 */
	private ArrayList<MerchatsNewInfo> mMerchatsList;
	private RelativeLayout mRlayoutParkingItem, mRlMerchatsItem, mRlMerchatsTel;

	/**
	 * Navigation popup state. showNavigationSheetDialog fills the start and end fields, and the
	 * popup's click listener reads them later.
	 */
	private NavigationPopupWindow navPop;
	private String startAdress ;
	private String endAdress ;
	private LatLonPointBean startBean = null;
	private LatLonPointBean endBean = null;

	/**
	 * Set only by the permission callbacks. The map view's onResume, onPause and onDestroy are
	 * forwarded only while it is true.
	 */
	private boolean permissionLocation = false;
	private BaiduMap mBaiduMap = null;

	private static final int REQUECT_CODE_LOCATION = 1;

	/**
	 * Reused for several animations: the start view, the zoom to 9 after loading, and the zoom to
	 * 15 after new cluster items.
	 */
	private MapStatus mMapStatus;

	/**
	 * Latest fix after conversion by MapUtils; null until the first fix, which is why the relocate
	 * button and tab-visible recentring check it.
	 */
	private LatLng baiduLatLng;

	/**
	 * Same value as baiduLatLng. The filter and charging buttons query around it and skip the
	 * query entirely while it is null.
	 */
	private LatLng mCurrentLocation;

	/**
	 * Lets the location listener recentre and reverse-geocode only once, on the first usable fix.
	 */
	private boolean isFirstLocate = true;

	private RelativeLayout mLayoutType;
	private Button mBtnParkingTypeShow;
	private ImageView mIvBtnParkingTypeHidden;
	private ImageView mIvParkingAll;
	private ImageView mIvRoadsideParking;
	private ImageView mIvIndoorParking;

	private TextView mTvRoadTip, mTvIndoorTip, mTvChargeTip, mTvWithholdingTip, mTvMonthcardTip, mTvRentTip, mTvRecommendTip;

	private BitmapDescriptor mBdSuggestEnoughSelect, mBdSuggestEnoughUnselect, mBdSuggestEmptySelect, mBdSuggestEmptyUnselect,
			mBdMerchantsSelect, mBdMerchantsUnselect;

	private MyLocationConfiguration.LocationMode mCurrentMode;

	/**
	 * Registered only by the relocate button when no LocationClient exists; initMapViewData
	 * registers a separate MyLocationListener instance.
	 */
	private BDLocationListener mMyLocListener = new MyLocationListener();

	/**
	 * Compass heading from MyOrientationListener, passed as the direction of each MyLocationData.
	 */
	private float mCurrentX;

	private LocationClient mLocationClient;

	private MyOrientationListener mMyOrientationListener;

	private GeoCoder mSearch = null;

	/**
	 * Receives the map's status-change and marker-click events, draws cluster and single markers,
	 * and reports clicks back through the listeners set in initMapViewData.
	 */
	private ClusterManager<MyMarkerClusterItem> mClusterManager;

	/**
	 * These are park numbers already in mParkingList; later responses skip them. This list is
	 * cleared when the tab becomes visible and whenever mParkingList is emptied.
	 */
	private List<String> allParkNoList = new ArrayList<>() ;
	/**
	 * Park numbers that already have a cluster item. addClusterMarkers checks it so a park that
	 * appears in several answers gets one item only.
	 */
	private List<String> allClusterItemList = new ArrayList<>() ;
	/**
	 * Cluster items in the order their parks were added. Because it is cleared together with
	 * mParkingList, position n here is the same park as position n in mParkingList.
	 */
	private List<MyMarkerClusterItem> clusterItemList = new ArrayList<>();
	private List<Text> mTextMarkerList = new ArrayList<>();
	/**
	 * Markers added directly to the map, indexed like the list they came from;
	 * drawMerchatsMarkerStateIcon fills it and each redraw empties it.
	 */
	private List<Marker> mMarkerList = new ArrayList<>();
	/**
	 * Index of the item whose card was last opened, into mParkingList or mMerchatsList depending
	 * on mapListType.
	 */
	private int mSelectPosition;
	private int mItemPosition = 0;
	/**
	 * Index of the currently highlighted marker, -1 before any drawing. Each redraw resets it to
	 * 0, and switchDynamicMarkerDisplay moves it.
	 */
	private int mLastBeforeIndex = -1;
	/**
	 * Icon of the marker at index 0 at the last redraw, put back on the highlighted marker when
	 * the map is clicked or moved.
	 */
	private BitmapDescriptor mLastBitmapDescriptor;
	// true: parking lots are shown, false: merchants are shown
	private boolean mapListType = true;
	/**
	 * Point the bottom sheet recentres on: the last reverse-geocoded location or the search
	 * result.
	 */
	private LatLng mMoveToLatLng;
	/**
	 * parkingTypeSelect is "" for all, "01" or "02" and goes into the query's parkType;
	 * chargingTypeSelect toggles between "0" and "1" and filters answers on ifelec.
	 */
	private String parkingTypeSelect = "", chargingTypeSelect = "0";
	/**
	 * Zoom used when centring on a fix or a result. Opening the sheet zooms to zoomNum-2, which is
	 * 15.
	 */
	private float zoomNum = 17;
	/**
	 * Centre recorded by the last move; the two map-change callbacks measure distance from it to
	 * decide whether to query again.
	 */
	private LatLng mLastCenterLatLng = null;
	/**
	 * Set when the map starts moving and cleared in onResume and by the relocate button. While
	 * true, a first fix does not recentre the map.
	 */
	private boolean isMapStatusChange;
	/**
	 * Set from ShowSurrounFragmentEvent and cleared when the tab is hidden. When the charging
	 * filter is off, it keeps only answers whose isRecommend is "1".
	 */
	private boolean isShowRecommendParking;
	/**
	 * True after a query that failed or listed nothing; onMapClick then leaves the bottom sheet
	 * hidden.
	 */
	private boolean isQueryDataNull ;
	private DisplayImageOptions mDisplayImageOptions;
	/**
	 * Created on first need by getParkMarkerIcon and kept for later calls.
	 */
	private BitmapDescriptor mBdParkingEnoughUnselect,mBdParkingEnoughSelect,mBdParkingEmptyUnselect,mBdParkingEmptySelect ;

	private RelativeLayout mLayoutCharge;
	private TextView mTvChargeName;
	private ImageView mIvChargeTip;

	/**
	 * Binds every view, routes all button clicks to onClick, builds the fixed marker icons and
	 * registers with EventBus. onDestroy unregisters it.
	 */
	@Override
	protected void initView(Bundle savedInstanceState) {
		setCustomView(R.layout.activity_map_surround_fragment);
		mMapView = (MapView) findContentViewById(R.id.mapview_surround);
		mTvQueryErrorToast = (TextView) findContentViewById(R.id.tv_query_error_toast);
		mRlRelocation = (RelativeLayout) findContentViewById(R.id.rl_relocation);
		mRlSurroundBack = (RelativeLayout) findContentViewById(R.id.rl_surround_back);
		mRlSurroundSearch = (RelativeLayout) findContentViewById(R.id.rl_surround_search);
		mScrollDown = (ScrollLayout) findContentViewById(R.id.scroll_down_layout);
		mListView = (ContentListView) findContentViewById(R.id.list_view);
		mRalyoutDataResult = (RelativeLayout) findContentViewById(R.id.rlayout_query_data_result);
		mRalyoutResult = (RelativeLayout) findContentViewById(R.id.ralyout_query_result);
		mTvNoData = (TextView) findContentViewById(R.id.tv_no_data);
		mTvDataResult = (TextView) findContentViewById(R.id.tv_query_result);
		mTvDataQueryType = (TextView) findContentViewById(R.id.tv_query_type);
		mBtnParkingTypeShow = (Button) findContentViewById(R.id.btn_all);
		mIvBtnParkingTypeHidden = (ImageView) findContentViewById(R.id.iv_close);
		mIvParkingAll = (ImageView) findContentViewById(R.id.iv_parking_type_all);
		mIvRoadsideParking = (ImageView) findContentViewById(R.id.iv_parking_type_side);
		mIvIndoorParking = (ImageView) findContentViewById(R.id.iv_parking_type_indoor);
		mLayoutType = (RelativeLayout) findContentViewById(R.id.layout_type_parking);
		mLayoutCharge = (RelativeLayout) findContentViewById(R.id.rl_charge);
		mTvChargeName = (TextView) findContentViewById(R.id.tv_charge_name);
		mIvChargeTip = (ImageView) findContentViewById(R.id.iv_charge_tip);

		mLayoutCharge.setOnClickListener(this);
		mLayoutType.setOnClickListener(this);
		mIvParkingAll.setOnClickListener(this);
		mIvRoadsideParking.setOnClickListener(this);
		mIvIndoorParking.setOnClickListener(this);
		mIvBtnParkingTypeHidden.setOnClickListener(this);
		mBtnParkingTypeShow.setOnClickListener(this);
		mRlSurroundBack.setOnClickListener(this);
		mRlRelocation.setOnClickListener(this);
		mRlSurroundSearch.setOnClickListener(this);
		mRalyoutDataResult.setOnClickListener(this);
		findContentViewById(R.id.iv_speech_recognition).setOnClickListener(this);


		mBdSuggestEnoughUnselect = BitmapDescriptorFactory.fromResource(R.drawable.ic_suggest_enough_unselect);
		mBdSuggestEnoughSelect = BitmapDescriptorFactory.fromResource(R.drawable.ic_suggest_enough_select);
		mBdSuggestEmptyUnselect = BitmapDescriptorFactory.fromResource(R.drawable.ic_suggest_empty_unselect);
		mBdSuggestEmptySelect = BitmapDescriptorFactory.fromResource(R.drawable.ic_suggest_empty_select);

		mBdMerchantsUnselect = BitmapDescriptorFactory.fromResource(R.drawable.ic_merchants_unselect);
		mBdMerchantsSelect = BitmapDescriptorFactory.fromResource(R.drawable.ic_merchants_select);

		initParkingItemView();
		initMerchatsItemView();
		// Registration must be paired with the unregister call in onDestroy; onEventMainThread
		// receives the recommended-parking flag through it.
		EventBus.getDefault().register(this);

		// The row index is used on whichever list the adapter currently shows, so mapListType must
		// match the adapter set last.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				mSelectPosition = index;
				startDetailActivity();

			}
		});

		// Opening the sheet zooms out two levels around mMoveToLatLng, for example from 17 to 15,
		// so more of the area shows above it. Swiping it away returns to zoom 17. Closing it only
		// logs.
		mScrollDown.setOnMoveActionListener(new ScrollLayout.OnMoveActionListener() {
			@Override
			public void OnMove(String onMoveType) {
				if (StringUtils.isEquals(onMoveType, ScrollLayout.OnMoveType.ON_MOVE_TO_OPEN.name())) {
					L.i("tag", "ON_MOVE_TO_OPEN");
					MapStatus.Builder builder = new MapStatus.Builder();
					if (mMoveToLatLng != null) {
						LatLng centerLatLng = new LatLng(mMoveToLatLng.latitude, mMoveToLatLng.longitude);
						builder.target(centerLatLng).zoom(zoomNum-2);
						mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
					}
				}
				if (StringUtils.isEquals(onMoveType, ScrollLayout.OnMoveType.ON_MOVE_TO_CLOSE.name())) {
					L.i("tag", "ON_MOVE_TO_CLOSE");
				}

				if (StringUtils.isEquals(onMoveType, ScrollLayout.OnMoveType.ON_MOVE_TO_EXIT.name())) {
					L.i("tag", "ON_MOVE_TO_EXIT");
					if (mMoveToLatLng != null) {
						MapStatus.Builder builder = new MapStatus.Builder();
						builder.target(mMoveToLatLng).zoom(zoomNum);
						mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
					}
				}
			}
		});
	}

	/**
	 * Shows or hides the type button and the charging filter according to the switches read by
	 * ConfigurationFileUtils. When the type button is hidden, the type is fixed at "02" and
	 * queried at once if a fix exists.
	 */
	private void initSwitchView() {
		if (ConfigurationFileUtils.judgeSwitchStatus(mContext, "10005")) {
			mBtnParkingTypeShow.setVisibility(View.VISIBLE);
		} else {
			mBtnParkingTypeShow.setVisibility(View.GONE);
			parkingTypeSelect = "02";
			if (mCurrentLocation != null) {
				queryParkingInfoList(mCurrentLocation.latitude, mCurrentLocation.longitude, "02");
			}
		}

		if (ConfigurationFileUtils.judgeSwitchStatus(mContext, "10009")) {
			mLayoutCharge.setVisibility(View.VISIBLE);
		} else {
			mLayoutCharge.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens a WebViewActivity for the selected item. mSelectPosition must be a valid index into
	 * the list picked by mapListType, otherwise get throws.
	 */
	private void startDetailActivity() {
		JSONObject requestParamObject = new JSONObject();
		Intent webViewIntent = new Intent();
		try {
			String webviewUrl;
			if (mapListType) {
				String parkelecid = mParkingList.get(mSelectPosition).getParkNo();
				String distance = mParkingList.get(mSelectPosition).getRange();
				String billRuleId = mParkingList.get(mSelectPosition).getBillRuleId();
				// For example, park A12 at 350 m with rule 7 gives PARK_PARK_INFO +
				// "?parkCode=A12&distance=350&billRuleId=7". The request parameters stay an empty
				// JSON object.
				webviewUrl = Constants.PARK_PARK_INFO+"?parkCode=" + parkelecid+ "&distance=" + distance+"&billRuleId="+billRuleId;
			} else {
				String shopId = mMerchatsList.get(mSelectPosition).getMerchatsId();
				// Merchants pass their id in the JSON parameters instead of the URL.
				requestParamObject.put("shopId", shopId);
				webviewUrl = Constants.PARK_SHOP_INFO;
			}
			webViewIntent.setClass(getActivity(), WebViewActivity.class);
			webViewIntent.putExtra("WEBVIEW_URL_INTENT", webviewUrl);
			webViewIntent.putExtra("WEBVIEW_PARAM_INTENT", requestParamObject.toString());
			webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
			webViewIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
			// The application context is not used here, but the flag still starts the page in a
			// new task.
			webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(webViewIntent);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the parking card. A tap on the card opens the detail page, and a tap on its navigation
	 * icon opens the navigation popup.
	 */
	private void initParkingItemView() {
		mRlayoutParkingItem = (RelativeLayout) findContentViewById(R.id.rlayout_parking_item);
		mTvParkingName = (TextView) findContentViewById(R.id.tv_parking_name);
		mTvLeftParkingCompany = (TextView) findContentViewById(R.id.tv_left_parking_company);
		mTvParkingDesc = (TextView) findContentViewById(R.id.tv_parking_desc);
		mTvParkingLeft = (TextView) findContentViewById(R.id.tv_left_parking_count);
		mTvParkingAll = (TextView) findContentViewById(R.id.tv_all_parking_count);
		mTvParkingDistance = (TextView) findContentViewById(R.id.tv_distance);
		mTvParkingDistanceUnit = (TextView) findContentViewById(R.id.tv_distance_unit);
		mImgviewParkingNavigation = (ImageView) findContentViewById(R.id.imgview_parking_navigation);
		mTvRecommendTip = (TextView) findContentViewById(R.id.tv_recommend_tip);
		mTvIndoorTip = (TextView) findContentViewById(R.id.tv_indoor_tip);
		mTvRoadTip = (TextView) findContentViewById(R.id.tv_road_tip);
		mTvChargeTip = (TextView) findContentViewById(R.id.tv_charge_tip);
		mTvWithholdingTip = (TextView) findContentViewById(R.id.tv_withholding_tip);
		mTvMonthcardTip = (TextView) findContentViewById(R.id.tv_monthcard_tip);
		mTvRentTip = (TextView) findContentViewById(R.id.tv_rent_tip);
		mRlayoutParkingItem.setOnClickListener(this);
		mImgviewParkingNavigation.setOnClickListener(this);
	}

	/**
	 * Binds the merchant card. Its body opens the detail page, the phone row dials, and the icon
	 * opens navigation.
	 */
	private void initMerchatsItemView() {
		mRlMerchatsItem = (RelativeLayout) findContentViewById(R.id.rlayout_merchats_item);
		mTvMerchatsName = (TextView) findContentViewById(R.id.tv_merchats_name);
		mTvMerchatsAddress = (TextView) findContentViewById(R.id.tv_merchats_address);
		mTvMerchatsTel = (TextView) findContentViewById(R.id.tv_merchats_tel);
		mRlMerchatsTel = (RelativeLayout) findContentViewById(R.id.rlayout_merchats_tel);
		mTvMerchatsDistance = (TextView) findContentViewById(R.id.tv_merchats_distance);
		mIvMerchatsNavigation = (ImageView) findContentViewById(R.id.imgview_merchats_navigation);

		mRlMerchatsItem.setOnClickListener(this);
		mRlMerchatsTel.setOnClickListener(this);
		mIvMerchatsNavigation.setOnClickListener(this);
	}

	/**
	 * mContext must be set before initMapViewData, because the LocationClient is built from it.
	 * The lists must exist before the adapters wrap them.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		mContext = (GlobalApplication) getActivity().getApplicationContext();
		mParkingList = new ArrayList<ParkingNewInfo>();
		mMerchatsList = new ArrayList<MerchatsNewInfo>();
		mNoPayParkingList = new ArrayList<ParkingStatusInfo>();
		mInParkingList = new ArrayList<ParkingStatusInfo>();
		mRoadSideInParkingList = new ArrayList<ParkingStatusInfo>();

		initMapViewData();
		initDisplayImageOptions();

		mParkingAdapter = new ParkingAdapter(mContext, mParkingList, getActivity());
		mMerchatsAdapter = new MerchartsAdapter(mContext, mMerchatsList, getActivity());
		// The parking adapter is the default because mapListType starts as true.
		mListView.setAdapter(mParkingAdapter);
		initScrollLayoutData();
	}

	/**
	 * Sets up the bottom sheet: it opens up to half the screen height (960 px on a 1920 px screen)
	 * and can be swiped out of view past 50 dp. Its background starts fully transparent.
	 */
	private void initScrollLayoutData() {
		mScrollDown.setScrollLength(ScreenUtils.dip2px(getActivity(), 70));
		mScrollDown.setMinOffset(0);
		mScrollDown.setMaxOffset((int) (ScreenUtil.getScreenHeight(getActivity()) * 0.5));
		mScrollDown.setExitOffset(ScreenUtil.dip2px(getActivity(), 50));
		mScrollDown.setIsSupportExit(true);
		mScrollDown.setAllowHorizontalScroll(true);
		mScrollDown.setOnScrollChangedListener(mOnScrollChangedListener);
		mScrollDown.setToOpen();

		mScrollDown.getBackground().setAlpha(0);

		// Hands the list to the sheet, which uses it for its nested scrolling.
		mScrollDown.setmListView(mListView);
	}

	/**
	 * The sheet's scroll callbacks are required by ScrollLayout but do nothing here.
	 */
	private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
		@Override
		public void onScrollProgressChanged(float currentProgress) {
		}

		@Override
		public void onScrollFinished(ScrollLayout.Status currentStatus) {
		}

		@Override
		public void onChildScroll(int top) {
		}
	};

	/**
	 * Creates the geocoder, map, location client and compass. It starts them, sets a fixed start
	 * view at zoom 8, and wires the cluster manager and its click listeners.
	 */
	private void initMapViewData() {
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);

		// This listener instance is the one that receives fixes from the client started below.
		mLocationClient = new LocationClient(mContext);
		MyLocationListener myLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(myLocationListener);

		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mMapView.setLogoPosition(LogoPosition.logoPostionleftBottom);
		mMapView.showZoomControls(false);
		// Zoom is limited to 3 through 21.
		mBaiduMap.setMaxAndMinZoomLevel(21, 3);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Asks for bd09ll coordinates, a fix every 5000 ms and an address, so getAddrStr has a
		// value in the listener.
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);

		// Started before permission is known; requestLocationSuccess and onStart start it again.
		mLocationClient.start();
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, false, null));

		mMyOrientationListener = new MyOrientationListener(getActivity());
		mMyOrientationListener.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
			@Override
			public void onOrientationChanged(float x) {
				mCurrentX = x;
			}
		});
		mMyOrientationListener.start();

		// onMapLoaded later zooms this to 9 without changing the centre.
		mMapStatus = new MapStatus.Builder().target(new LatLng(39.914935, 116.403119)).zoom(8).build();
		mBaiduMap.setOnMapLoadedCallback(this);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));

		mClusterManager = new ClusterManager<MyMarkerClusterItem>(getActivity(), mBaiduMap);
		mClusterManager.setMapChangeFinishListener(this);
		// From here on, status changes and marker clicks go to the cluster manager. It reports
		// finished moves through OnMapChangeFinished.
		mBaiduMap.setOnMapStatusChangeListener(mClusterManager);

		mBaiduMap.setOnMarkerClickListener(mClusterManager);
		mBaiduMap.setOnMapClickListener(this);
		// A cluster tap hides the sheet and fits the map to the bounds of all the cluster's items.
		// A cluster with no items changes nothing.
		mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyMarkerClusterItem>() {
			@Override
			public boolean onClusterClick(Cluster<MyMarkerClusterItem> cluster) {
				Log.e("JS_PARKING_APP","onClusterClick: 点击了聚合点");
				mScrollDown.scrollToExit();
				if (mBaiduMap == null) {
					return false;
				}
				if (cluster.getItems().size() > 0) {
					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					for (MyMarkerClusterItem markerClusterItem : cluster.getItems()) {
						builder.include(markerClusterItem.getPosition());
					}
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
				}
				return false;
			}
		});
		// The item tag is the park's parkInListIndex, so it opens the matching card. Nothing opens
		// when the current list is empty.
		mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyMarkerClusterItem>() {
			@Override
			public boolean onClusterItemClick(MyMarkerClusterItem item) {
				Log.e("JS_PARKING_APP","onClusterItemClick: 点击了聚合点中的item");
				if (mapListType) {
					if (!ListUtils.isEmpty(mParkingList)) {
						mRlayoutParkingItem.setVisibility(View.VISIBLE);
						showParkingDetail(item.getItemTag());
						mSelectPosition = item.getItemTag();
						mScrollDown.setVisibility(View.GONE);
					}
				} else {
					if (!ListUtils.isEmpty(mMerchatsList)) {
						mRlMerchatsItem.setVisibility(View.VISIBLE);
						showMerchatsDetail(item.getItemTag());
						mSelectPosition = item.getItemTag();
						mScrollDown.setVisibility(View.GONE);
					}
				}
				return false;
			}
		});
	}

	/**
	 * Moves the highlight from the previous marker to the one at position. It looks up each marker
	 * through the cluster renderer and gives it an icon built by getSelectMarker. For example,
	 * going from 2 to 5 gives marker 2 an unselected icon and marker 5 a selected one, and sets
	 * mLastBeforeIndex to 5. Icons change only in parking mode; in merchant mode only the position
	 * is recorded.
	 */
	private void switchDynamicMarkerDisplay(int position) {
		if (position > clusterItemList.size()) {
			return;
		}
		mItemPosition = position;
		if (mapListType) {
			// Skipped when the same marker is tapped again, so its selected icon is not replaced
			// by an unselected one.
			if (mLastBeforeIndex != position) {
				Marker marker = mClusterManager.getDefaultClusterRenderer().getMarker(clusterItemList.get(mLastBeforeIndex));
				BitmapDescriptor bitmapDescriptor = getSelectMarker(mLastBeforeIndex, false);
				if (marker != null && bitmapDescriptor != null) {
					marker.setIcon(bitmapDescriptor);
				}
			}

			Marker selectMarker = mClusterManager.getDefaultClusterRenderer().getMarker(clusterItemList.get(position));
			BitmapDescriptor bitmapDescriptor = getSelectMarker(position, true);
			if (selectMarker != null && bitmapDescriptor != null) {
				selectMarker.setIcon(bitmapDescriptor);
			}

		}
		mLastBeforeIndex = position;
	}

	/**
	 * Forwarding to the map view depends on the permission flag. Clearing isMapStatusChange lets a
	 * pending first fix recentre the map again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (permissionLocation) {
			mMapView.onResume();
		}
		isMapStatusChange = false;
	}
	
	/**
	 * When the tab becomes visible, the sheet opens and every list and cluster item is cleared.
	 * Location permission is requested, and the map recentres on the last fix and reverse-geocodes
	 * it. A query also runs at mCurrentLocation. Two answers may then arrive, but allParkNoList
	 * keeps each park once. Exceptions are caught because this can run before initView has bound
	 * the views.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		try {
			if (isVisibleToUser) {
				mScrollDown.setToOpen();
				mRlayoutParkingItem.setVisibility(View.GONE);
				allParkNoList.clear();
				allClusterItemList.clear();
				clusterItemList.clear();
				if (mClusterManager != null) {
					mClusterManager.clearItems();
				}
				MPermissions.requestPermissions(this, REQUECT_CODE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
				if (mParkingList != null) {
					mParkingList.clear();
				}
				if (baiduLatLng != null) {
					MapStatus.Builder builder = new MapStatus.Builder();
					builder.target(baiduLatLng).zoom(zoomNum);
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
					if (mSearch != null) {
						mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(baiduLatLng));
					}
					mLastCenterLatLng = baiduLatLng;
				}
				// Reset before the query so the tab always reopens with all parking types.
				parkingTypeSelect = "";
				if (mCurrentLocation != null) {
					if (mapListType) {
						queryParkingInfoList(mCurrentLocation.latitude, mCurrentLocation.longitude, parkingTypeSelect);
					} else {
						queryMerchatsInfoList(mCurrentLocation.latitude, mCurrentLocation.longitude);
					}
				}
				
				
				// The label and icons are reset to match the "" type set above.
				mBtnParkingTypeShow.setText("全部");
				parkingTypeSelect = "";
				showParkingTypeSelected(parkingTypeSelect);
			} else {
				// When hidden, the recommended-only mode ends, and a new event must turn it on
				// again.
				isShowRecommendParking = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}

	/**
	 * Called by EventBus on the main thread. The flag only affects parking answers that arrive
	 * afterwards.
	 */
	public void onEventMainThread(ShowSurrounFragmentEvent event) {
		isShowRecommendParking = event.isRecommendParking();
	}

	/**
	 * MPermissions dispatches the result to the method annotated with the matching request code
	 * below.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Granting restarts location and lets the map view's lifecycle calls through.
	 */
	@PermissionGrant(REQUECT_CODE_LOCATION)
	public void requestLocationSuccess() {
		mLocationClient.start();
		permissionLocation = true;
	}

	@PermissionDenied(REQUECT_CODE_LOCATION)
	public void requestLocationFailed() {
		permissionLocation = false;
	}
	
	/**
	 * Location and the compass run while the fragment is started: onStop stops them and onStart,
	 * when the user comes back, starts them again.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (null != mLocationClient) {
			mLocationClient.start();
		}
		if (null != mMyOrientationListener) {
			mMyOrientationListener.start();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (null != mLocationClient) {
			mLocationClient.stop();
		}
		if (null != mMyOrientationListener) {
			mMyOrientationListener.stop();
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
		
	}

	/**
	 * Only an answer without error is used. It stores the city, makes the geocoded point the
	 * sheet's centre, and queries the current list type around that point.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult destReverseGeoCodeResult) {
		if (destReverseGeoCodeResult != null && destReverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
			mContext.setLocationCity(destReverseGeoCodeResult.getAddressDetail().city);
			LatLng destLatLng = destReverseGeoCodeResult.getLocation();
			mMoveToLatLng = destLatLng;
			if (destReverseGeoCodeResult != null && destLatLng != null) {
				if (mapListType) {
					queryParkingInfoList(destLatLng.latitude, destLatLng.longitude, parkingTypeSelect);
				} else {
					queryMerchatsInfoList(destLatLng.latitude, destLatLng.longitude);
				}
			}
		}
	}
	

	/**
	 * Hides both cards and puts the last highlighted marker back to its plain icon when markers
	 * and a highlight exist.
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		mRlayoutParkingItem.setVisibility(View.GONE);
		mRlMerchatsItem.setVisibility(View.GONE);
		if (mMarkerList != null && mMarkerList.size() > 0 && mLastBeforeIndex >= 0) {
			if (mapListType) {
				mMarkerList.get(mLastBeforeIndex).setIcon(mLastBitmapDescriptor);
			} else {
				mMarkerList.get(mLastBeforeIndex).setIcon(mBdMerchantsUnselect);
			}
		}
		
		// The sheet reappears only if the last query returned items.
		if (!isQueryDataNull) {
			mScrollDown.setVisibility(View.VISIBLE);
		}
		
		
	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		return false;
	}

	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus) {
		isMapStatusChange = true;
	}
	
	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
		
	}

	@Override
	public void onMapStatusChange(MapStatus mapStatus) {
		T.showShort(mContext, "");
	}

	/**
	 * Hides the cards and restores the highlighted marker. It reverse-geocodes the new centre only
	 * if it moved at least 300 m. The geocode answer then runs the query.
	 */
	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
		mRlayoutParkingItem.setVisibility(View.GONE);
		mRlMerchatsItem.setVisibility(View.GONE);
		if (mMarkerList != null && mMarkerList.size() > 0 && mLastBeforeIndex >= 0) {
			if (mapListType) {
				mMarkerList.get(mLastBeforeIndex).setIcon(mLastBitmapDescriptor);
			} else {
				mMarkerList.get(mLastBeforeIndex).setIcon(mBdMerchantsUnselect);
			}
		}
		// For example, a 250 m drag does nothing, while a 350 m drag geocodes. The centre is
		// recorded either way, so distances are measured from the last stop.
		if (mLastCenterLatLng == null || Double.compare(DistanceUtil.getDistance(mapStatus.target, mLastCenterLatLng), 300) >= 0) {
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mapStatus.target));
		}
		mLastCenterLatLng = mapStatus.target;

	}

	/**
	 * Each marker's title holds its index as text, set when it was drawn, so it is parsed back
	 * into an index. A non-numeric title makes Integer.valueOf throw.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (mapListType) {
			if (!ListUtils.isEmpty(mParkingList)) {
				mRlayoutParkingItem.setVisibility(View.VISIBLE);
				showParkingDetail(Integer.valueOf(marker.getTitle()));
				mSelectPosition = Integer.valueOf(marker.getTitle());
				mScrollDown.setVisibility(View.GONE);
			}
		} else {
			if (!ListUtils.isEmpty(mMerchatsList)) {
				mRlMerchatsItem.setVisibility(View.VISIBLE);
				showMerchatsDetail(Integer.valueOf(marker.getTitle()));
				mSelectPosition = Integer.valueOf(marker.getTitle());
				mScrollDown.setVisibility(View.GONE);
			}
		}

		return false;
	}

	/**
	 * Fills the parking card from mParkingList[position]. FreeTime, firstRoundFee, range and
	 * balanceSpaceNum must be numeric strings, since each is parsed and a bad value throws.
	 */
	private void showParkingDetail(int position) {

		if (mParkingList.get(position) != null) {
			mTvParkingName.setText(mParkingList.get(position).getParkName());

			// Free time and starting fee each appear only when above 0. For example, 15 and 200
			// show both, 15 and 0 show only the free time, and 0 and 0 leave the description
			// empty.
			if (Float.valueOf(mParkingList.get(position).getFreeTime()) > 0 && Float.valueOf(mParkingList.get(position).getFirstRoundFee()) > 0) {
				mTvParkingDesc.setText("免费时长" + mParkingList.get(position).getFreeTime() + "分钟,起步价" + StringUtils.convertPenny(mParkingList.get(position).getFirstRoundFee()));
			} else if (Float.valueOf(mParkingList.get(position).getFreeTime()) > 0) {
				mTvParkingDesc.setText("免费时长" + mParkingList.get(position).getFreeTime() + "分钟");
			} else if (Float.valueOf(mParkingList.get(position).getFirstRoundFee()) > 0) {
				mTvParkingDesc.setText("起步价" + StringUtils.convertPenny(mParkingList.get(position).getFirstRoundFee()));
			} else {
				mTvParkingDesc.setText("");
			}

			mTvParkingLeft.setText(mParkingList.get(position).getBalanceSpaceNum());
			mTvParkingAll.setText("空/共" + mParkingList.get(position).getTotalSpaceNum() + "车位");

			// The range is truncated to whole metres, for example "1234.9" becomes 1234.
			Double distanceDouble = Double.valueOf(mParkingList.get(position).getRange());
			int distanceInt = distanceDouble.intValue();
			
			// Type "1" shows the road tag and "2" the indoor tag. Any other value leaves both as
			// the previous card set them.
			if (mParkingList.get(position).getParkType().equals("1")) {
				mTvRoadTip.setVisibility(View.VISIBLE);
				mTvIndoorTip.setVisibility(View.GONE);
			} else if (mParkingList.get(position).getParkType().equals("2")) {
				mTvRoadTip.setVisibility(View.GONE);
				mTvIndoorTip.setVisibility(View.VISIBLE);
			}
			
			// The optional tags of the previous card are hidden; this park's own are shown below.
			for (View tag : new View[]{mTvChargeTip, mTvWithholdingTip, mTvMonthcardTip, mTvRentTip}) {
				tag.setVisibility(View.GONE);
			}
			if (mParkingList.get(position).getIfFav().equals("1")) { 
				mTvChargeTip.setVisibility(View.VISIBLE);
			}

			if (mParkingList.get(position).getIfHold().equals("1")) { 
				mTvWithholdingTip.setVisibility(View.VISIBLE);
			}

			if (mParkingList.get(position).getIfMonth().equals("1")) { 
				mTvMonthcardTip.setVisibility(View.VISIBLE);
			}

			if (mParkingList.get(position).getIfBook().equals("1")) { 
				mTvRentTip.setVisibility(View.VISIBLE);
			}

			// Up to 999 m is shown in metres, 1000–1099 m as "1" km, and from 1100 m as a
			// one-decimal km value. For example, 1234 is formatted from 1.234.
			if (distanceInt >= 1100) {
				mTvParkingDistance.setText(DecimalFormatUtils.changeOneDecimalPoint(distanceInt / 1000.0));
				mTvParkingDistanceUnit.setText("km");
			} else if (distanceInt >= 1000 && distanceInt < 1100) {
				mTvParkingDistance.setText("1");
				mTvParkingDistanceUnit.setText("km");
			} else {
				mTvParkingDistance.setText(distanceInt + "");
				mTvParkingDistanceUnit.setText("m");
			}

			if (StringUtils.isEquals(mParkingList.get(position).getIfRecommend(), "1")) {
				mTvRecommendTip.setVisibility(View.VISIBLE);
			} else {
				mTvRecommendTip.setVisibility(View.GONE);
			}
			
			
			// Cards of parks with no free spaces use grey text.
			if (Integer.parseInt(mParkingList.get(position).getBalanceSpaceNum()) > 0) {
				mTvLeftParkingCompany.setTextColor(getResources().getColor(R.color.cl_333333));
				mTvParkingLeft.setTextColor(getResources().getColor(R.color.cl_333333));
			} else {
				mTvLeftParkingCompany.setTextColor(getResources().getColor(R.color.cl_999999));
				mTvParkingLeft.setTextColor(getResources().getColor(R.color.cl_999999));
			}

			// Moves the marker highlight to this park.
			switchDynamicMarkerDisplay(position);
			
			
			

		}

	}

	/**
	 * Fills the merchant card and gives its marker the selected icon directly. mMarkerList must
	 * have a marker at position. switchDynamicMarkerDisplay only records the index here, because
	 * mapListType is false.
	 */
	private void showMerchatsDetail(int position) {
		if (mMerchatsList.get(position) != null) {

			mTvMerchatsName.setText(mMerchatsList.get(position).getShopName());
			mTvMerchatsAddress.setText(mMerchatsList.get(position).getShopAddress());
			mTvMerchatsTel.setText(mMerchatsList.get(position).getContractTel());
			mMarkerList.get(position).setIcon(mBdMerchantsSelect);

			Double distanceDouble = Double.valueOf(mMerchatsList.get(position).getRange());
			int distanceInt = distanceDouble.intValue();

			// The distance follows the same bands as the parking card but with the unit in the
			// same text, for example 800 gives "800m" and 1050 gives "1km".
			if (distanceInt >= 1100) {
				mTvMerchatsDistance.setText(DecimalFormatUtils.changeOneDecimalPoint(distanceInt / 1000.0) + "km");
			} else if (distanceInt >= 1000 && distanceInt < 1100) {
				mTvMerchatsDistance.setText("1km");
			} else {
				mTvMerchatsDistance.setText(distanceInt + "m");
			}
			switchDynamicMarkerDisplay(position);
		}
	}



	/**
	 * A status with only a zoom keeps the current centre.
	 */
	@Override
	public void onMapLoaded() {
		mMapStatus = new MapStatus.Builder().zoom(9).build();
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
	}



	/**
	 * Called by the cluster manager when a move ends. It hides the cards, and it queries the
	 * current list type directly at the new centre if the centre moved at least 1000 m. For
	 * example, 800 m does not query and 1200 m does. It shares mLastCenterLatLng with
	 * onMapStatusChangeFinish, so each measures from the centre either one recorded last.
	 */
	@Override
	public void OnMapChangeFinished(MapStatus status) {
		mRlayoutParkingItem.setVisibility(View.GONE);
		mRlMerchatsItem.setVisibility(View.GONE);
		if (mMarkerList != null && mMarkerList.size() > 0 && mLastBeforeIndex >= 0) {
			if (mapListType) {
				mMarkerList.get(mLastBeforeIndex).setIcon(mLastBitmapDescriptor);
			} else {
				mMarkerList.get(mLastBeforeIndex).setIcon(mBdMerchantsUnselect);
			}
		}
		if (mLastCenterLatLng == null || Double.compare(DistanceUtil.getDistance(status.target, mLastCenterLatLng), 1000) >= 0) {
			if (mapListType) {
				queryParkingInfoList(status.target.latitude, status.target.longitude, parkingTypeSelect);
			} else {
				queryMerchatsInfoList(status.target.latitude, status.target.longitude);
			}
		}
		mLastCenterLatLng = status.target;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		int viewId = view.getId();
		// The host screen handles going back through this event.
		if (viewId == R.id.rl_surround_back) {
			EventBus.getDefault().post(new SurroundBackEvent(true));
		} else if (viewId == R.id.iv_speech_recognition) {
			mRlayoutParkingItem.setVisibility(View.GONE);
			Intent speechIntent = new Intent(getActivity(), SearchParkingActivity.class);
			speechIntent.putExtra("isSpeechRecognition", true);
			startActivityForResult(speechIntent, CODE_RESULT_FOR_PARKING_SEARCH);
		} else if (viewId == R.id.rl_relocation) {
			// With no fix yet, a client is created only if none exists. Otherwise the map
			// recentres and reverse-geocodes the fix. Setting mLastCenterLatLng to the fix means
			// the move it causes is within the thresholds and does not trigger a second query.
			if (baiduLatLng == null) {
				if (mLocationClient == null) {
					mLocationClient = new LocationClient(mContext);
					mLocationClient.registerLocationListener(mMyLocListener);
				}
			} else {
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(baiduLatLng).zoom(zoomNum);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(baiduLatLng));
				mLastCenterLatLng = baiduLatLng;
				isMapStatusChange = false;
			}
		} else if (viewId == R.id.rlayout_query_data_result) {
			mScrollDown.setToOpen();
		} else if (viewId == R.id.rl_surround_search) {
			mRlayoutParkingItem.setVisibility(View.GONE);
			Intent intent = new Intent(getActivity(), SearchParkingActivity.class);
			startActivityForResult(intent, CODE_RESULT_FOR_PARKING_SEARCH);
		} else if (viewId == R.id.rlayout_parking_item) {
			startDetailActivity();
		} else if (viewId == R.id.rlayout_merchats_item) {
			startDetailActivity();
		} else if (viewId == R.id.imgview_parking_navigation) {
			// Uses the card's index, so the card must have been opened first.
			showNavigationSheetDialog(mParkingList.get(mSelectPosition).getParkLatitude(), mParkingList.get(mSelectPosition).getParkLongtitude(),mParkingList.get(mSelectPosition).getAddress());
		} else if (viewId == R.id.imgview_merchats_navigation) {
			showNavigationSheetDialog(mMerchatsList.get(mSelectPosition).getMerchatsLatitude(), mMerchatsList.get(mSelectPosition).getMerchatsLongtitude(),mMerchatsList.get(mSelectPosition).getShopAddress());
		} else if (viewId == R.id.rlayout_merchats_tel) {
			// ACTION_DIAL only opens the dialler with the number filled in.
			Intent telIntent = new Intent(Intent.ACTION_DIAL);
			telIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri data = Uri.parse("tel:" + mMerchatsList.get(mSelectPosition).getContractTel());
			telIntent.setData(data);
			getActivity().startActivity(telIntent);
		} else if (viewId == R.id.btn_all) {
			showParkingType(true);
		} else if (viewId == R.id.iv_close) {
			showParkingType(false);
		} else if (viewId == R.id.iv_parking_type_all) {
			showParkingType(false);
			mBtnParkingTypeShow.setText("全部");
			if (mCurrentLocation != null) {
				clearParkingList(); // the parks listed so far may not be of this type
				queryParkingInfoList(mCurrentLocation.latitude, mCurrentLocation.longitude, "");
			}
			parkingTypeSelect = "";
			showParkingTypeSelected(parkingTypeSelect);
		} else if (viewId == R.id.iv_parking_type_side) {
			showParkingType(false);
			mBtnParkingTypeShow.setText("路边");
			if (mCurrentLocation != null) {
				clearParkingList(); // the parks listed so far may not be of this type
				queryParkingInfoList(mCurrentLocation.latitude, mCurrentLocation.longitude, "01");
			}
			parkingTypeSelect = "01";
			showParkingTypeSelected(parkingTypeSelect);
		} else if (viewId == R.id.iv_parking_type_indoor) {
			showParkingType(false);
			mBtnParkingTypeShow.setText("车场");
			if (mCurrentLocation != null) {
				clearParkingList(); // the parks listed so far may not be of this type
				queryParkingInfoList(mCurrentLocation.latitude, mCurrentLocation.longitude, "02");
			}
			parkingTypeSelect = "02";
			showParkingTypeSelected(parkingTypeSelect);
		} else if (viewId == R.id.layout_type_parking) {
			showParkingType(false);
		} else if (viewId == R.id.rl_charge) {
			if (StringUtils.isEquals(chargingTypeSelect, "0")) {
				chargingTypeSelect = "1";
			} else {
				chargingTypeSelect = "0";
			}

			showChargingTypeSelected(chargingTypeSelect);
			if (mCurrentLocation != null) {
				clearParkingList(); // the parks listed so far may not match the charging choice
			}
			
			if (StringUtils.isEquals(parkingTypeSelect, "01")) {
				if (mCurrentLocation != null) {
					queryParkingInfoList(mCurrentLocation.latitude, mCurrentLocation.longitude, "01");
				}
			} else if (StringUtils.isEquals(parkingTypeSelect, "02")) {
				if (mCurrentLocation != null) {
					queryParkingInfoList(mCurrentLocation.latitude, mCurrentLocation.longitude, "02");
				}
			} else if (StringUtils.isEquals(parkingTypeSelect, "")) {
				if (mCurrentLocation != null) {
					queryParkingInfoList(mCurrentLocation.latitude, mCurrentLocation.longitude, "");
				}
			}
		}
	}

	/**
	 * Opening the panel hides the type button and shows the close icon; closing does the reverse.
	 */
	private void showParkingType(boolean show) {
		if (show) {
			mLayoutType.setVisibility(View.VISIBLE);
			mBtnParkingTypeShow.setVisibility(View.INVISIBLE);
			mIvBtnParkingTypeHidden.setVisibility(View.VISIBLE);
		} else {
			mLayoutType.setVisibility(View.GONE);
			mBtnParkingTypeShow.setVisibility(View.VISIBLE);
			mIvBtnParkingTypeHidden.setVisibility(View.GONE);
		}
	}

	/**
	 * Marks the chosen type's icon as selected and the other two as not. A value other than "",
	 * "01" or "02" changes no icon.
	 */
	private void showParkingTypeSelected(String parkingType) {
		switch (parkingType) {
		case "":
			mIvParkingAll.setImageResource(R.drawable.ic_parking_all_select);
			mIvIndoorParking.setImageResource(R.drawable.ic_parking_indoor_unselect);
			mIvRoadsideParking.setImageResource(R.drawable.ic_parking_side_unselect);
			break;
		case "01":
			mIvParkingAll.setImageResource(R.drawable.ic_parking_all_unselect);
			mIvIndoorParking.setImageResource(R.drawable.ic_parking_indoor_unselect);
			mIvRoadsideParking.setImageResource(R.drawable.ic_parking_side_select);
			break;
		case "02":
			mIvParkingAll.setImageResource(R.drawable.ic_parking_all_unselect);
			mIvIndoorParking.setImageResource(R.drawable.ic_parking_indoor_select);
			mIvRoadsideParking.setImageResource(R.drawable.ic_parking_side_unselect);
			break;
		}
	}

	/**
	 * "1" colours the charging filter as active, "0" as inactive.
	 */
	private void showChargingTypeSelected(String chargingType) {
		switch (chargingType) {
		case "0":
			mTvChargeName.setTextColor(getResources().getColor(R.color.cl_333333));
			mIvChargeTip.setImageResource(R.drawable.ic_map_charge);
			break;

		case "1":
			mTvChargeName.setTextColor(getResources().getColor(R.color.cl_09B89A));
			mIvChargeTip.setImageResource(R.drawable.ic_map_charge_active);
			break;
		}
	}

	/**
	 * Prepares the navigation popup. The start point and address come from the last fix stored in
	 * the application, and the end comes from the caller.
	 */
	void showNavigationSheetDialog(Double endLat,Double endLng,String endAddr){
		navPop = new NavigationPopupWindow(getActivity());
		endBean = new LatLonPointBean(endLat,endLng);
		startBean = new LatLonPointBean(mContext.getLocationLatitude(),mContext.getLocationLongtitude());
		startAdress = mContext.getLocationAddress();
		endAdress = endAddr;
		navPop.setOnItemClickListener(new NavigationPopupWindow.OnItemClickListener() {
			@Override
			public void setOnItemClick(View v) {
				TipBean startBaidu = new TipBean(startAdress, startBean);
				TipBean endBaidu = new TipBean(endAdress, endBean);

				// Gaode and Tencent maps expect coordinates converted from the Baidu system
				TipBean startGaode = new TipBean(startAdress, MapDecryptUtil.bd_decrypt(startBean));
				TipBean endGaode = new TipBean(endAdress, MapDecryptUtil.bd_decrypt(endBean));

				// Each map-app button first checks by package name that the app is installed; if
				// not, a message is shown instead.
				int viewId = v.getId();
				if (viewId == R.id.tv_open_baidu_navigation) {
					if(MapDecryptUtil.checkApkExist(mContext,"com.baidu.BaiduMap")){
						MapDecryptUtil.jumpToBaiduMap(mContext,startBaidu,endBaidu,"driving");
					}else {
						jst.com.paylibrary.utils.T.showLong(mContext, "您未安装百度地图哦～");
					}
				} else if (viewId == R.id.tv_open_gaode_navigation) {
					if(MapDecryptUtil.checkApkExist(mContext,"com.autonavi.minimap")){
						MapDecryptUtil.jumpToGaodeMap(mContext,startGaode,endGaode,0);
					}else {
						jst.com.paylibrary.utils.T.showLong(mContext, "您未安装高德地图哦～");
					}
				} else if (viewId == R.id.tv_open_tencent_navigation) {
					if(MapDecryptUtil.checkApkExist(mContext,"com.tencent.map")){
						MapDecryptUtil.jumpToTengxunMap(mContext,startGaode,endGaode);
					}else {
						jst.com.paylibrary.utils.T.showLong(mContext,"您未安装腾讯地图哦～");
					}
				} else if (viewId == R.id.img_navi_close) {
					navPop.dismiss();
				}
			}
		});
	}

	/**
	 * Takes the chosen point from the search screen, missing extras default to 0.0, and jumps
	 * there without animation. It hides the sheet and queries around the point. A null Intent
	 * throws here and is caught.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == CODE_RESULT_FOR_PARKING_SEARCH) {
			try {
				EventBus.getDefault().post(new SurroundTabGoneEvent(true));
				double latitude = data.getDoubleExtra("latitude", 0.00);
				double longtitude = data.getDoubleExtra("longtitude", 0.00);
				mMoveToLatLng = new LatLng(latitude, longtitude);
				updateMapStatus(latitude, longtitude);
				mScrollDown.scrollToExit();
				if (mapListType) {
					queryParkingInfoList(latitude, longtitude, parkingTypeSelect);
				} else {
					queryMerchatsInfoList(latitude, longtitude);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Moves the map to the point without animation; the field mMapStatus keeps its earlier value.
	 */
	private void updateMapStatus(double latitude, double longtitude) {
		LatLng center = new LatLng(latitude, longtitude);
		MapStatus mapStatus = new MapStatus.Builder().target(center).zoom(zoomNum).build();
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
		mBaiduMap.setMapStatus(mapStatusUpdate);
	}

	/**
	 * Empties the parks kept so far with their de-duplication lists and cluster items, so that the
	 * next answer starts the list afresh.
	 */
	private void clearParkingList() {
		mParkingList.clear();
		allParkNoList.clear();
		allClusterItemList.clear();
		clusterItemList.clear();
		mClusterManager.clearItems();
		mParkingAdapter.notifyDataSetChanged();
	}

	/**
	 * Queries parks around a point. The search range comes from preferences with "5000" as
	 * default, and parkType passes the selected type. The callbacks run off the main thread, so
	 * every view change is posted with runOnUiThread. Nothing is posted once the fragment has no
	 * activity.
	 */
	private void queryParkingInfoList(double latitude, double longtitude, String parkingType) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("appVersion", Constants.APP_VERSION_NAME);
			jsonObject.put("clientId", mContext.getClientId());
			jsonObject.put("deviceType", "1");
			// The gps field is longitude first: latitude 31.2 and longitude 121.4 give
			// "121.4,31.2".
			jsonObject.put("gps", longtitude + "," + latitude);
			jsonObject.put("range", SPManageUtils.getInstance(GlobalApplication.instance()).getSPString(Constants.LOCATION_RANGE_KEY, "5000"));
			jsonObject.put("parkType", parkingType);
			jsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));
			HttpUtils.sendHttpRequest(Constants.QUERY_PARKING_LIST, jsonObject.toString(), new CommonHttpCallback(getActivity()) {

				@Override
				public void onFailure(Call call, IOException e) {

					Log.e("JS_PARKING_APP", "onFailure: "+e.getMessage());
				
					// No activity: the screen is gone, and nothing is shown.
					final Activity activity = MapSurroundFragment.this.getActivity();
					if (activity == null) return;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A network failure empties everything and shows the no-data state.
							clearParkingList();
							isQueryDataNull = true;
							mTvNoData.setVisibility(View.VISIBLE);
							mRalyoutResult.setVisibility(View.GONE);
							mListView.setAdapter(mParkingAdapter);
							mParkingAdapter.notifyDataSetChanged();
							
							mScrollDown.setVisibility(View.GONE);
							drawParkingMarkerStateIcon(mParkingList);
						}
					});
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					super.onResponse(call, response);
					// No activity: the screen is gone, and the answer is not shown.
					final Activity activity = MapSurroundFragment.this.getActivity();
					if (!response.isSuccessful()) {
						if (activity != null) activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								isQueryDataNull = true;
								mTvNoData.setVisibility(View.VISIBLE);
								mRalyoutResult.setVisibility(View.GONE);
								mScrollDown.setVisibility(View.GONE);
							}
						});
						// After showing no data, the failure is reported by throwing.
						throw new IOException("Unexpected code " + response);
					}
					final String responseData = response.body().string();
					 Log.e("JS_PARKING_APP", "onResponse: "+responseData);
					if (!StringUtils.isEmpty(responseData) && activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {


									// The "data" value is read as a string and parsed again, so it
									// may be a nested object or a JSON-encoded string. A missing
									// queryParkListBeanList gives a null array, and the loop then
									// throws into the catch below.
									String responseDataStr = new JSONObject(responseData).getString("data");

									
									 Log.e("JS_PARKING_APP", "mParkingList: "+responseDataStr);


									JSONArray responseDataArray = new JSONObject(responseDataStr).optJSONArray("queryParkListBeanList");
									
									// Answers are appended, not replaced. For example, a first
									// answer with A and B and a second with B and C leave A, B, C
									// at indexes 0, 1, 2. With charging on only ifelec "1" is
									// kept, otherwise recommended-only mode keeps isRecommend "1".
									// In every case a park number already listed is skipped.
									for (int i = 0; i < responseDataArray.length(); i++) {
										JSONObject responseDataObject = responseDataArray.getJSONObject(i);
										ParkingNewInfo parkingNewInfo = new Gson().fromJson(responseDataObject.toString(),  new TypeToken<ParkingNewInfo>() {}.getType());
										
										// Set before the add, so a park that is kept gets its own
										// position; the value on skipped parks is never used.
										parkingNewInfo.setParkInListIndex(mParkingList.size());
										if (StringUtils.isEquals(chargingTypeSelect, "1")) {
											if (StringUtils.isEquals(responseDataObject.optString("ifelec","0"), "1")) {
												if (!allParkNoList.contains(parkingNewInfo.getParkNo())) {
													allParkNoList.add(parkingNewInfo.getParkNo());
													mParkingList.add(parkingNewInfo);
												}
											}
										} else {
											if (isShowRecommendParking) {
												if (StringUtils.isEquals(responseDataObject.optString("isRecommend"), "1")) {
													if (!allParkNoList.contains(parkingNewInfo.getParkNo())) {
														allParkNoList.add(parkingNewInfo.getParkNo());
														mParkingList.add(parkingNewInfo);
													}
												}
											} else {
												if (!allParkNoList.contains(parkingNewInfo.getParkNo())) {
													allParkNoList.add(parkingNewInfo.getParkNo());
													mParkingList.add(parkingNewInfo);
												}
											}
										}

									}
									
									mScrollDown.setVisibility(View.VISIBLE);

									// The count and the sheet follow the accumulated list, not
									// just this answer.
									if (ListUtils.isEmpty(mParkingList)) {
										isQueryDataNull = true;
										mTvNoData.setVisibility(View.VISIBLE);
										mRalyoutResult.setVisibility(View.GONE);
										mScrollDown.setVisibility(View.GONE);
										mTvDataResult.setText("“0个”");
									} else {
										isQueryDataNull = false;
										mTvNoData.setVisibility(View.GONE);
										mRalyoutResult.setVisibility(View.VISIBLE);
										mScrollDown.setVisibility(View.VISIBLE);
										mTvDataQueryType.setText("停车场");
										mTvDataResult.setText("“" + mParkingList.size() + "个”");
									}

									// Clusters are drawn before the adapter refreshes, and this
									// resets the highlight to index 0.
									drawParkingMarkerStateIcon(mParkingList);
									mListView.setAdapter(mParkingAdapter);
									mParkingAdapter.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
									clearParkingList();
									isQueryDataNull = true;
									mTvNoData.setVisibility(View.VISIBLE);
									mScrollDown.setVisibility(View.GONE);
									mRalyoutResult.setVisibility(View.GONE);
									mListView.setAdapter(mParkingAdapter);
									mParkingAdapter.notifyDataSetChanged();
									drawParkingMarkerStateIcon(mParkingList);
								}
							}
						});
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Queries merchants around a point, sending the token and separate numeric lon and lat. Each
	 * answer replaces the list.
	 */
	private void queryMerchatsInfoList(double latitude, double longtitude) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("token", mContext.getToken());
			jsonObject.put("appVersion", Constants.APP_VERSION_NAME);
			jsonObject.put("clientId", mContext.getClientId());
			jsonObject.put("deviceType", "1");
			jsonObject.put("lon", longtitude);
			jsonObject.put("lat", latitude);
			jsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));
			

			HttpUtils.sendHttpRequest(Constants.QUERY_MERCHATS_LIST, jsonObject.toString(), new CommonHttpCallback(getActivity()) {

				@Override
				public void onFailure(Call call, IOException e) {
					final Activity activity = MapSurroundFragment.this.getActivity();
					if (activity == null) return;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mMerchatsList.clear();
							isQueryDataNull = true;
							mTvNoData.setVisibility(View.VISIBLE);
							mRalyoutResult.setVisibility(View.GONE);
							mListView.setAdapter(mMerchatsAdapter);
							mMerchatsAdapter.notifyDataSetChanged();
							mScrollDown.setVisibility(View.GONE);
							drawMerchatsMarkerStateIcon(mMerchatsList);
						}
					});
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					super.onResponse(call, response);
					// No activity: the screen is gone, and the answer is not shown.
					final Activity activity = MapSurroundFragment.this.getActivity();
					if (!response.isSuccessful()) {
						if (activity != null) activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
						// A failed HTTP status is reported by throwing, without changing the list.
						throw new IOException("Unexpected code " + response);
					}
					final String responseData = response.body().string();
					if (!StringUtils.isEmpty(responseData) && activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									mMerchatsList.clear();

									// Both "data" and "shopList" are read as strings and parsed
									// again. Every merchant field is read with getString, so one
									// missing field sends the whole answer to the catch, which
									// empties the list.
									String responseDataStr = new JSONObject(responseData).getString("data");
									String merchatsListStr = new JSONObject(responseDataStr).getString("shopList");
									JSONArray responseDataArray = new JSONArray(merchatsListStr);
									for (int i = 0; i < responseDataArray.length(); i++) {
										MerchatsNewInfo merchatsNewInfo = new MerchatsNewInfo();
										JSONObject responseDataObject = responseDataArray.getJSONObject(i);
										merchatsNewInfo.setMerchatsId(responseDataObject.getString("id"));
										merchatsNewInfo.setShopName(responseDataObject.getString("shopName"));
										merchatsNewInfo.setShopAddress(responseDataObject.getString("shopAddress"));
										merchatsNewInfo.setContractTel(responseDataObject.getString("contractTel"));
										merchatsNewInfo.setRange(responseDataObject.getString("range"));
										// Coordinates arrive as strings and are parsed to Double.
										merchatsNewInfo.setMerchatsLongtitude(Double.valueOf(responseDataObject.getString("longitude")));
										merchatsNewInfo.setMerchatsLatitude(Double.valueOf(responseDataObject.getString("latitude")));
										mMerchatsList.add(merchatsNewInfo);
									}
									mScrollDown.setVisibility(View.VISIBLE);

									if (ListUtils.isEmpty(mMerchatsList)) {
										isQueryDataNull = true;
										mTvNoData.setVisibility(View.VISIBLE);
										mRalyoutResult.setVisibility(View.GONE);
										mScrollDown.setVisibility(View.GONE);
										mTvDataResult.setText("“0个”");
									} else {
										isQueryDataNull = false;
										mTvNoData.setVisibility(View.GONE);
										mRalyoutResult.setVisibility(View.VISIBLE);
										mScrollDown.setVisibility(View.VISIBLE);
										mTvDataQueryType.setText("商家");
										mTvDataResult.setText("“" + mMerchatsList.size() + "个”");
									}
									
									drawMerchatsMarkerStateIcon(mMerchatsList);
									mListView.setAdapter(mMerchatsAdapter);
									mMerchatsAdapter.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
									mMerchatsList.clear();
									isQueryDataNull = true;
									mTvNoData.setVisibility(View.VISIBLE);
									mScrollDown.setVisibility(View.GONE);
									mRalyoutResult.setVisibility(View.GONE);
									mListView.setAdapter(mMerchatsAdapter);
									mMerchatsAdapter.notifyDataSetChanged();
									drawMerchatsMarkerStateIcon(mMerchatsList);
								}
							}
						});
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	/**
	 * Empties the direct marker lists, adds cluster items for new parks, and resets the highlight
	 * state to index 0.
	 */
	private void drawParkingMarkerStateIcon(ArrayList<ParkingNewInfo> parkingList) {
		L.i("TAG","drawMarkerStateIcon  parkingList.size(): "+parkingList.size());
		if (!ListUtils.isEmpty(mTextMarkerList)) {
			mTextMarkerList.clear();
		}

		if (!ListUtils.isEmpty(mMarkerList)) {
			mMarkerList.clear();
		}

		addClusterMarkers();
		mItemPosition = 0;
		mLastBeforeIndex = mItemPosition;
		mParkingAdapter.notifyDataSetChanged();
		mLastBeforeIndex = mItemPosition;
		
		if (mMarkerList.size() > 0) {
			mLastBitmapDescriptor = mMarkerList.get(mItemPosition).getIcon();
		}
		
		if (mParkingList.size() > 0) {
			getSelectMarker(mItemPosition, true);
		}
	}

	/**
	 * Builds a marker bitmap for mParkingList[index]. It inflates the selected or unselected
	 * layout, sets the drawable from getMarkerDrawable, and caps the free-space count at "99+".
	 * For example, 120 shows "99+" and 7 shows "7".
	 */
	private BitmapDescriptor getSelectMarker(int index, boolean isSelect) {
		if (mParkingList.size() < index) {
			return null;
		}
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view;
		if (isSelect) {
			view = inflater.inflate(R.layout.view_map_select_marker, null);
		} else {
			view = inflater.inflate(R.layout.view_map_unselect_marker, null);
		}
		ImageView ivMarker = (ImageView) view.findViewById(R.id.iv_marker);
		TextView tvCarseatleftNum = (TextView) view.findViewById(R.id.tv_carseatLeft_num);
		ivMarker.setImageDrawable(getMarkerDrawable(mParkingList.get(index), isSelect));
		int carseatLeft = Integer.parseInt(mParkingList.get(index).getBalanceSpaceNum());
		if (carseatLeft > 99) {
			tvCarseatleftNum.setText("99+");
		} else {
			tvCarseatleftNum.setText("" + carseatLeft);
		}
		// The view is never attached, so getBitmapFromView lays it out before drawing it.
		return BitmapDescriptorFactory.fromBitmap(getBitmapFromView(view));
	}

	/**
	 * Makes a cluster item for each listed park not yet in allClusterItemList. It hands the list
	 * to the cluster manager and zooms to 15 only when items were added. For example, 3 items
	 * before and 2 new gives 5, which is added and zoomed; an answer with no new parks changes
	 * nothing on the map.
	 */
	private void addClusterMarkers() {

		int beforeClusterItemSize = clusterItemList.size();
		
		Log.e("JS_PARKING_APP","开始绘制点 + 车场数: "+mParkingList.size());

		for (ParkingNewInfo parkingInfo : mParkingList) {
			double longitude = parkingInfo.getParkLongtitude();
			double latitude = parkingInfo.getParkLatitude();
			LatLng destLatLng = new LatLng(latitude, longitude);
			if (!allClusterItemList.contains(parkingInfo.getParkNo())) {
				MyMarkerClusterItem myItem = new MyMarkerClusterItem(getActivity(), destLatLng, parkingInfo);
				// The tag is the park's list index, so a cluster item tap opens the right card.
				myItem.setItemTag(parkingInfo.getParkInListIndex());
				allClusterItemList.add(parkingInfo.getParkNo());
				clusterItemList.add(myItem);
			}
		}

		Log.e("JS_PARKING_APP","开始绘制点 + 聚合点数: "+clusterItemList.size());

		if (clusterItemList.size() > beforeClusterItemSize) {
			mClusterManager.addItems(clusterItemList);
			mMapStatus = new MapStatus.Builder().zoom(15).build();
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
		}

	}

	/**
	 * Draws one direct marker per listed park, with an unselected icon and a free-space count. Its
	 * title is the list index, which onMarkerClick parses back, and its zIndex is 2*index, so
	 * later parks draw above earlier ones.
	 */
	private void addMarkers() {
		int tempIndex = 0;
		for (ParkingNewInfo parkingInfo : mParkingList) {
			if (parkingInfo.getBalanceSpaceNum() == "null") {
			}
			
			double longitude = parkingInfo.getParkLongtitude();
			double latitude = parkingInfo.getParkLatitude();

			LatLng destLatLng = new LatLng(latitude, longitude);

			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.view_map_unselect_marker, null);  
		
			ImageView ivMarker = (ImageView) view.findViewById(R.id.iv_marker);
			TextView tvCarseatleftNum = (TextView) view.findViewById(R.id.tv_carseatLeft_num);
			ivMarker.setImageDrawable(getMarkerDrawable(parkingInfo, false));
			int carseatLeft = Integer.parseInt(parkingInfo.getBalanceSpaceNum());
			if (carseatLeft > 99) {
				tvCarseatleftNum.setText("99+");
			} else {
				tvCarseatleftNum.setText("" + carseatLeft);
			}
			tvCarseatleftNum.setText(parkingInfo.getBalanceSpaceNum());
			BitmapDescriptor bdMarker = BitmapDescriptorFactory.fromBitmap(getBitmapFromView(view));



			OverlayOptions markerOption = new MarkerOptions().anchor(0.5f, 0.2f).icon(bdMarker).draggable(false)
					.animateType(MarkerOptions.MarkerAnimateType.grow).position(destLatLng).title("" + tempIndex).zIndex(tempIndex * 2);
			mMarkerList.add((Marker) mBaiduMap.addOverlay(markerOption));
			tempIndex++;
			
		}
		
	}

	/**
	 * Measures the view at its natural size, lays it out at that size and returns its drawing
	 * cache. An unattached view has zero size until measure and layout run, and then its bitmap
	 * would be empty.
	 */
	private Bitmap getBitmapFromView(View view) {
		view.destroyDrawingCache();
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		return view.getDrawingCache();
	}

	/**
	 * Removes every overlay from the map, then draws one marker per merchant with the unselected
	 * icon. Each marker's title is its index, so taps map back to mMerchatsList. The highlight
	 * resets to index 0, and that marker's icon is kept for restoring.
	 */
	private void drawMerchatsMarkerStateIcon(ArrayList<MerchatsNewInfo> merchatsList) {
		mBaiduMap.clear();
		if (!ListUtils.isEmpty(mTextMarkerList)) {
			mTextMarkerList.clear();
		}
		
		if (!ListUtils.isEmpty(mMarkerList)) {
			mMarkerList.clear();
		}

		int tempIndex = 0;
		for (MerchatsNewInfo merchatsInfo : merchatsList) {
			double longitude = merchatsInfo.getMerchatsLongtitude();
			double latitude = merchatsInfo.getMerchatsLatitude();

			LatLng destLatLng = new LatLng(latitude, longitude);

			BitmapDescriptor bdMarker = mBdMerchantsUnselect;
			

			OverlayOptions markerOption = new MarkerOptions().anchor(0.5f, 0.2f).icon(bdMarker).draggable(false)
					.animateType(MarkerOptions.MarkerAnimateType.grow).position(destLatLng).title("" + tempIndex).zIndex(tempIndex * 2);
			mMarkerList.add((Marker) mBaiduMap.addOverlay(markerOption));

			tempIndex++;
		}

		mItemPosition = 0;
		mLastBeforeIndex = mItemPosition;
		mMerchatsAdapter.notifyDataSetChanged();
		mLastBeforeIndex = mItemPosition;
		if (mMarkerList.size() > 0) {
			mLastBitmapDescriptor = mMarkerList.get(mItemPosition).getIcon();
		}


	}

	/**
	 * Picks a parking icon from the free-space share computed by MathematicsUtils.integerDivision.
	 * Above 0.5 and from 0 to 0.05 use "enough" style art for non-charging parks, and the rest use
	 * "all" style art. For example, 0.3 falls in the last band. A total of 0 or less counts as 0.
	 * An ifFav other than "0" or "1" returns null.
	 */
	private Drawable getMarkerDrawable(ParkingNewInfo parkingInfo, boolean isSelect) {
		int leftNum = Integer.parseInt(parkingInfo.getBalanceSpaceNum());
		int totalNum = Integer.parseInt(parkingInfo.getTotalSpaceNum());
		double spacePercentage; 
		if(totalNum<=0){
			spacePercentage = 0;
		}else{
			spacePercentage = MathematicsUtils.integerDivision(leftNum, totalNum, 2);
		}
		Drawable markerDrawable = null;
		if (spacePercentage > 0.5) {
			if (StringUtils.isEquals(parkingInfo.getIfFav(),"0")) {
				if (isSelect) {
					markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_select);
				} else {
					markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_unselect);
				}
			} else if(StringUtils.isEquals(parkingInfo.getIfFav(),"1")) {
				if (isSelect) {
					markerDrawable = getResources().getDrawable(R.drawable.ic_charge_enough_select);
				} else {
					markerDrawable = getResources().getDrawable(R.drawable.ic_charge_enough_unselect);
				}
			}
		} else if (spacePercentage <= 0.05 && spacePercentage > 0) {
			if (StringUtils.isEquals(parkingInfo.getIfFav(),"0")) {
				if (isSelect) {
					markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_select);
				} else {
					markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_unselect);
				}
			} else if(StringUtils.isEquals(parkingInfo.getIfFav(),"1")) {
				if (isSelect) {
					markerDrawable = getResources().getDrawable(R.drawable.ic_charge_empty_select);
				} else {
					markerDrawable = getResources().getDrawable(R.drawable.ic_charge_empty_unselect);
				}
			}
			
		} else {
			if (StringUtils.isEquals(parkingInfo.getIfFav(),"0")) {
				if (isSelect) {
					markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_all_select);
				} else {
					markerDrawable = getResources().getDrawable(R.drawable.ic_parking_enough_all_unselect);
				}
			} else if(StringUtils.isEquals(parkingInfo.getIfFav(),"1")) {
				if (isSelect) {
					markerDrawable = getResources().getDrawable(R.drawable.ic_charge_lack_select);
				} else {
					markerDrawable = getResources().getDrawable(R.drawable.ic_charge_lack_unselect);
				}
			}
		}
		
		return markerDrawable;
	}

	/**
	 * Recommended parks get the suggest icons by whether any space is free. Other parks get the
	 * parking or charging icons by ifFav and free space. Each descriptor is created on first need
	 * and kept in its field for later calls.
	 */
	private BitmapDescriptor getParkMarkerIcon(ParkingNewInfo parkingInfo) {
		int availableNumber = Integer.parseInt(parkingInfo.getBalanceSpaceNum());

		if (StringUtils.isEquals(parkingInfo.getIfRecommend(), "1")) {
			if (availableNumber > 0) {
				if (mBdSuggestEnoughUnselect == null) {
					mBdSuggestEnoughUnselect = BitmapDescriptorFactory.fromResource(R.drawable.ic_suggest_enough_unselect);
				}
				return mBdSuggestEnoughUnselect;
			} else {
				if (mBdSuggestEmptyUnselect == null) {
					mBdSuggestEmptyUnselect = BitmapDescriptorFactory.fromResource(R.drawable.ic_suggest_empty_unselect);
				}
				return mBdSuggestEmptyUnselect;
			}
		} else {
			if (availableNumber > 0) {
				if (StringUtils.isEquals(parkingInfo.getIfFav(), "0")) {
					if (mBdParkingEnoughUnselect == null) {
						mBdParkingEnoughUnselect = BitmapDescriptorFactory.fromResource(R.drawable.ic_parking_enough_unselect);
					}
				} else if (StringUtils.isEquals(parkingInfo.getIfFav(), "1")) {
					if (mBdParkingEnoughUnselect == null) {
						mBdParkingEnoughUnselect = BitmapDescriptorFactory.fromResource(R.drawable.ic_charge_enough_unselect);
					}
				}

				return mBdParkingEnoughUnselect;
			} else {
				if (StringUtils.isEquals(parkingInfo.getIfFav(), "0")) {
					if (mBdParkingEmptyUnselect == null) {
						mBdParkingEmptyUnselect = BitmapDescriptorFactory.fromResource(R.drawable.ic_parking_empty_unselect);
					}
				} else if (StringUtils.isEquals(parkingInfo.getIfFav(), "1")) {
					if (mBdParkingEmptyUnselect == null) {
						mBdParkingEmptyUnselect = BitmapDescriptorFactory.fromResource(R.drawable.ic_charge_empty_unselect);
					}
				}

				return mBdParkingEmptyUnselect;
			}
		}
	}

	/**
	 * Matches onResume: the map view is paused only when permission was granted.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (permissionLocation) {
			mMapView.onPause();
		}
	}

	/**
	 * Receives each fix. It converts the fix with MapUtils, shows it with the compass heading, and
	 * stores it in the fields and in the application for navigation and address display.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mMapView == null) {
				return;
			}
			baiduLatLng = MapUtils.convertAmpToBaiduLoc(new LatLng(location.getLatitude(), location.getLongitude()));
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(mCurrentX).latitude(baiduLatLng.latitude).longitude(baiduLatLng.longitude).build();
			mBaiduMap.setMyLocationData(locData);

			mCurrentLocation = baiduLatLng;
			mContext.setLocationLatitude(baiduLatLng.latitude);
			mContext.setLocationLongtitude(baiduLatLng.longitude);
			mContext.setLocationAddress(location.getAddrStr());
			mContext.setLocationRegion(location.getProvince() + location.getCity());
			// Recentres and geocodes only on the first fix, only if the user has not moved the
			// map, and only when the raw longitude exceeds 1, so a zero fix is skipped.
			if (!isMapStatusChange && isFirstLocate && Double.compare(location.getLongitude(), 1) > 0) {
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(baiduLatLng));
				isFirstLocate = false;
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(baiduLatLng).zoom(zoomNum);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
			}
		}
	}

	/**
	 * Stops location, destroys the map view only under the same permission condition as the other
	 * lifecycle calls, frees the kept icon, and ends the EventBus registration from initView.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocationClient.stop();
		if (mMapView != null && permissionLocation) {
			mMapView.onDestroy();
			mMapView = null;
		}

		mBaiduMap.setMyLocationEnabled(false);
		if (mLastBitmapDescriptor != null) {
			mLastBitmapDescriptor.recycle();
		}

		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Builds image-loading options with loading and fallback placeholders, memory and disk
	 * caching, EXIF handling and RGB_565 bitmaps.
	 */
	private void initDisplayImageOptions() {
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.shape_square_imgview_loading_gray)
				.showImageForEmptyUri(R.drawable.ic_merchant_pic)
				.showImageOnFail(R.drawable.ic_merchant_pic)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.decodingOptions(new BitmapFactory.Options())
				.resetViewBeforeLoading(false)
				.build();
		
		
	}

}
