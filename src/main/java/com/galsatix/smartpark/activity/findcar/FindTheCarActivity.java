/*
 * Looks up where a car is parked by asking the server for the logged-in user's parking records and
 * showing the first one that matches. findCar runs on create and on each refresh tap. It shows a
 * status text and sends the request through HttpUtils. The callback turns the reply into one line
 * of text via describe and hands it to show, which moves the update onto the UI thread.
 */
package com.galsatix.smartpark.activity.findcar;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.http.HttpUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 寻车: tells where the car (extra "carNo"; "" = any of the user's cars) is parked, from the user's
 * current in-park records (orderStatus 1).
 */
public class FindTheCarActivity extends Activity implements View.OnClickListener {
    private TextView mTvResult;
    /**
     * Null when the extra is absent; this is treated like an empty value, so any car matches.
     */
    private String mCarNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_car);
        mCarNo = getIntent().getStringExtra("carNo");
        ((TextView) findViewById(R.id.tv_find_car_no)).setText(TextUtils.isEmpty(mCarNo) ? "全部车辆" : mCarNo);
        mTvResult = (TextView) findViewById(R.id.tv_find_car_result);
        findViewById(R.id.tv_find_car_back).setOnClickListener(this);
        findViewById(R.id.tv_find_car_refresh).setOnClickListener(this);
        findCar();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_find_car_back) {
            finish();
        } else if (v.getId() == R.id.tv_find_car_refresh) {
            findCar();
        }
    }

    private void findCar() {
        GlobalApplication app = GlobalApplication.instance();
        if (!app.isLogin()) {
            // Logged-out users get only this text, and no request is sent.
            mTvResult.setText("请先登录");
            return;
        }
        mTvResult.setText("正在查找车辆...");
        try {
            JSONObject request = new JSONObject();
            request.put("token", app.getToken());
            request.put("appVersion", Constants.APP_VERSION_NAME);
            request.put("clientId", app.getClientId());
            request.put("deviceType", "1");
            request.put("selectType", "2");
            request.put("orderStatus", "1");
            request.put("currentPage", "1");
            // Only the first page of at most 100 records is requested, so a matching car beyond it
            // is not found.
            request.put("pageSize", "100");
            // Falls back to "1" when TOP_ACCOUNT was never stored.
            request.put("topAccount", PreferencesUtils.getAppString(app, "TOP_ACCOUNT", "1"));
            HashMap<String, String> headMap = new HashMap<String, String>();
            // The session token goes in both the header and the body.
            headMap.put("SESSIONNO", app.getToken());
            HttpUtils.sendHttpRequest(headMap, Constants.QUERY_PARKING_RECODE_LIST, request.toString(), new CommonHttpCallback(this) {
                @Override
                public void onFailure(Call call, IOException e) {
                    show("查询失败，请重试");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The base callback's handling runs before the body is read here.
                    super.onResponse(call, response);
                    show(response.isSuccessful() ? describe(response.body().string()) : "查询失败，请重试");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String describe(String responseData) {
        try {
            JSONArray records = new JSONObject(responseData).getJSONObject("data").getJSONArray("parkingRecordBeanList");
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                // The first matching record wins. Example: with mCarNo A123 and records for B456
                // then A123, the text is 车辆A123停在：<parkName> with its start time; an empty mCarNo
                // picks B456.
                if (TextUtils.isEmpty(mCarNo) || mCarNo.equals(record.optString("carNo"))) {
                    return "车辆" + record.optString("carNo") + "停在：" + record.optString("parkName")
                            + "\n入场时间：" + record.optString("startTime");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no record matches, or when the reply lacks data or parkingRecordBeanList or
        // is not JSON.
        return "未找到车辆的在场停车记录";
    }

    private void show(final String text) {
        // runOnUiThread lets the HTTP callbacks call show from whatever thread they run on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvResult.setText(text);
            }
        });
    }
}
