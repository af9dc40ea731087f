/*
 * Lists parking lots near a point, keeping only those that support monthly passes, and lets the
 * user pick one. searchType chooses the starting point: "00" is the device location and "01" is
 * the last chosen location stored in GlobalApplication. Picking a lot stores its coordinates as
 * that location, posts a RoadsBackEvent of type 17 on EventBus, and finishes. The search bar opens
 * SearchParkingActivity for a result, and its coordinates start a new query. The return button
 * then re-queries at the device location. Responses are handed to the UI thread before mRoadsList,
 * which backs the adapter, or any view is touched.
 */
package com.galsatix.smartpark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatix.jsjklibrary.utils.ListUtils;
import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.adapter.CommonAdapter;
import com.galsatix.smartpark.adapter.ViewHolder;
import com.galsatix.smartpark.base.BaseActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.RoadsDetailInfo;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.event.RoadsBackEvent;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.util.SPManageUtils;
import com.galsatix.smartpark.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchOpenRoadsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Request code for SearchParkingActivity, matched in onActivityResult.
     */
    private static final int CODE_RESULT_FOR_SEARCH = 12;
    private ListView mLvRoadsSearchResult;
    private GlobalApplication mContext;
    private String action;
    private RelativeLayout mLayoutSearchNoResult, mLayoutBack;
    private CommonAdapter<RoadsDetailInfo> mCommonAdapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled rather than replaced.
     */
    private ArrayList<RoadsDetailInfo> mRoadsList;
    private RelativeLayout mRlayoutRoadsSearch;
    private TextView mTvReturnCurrentPosition, mTvRoadsNum;
    private String searchType;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_search_open_rodes);
        setCustomTitleBar(R.layout.view_search_open_roads_titlebar);
        mRlayoutRoadsSearch = (RelativeLayout) findViewById(R.id.rl_roads_search);
        mLvRoadsSearchResult = (ListView) findViewById(R.id.lv_roads_search_result);
        mLayoutSearchNoResult = (RelativeLayout) findViewById(R.id.layout_search_no_result);
        mTvReturnCurrentPosition = (TextView) findViewById(R.id.tv_return_current_position);
        mLayoutBack = (RelativeLayout) findViewById(R.id.rl_back);
        mTvRoadsNum = (TextView) findViewById(R.id.tv_roads_num);

        // All four clicks go to this activity's onClick override.
        mLayoutBack.setOnClickListener(this);
        mLvRoadsSearchResult.setOnItemClickListener(this);
        mTvReturnCurrentPosition.setOnClickListener(this);
        mRlayoutRoadsSearch.setOnClickListener(this);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        action = intent.getStringExtra("action");
        searchType = intent.getStringExtra("searchType");
        mContext = (GlobalApplication) getApplicationContext();
        mRoadsList = new ArrayList<>();
        mCommonAdapter = new CommonAdapter<RoadsDetailInfo>(mContext, mRoadsList, R.layout.view_search_roads_list_item) {
            @Override
            public void convert(ViewHolder helper, int position, RoadsDetailInfo item) {
                // Each row shows only the lot name.
                helper.setText(R.id.tv_roads_name, item.getName());
            }
        };
        mLvRoadsSearchResult.setAdapter(mCommonAdapter);
        if (mContext != null) {
            // A null searchType makes this switch throw; any value other than "00" or "01" sends
            // no query and leaves the list empty.
            switch (searchType) {
                case "00":
                    queryParkingList(mContext.getLocationLatitude(), mContext.getLocationLongtitude());
                    break;
                case "01":
                    queryParkingList(mContext.getRoadsLatitude(), mContext.getRoadsLongtitude());
                    break;
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.rl_roads_search) {
            Intent intent = new Intent();
            intent.setClass(this, SearchParkingActivity.class);
            startActivityForResult(intent, CODE_RESULT_FOR_SEARCH);
        } else if (id == R.id.tv_return_current_position) {
            if (null != mContext) {
                queryParkingList(mContext.getLocationLatitude(), mContext.getLocationLongtitude());
            }
            // The button is shown only after a search result and hides once it has been used.
            mTvReturnCurrentPosition.setVisibility(View.GONE);
        } else if (id == R.id.rl_back) {
            finish();
        }

    }

    /**
     * 根据经纬度查附近的停车场
     *
     * @param latitude
     * @param longtitude
     */
    private void queryParkingList(double latitude, double longtitude) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Longitude comes first: latitude 31.2 and longitude 121.5 send "121.5,31.2". The
            // response gps field is split in the same order.
            jsonObject.put("gps", longtitude + "," + latitude);
            // The search range is a stored preference, with "5000" as the fallback.
            jsonObject.put("range", SPManageUtils.getInstance(GlobalApplication.instance()).getSPString(Constants.LOCATION_RANGE_KEY, "5000"));
            jsonObject.put("type", "01");
            jsonObject.put("ifSuportMonth", "1");
            jsonObject.put("appVersion", Constants.APP_VERSION_NAME);
            jsonObject.put("deviceType", "1");
            // The top account falls back to "1" when none is stored.
            jsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));
            HttpUtils.sendHttpRequest(Constants.QUERY_PARKING_LIST, jsonObject.toString(), new CommonHttpCallback(this) {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On failure an empty runnable is posted, so the list keeps its previous
                    // contents.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onResponse(okhttp3.Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if (!response.isSuccessful()) {
                        // A non-successful status ends here, before the list is touched.
                        throw new IOException("Unexpected code " + response);
                    }
                    // The body can be read only once, so it is kept in a final local for the UI
                    // runnable.
                    final String responseData = response.body().string();

                    // An empty body leaves the list and count unchanged.
                    if (!StringUtils.isEmpty(responseData))
                        SearchOpenRoadsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The list is cleared before parsing. A JSONException or a
                                    // malformed gps partway stops parsing; the list and count then
                                    // show the lots read before it.
                                    mRoadsList.clear();
                                    // Each level is read as a string and parsed again, so data and
                                    // parklist may be embedded JSON strings or objects.
                                    String responseDataStr = new JSONObject(responseData).getString("data");
                                    String parkListStr = new JSONObject(responseDataStr).getString("parklist");
                                    JSONArray responseDataArray = new JSONArray(parkListStr);
                                    // Counts only the lots that were added, so it matches
                                    // mRoadsList.size().
                                    Integer roadsNum = 0;
                                    for (int i = 0; i < responseDataArray.length(); i++) {
                                        RoadsDetailInfo roadsInfo = new RoadsDetailInfo();
                                        JSONObject responseDataObject = responseDataArray.getJSONObject(i);
                                        roadsInfo.setParkelecid(responseDataObject.getString("parkelecid"));
                                        roadsInfo.setCarrieroperator(responseDataObject.getString("carrieroperator"));
                                        roadsInfo.setName(responseDataObject.getString("name"));
                                        roadsInfo.setAddress(responseDataObject.getString("adr"));
                                        // With "121.5,31.2", index 0 gives longitude 121.5 and
                                        // index 1 gives latitude 31.2. A value without a comma
                                        // throws ArrayIndexOutOfBoundsException, which the catch
                                        // below handles.
                                        roadsInfo.setLongtitude(Double.valueOf(responseDataObject.getString("gps").split(",")[0]));
                                        roadsInfo.setLatitude(Double.valueOf(responseDataObject.getString("gps").split(",")[1]));
                                        // Only the exact string "1" keeps a lot; any other value
                                        // skips it.
                                        Boolean ifsupportmonth = responseDataObject.getString("ifsupportmonth").equals("1");
                                        if (ifsupportmonth) {
                                            mRoadsList.add(roadsInfo);
                                            roadsNum++;
                                        }
                                    }
                                    mTvRoadsNum.setText("共" + roadsNum + "个结果");
                                    mCommonAdapter.notifyDataSetChanged();
                                } catch (JSONException | RuntimeException e) {
                                    e.printStackTrace();
                                    mTvRoadsNum.setText("共" + mRoadsList.size() + "个结果");
                                    mCommonAdapter.notifyDataSetChanged();
                                }

                            }
                        });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position indexes mRoadsList directly.
        if (!ListUtils.isEmpty(mRoadsList)) {
            if (mContext != null) {
                // These coordinates become the "01" starting point for later searches.
                mContext.setRoadsLatitude(mRoadsList.get(position).getLatitude());
                mContext.setRoadsLongtitude(mRoadsList.get(position).getLongtitude());
            }
            doBack(mRoadsList.get(position));
        }

    }


    /**
     * Sends the chosen lot's id, name and operator to EventBus subscribers as event type 17, then
     * closes the list.
     */
    protected void doBack(RoadsDetailInfo roadsInfo) {
        String parkelecid = roadsInfo.getParkelecid();
        String name = roadsInfo.getName();
        String carrieroperator = roadsInfo.getCarrieroperator();

        RoadsBackEvent roadsBackEvent = new RoadsBackEvent();
        roadsBackEvent.setType(17);
        // Data is an inner class of RoadsBackEvent, so it is built from the event instance.
        RoadsBackEvent.Data data = roadsBackEvent.new Data();
        data.setParkelecid(parkelecid);
        data.setName(name);
        data.setCarrieroperator(carrieroperator);
        roadsBackEvent.setData(data);
        EventBus.getDefault().post(roadsBackEvent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search leaves the current list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_RESULT_FOR_SEARCH:
                    // A RESULT_OK reply must carry data; missing extras fall back to 0 and query
                    // at 0,0.
                    double latitude = data.getDoubleExtra("latitude", 0);
                    double longtitude = data.getDoubleExtra("longtitude", 0);
                    queryParkingList(latitude, longtitude);
                    // Shows the button so the user can go back to the device location.
                    mTvReturnCurrentPosition.setVisibility(View.VISIBLE);
                    break;

            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
