/*
 * Lets the user search for a parking place by typed or spoken keyword and hands the chosen place
 * back to the screen that opened it. Each edit to the search field runs an AMap POI search in the
 * user's located city. When it returns, the list is refilled and a second HTTP request for the
 * backend's own parks runs, whose hits are put at the top of the same list. Speech results reach
 * the search field through the Handler, so they take the same path as typed text. A tapped row is
 * saved to the LitePal history table and returned through EventBus or setResult.
 */
package com.galsatix.smartpark.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.jsjklibrary.utils.ListUtils;
import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activityold.HomepageFragmentOldActivity;
import com.galsatix.smartpark.adapter.CommonAdapter;
import com.galsatix.smartpark.adapter.ViewHolder;
import com.galsatix.smartpark.base.BaseActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.LocationInfo;
import com.galsatix.smartpark.bean.ParkingDetailInfo;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.util.ObjectUtils;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.util.T;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Implements the AMap POI and input-tip listeners and the list click listener, so the activity
 * itself receives search callbacks and taps from both lists.
 */
public class SearchParkingActivity  extends BaseActivity implements PoiSearch.OnPoiSearchListener,Inputtips.InputtipsListener,
        AdapterView.OnItemClickListener {
    private ListView mLvSearchHistory;
    private ListView mLvSearchResult;
    private Button mBtnDeleteHistory;
    private ImageView mIvDeleteAll;
    /**
     * Adapter over mParkingList, which holds the current search results: AMap hits plus backend
     * parks.
     */
    private  CommonAdapter<ParkingDetailInfo> mCommonAdapter;
    private ArrayList<ParkingDetailInfo> mParkingList;
    /**
     * Up to ten history rows for the logged-in user, newest first, as loaded in initData.
     */
    private ArrayList<ParkingDetailInfo> mParkingHistoryList;
    private GlobalApplication mContext;
    private CommonAdapter<ParkingDetailInfo> mHistoryAdapter;
    private EditText mEtInput;
    private PoiSearch poiSearch;
    /**
     * Intent extra that picks how doBack returns the result: "js" posts an EventBus event; any
     * other value, including null, sets an activity result.
     */
    private String action;
    private BottomSheetDialog mSpeechBottomSheetDialog;
    private boolean isSpeechRecognition;//是否需要语言转文字
    private RelativeLayout mLayoutSearchNoResult;
    /**
     * Reset to 0 by every citySearch call, so each query asks for the first page only.
     */
    private int currentPage = 0;
    /**
     * The most recent query; onPoiSearched compares against it so an answer to an older keystroke
     * is dropped.
     */
    private PoiSearch.Query query;
    /*** 语音识别 start*/
    private SpeechRecognizer mSpeechRecognizer;
    /**
     * Recognised text collected across onResult calls; it is reset when speech begins.
     */
    private String speechRecognitionResult = "";

    /**
     * Receives the messages posted from sendRecognizerResult's worker thread; the no-argument
     * Handler is bound to the looper of the thread that builds the activity, so its work runs on
     * the UI thread and may touch views.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://语音识别结果
                    // Writing into the field fires InputTextWatcher, so a spoken keyword starts a
                    // POI search just as typing does; the cursor is then moved to the end of the
                    // text.
                    if (!StringUtils.isEmpty(speechRecognitionResult)) {
                        mEtInput.setText(speechRecognitionResult);
                        mEtInput.setSelection(speechRecognitionResult.length());
                    }
                    break;
                // Sent from onEndOfSpeech, so the bottom sheet closes once the recogniser reports
                // the end of speech.
                case 1://语音识别结束
                    mSpeechRecognizer.stopListening();
                    mSpeechBottomSheetDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Finds the views in the custom layout and title bar, attaches the click, text, editor and
     * touch listeners, then builds the speech bottom sheet.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_search_parking);
        setCustomTitleBar(R.layout.view_search_parking_titlebar);
        mEtInput = (EditText) viewTitleBar.findViewById(R.id.et_search_parking);
        mLvSearchHistory = (ListView) findViewById(R.id.lv_search_history);
        mLvSearchResult = (ListView) findViewById(R.id.lv_search_result);
        mBtnDeleteHistory = (Button) findViewById(R.id.tv_delete_all_history);
        mIvDeleteAll = (ImageView) findViewById(R.id.iv_del_all);
        mLayoutSearchNoResult = (RelativeLayout) findViewById(R.id.layout_search_no_result);
        mIvDeleteAll.setOnClickListener(this);
        mBtnDeleteHistory.setOnClickListener(this);
        mEtInput.addTextChangedListener(new InputTextWatcher());
        // The keyboard Done key runs the same search and view switch that InputTextWatcher runs
        // for a non-empty field, even when the field is empty.
        mEtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        citySearch(0, mEtInput.getText().toString(), 10);
                        setHistoryVisible(false);
                        mIvDeleteAll.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still happens.
                return false;
            }
        });
        mLvSearchResult.setOnItemClickListener(this);
        mLvSearchHistory.setOnItemClickListener(this);
        //语音识别控件
        findViewById(R.id.iv_speech_recognition).setOnClickListener(this);
        // Hides the keyboard as soon as the user drags the history list.
        mLvSearchHistory.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        //隐藏软键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        break;
                }
                // Returning false lets the ListView still handle the touch, so scrolling works.
                return false;
            }
        });
        // Hides the keyboard as soon as the user drags the result list, for the same reason as the
        // history list.
        mLvSearchResult.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        //隐藏软键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        break;
                }
                return false;
            }
        });
        //获取焦点
        mEtInput.requestFocus();
        // Runs last, after mEtInput exists, because speech results are written into that field.
        initSpeechRecognitionView();
    }

    /**
     * Creates the two lists, reads the intent extras and fills history from the database before
     * building the adapters that wrap those same list objects. Later changes must mutate these
     * lists in place for the adapters to see them.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        mParkingList = new ArrayList<ParkingDetailInfo>();
        mParkingHistoryList = new ArrayList<ParkingDetailInfo>();
        action = getIntent().getStringExtra("action");
        isSpeechRecognition = getIntent().getBooleanExtra("isSpeechRecognition", false);
        mContext = (GlobalApplication) getApplicationContext();
        //只取前10条数据
        mParkingHistoryList.addAll(DataSupport.where("userId = ?", mContext.getLoginUserId()).order("id desc").limit(10).find(ParkingDetailInfo.class));
        // History is shown only when the user has saved rows; otherwise the empty result list is
        // shown instead.
        if (!ListUtils.isEmpty(mParkingHistoryList)) {
            setHistoryVisible(true);
        } else {
            setHistoryVisible(false);
        }
        // The icon depends on whether type is null. AMap results never get a type, so they show
        // the address icon. Backend parks get type from optString, which returns "" rather than
        // null, so they show the parking icon even when the field is missing.
        mCommonAdapter = new CommonAdapter<ParkingDetailInfo>(mContext, mParkingList,
                R.layout.item_search_history) {
            @Override
            public void convert(ViewHolder helper, int position, ParkingDetailInfo item) {
                if (item.getType() != null) {
                    helper.setImageResource(R.id.iv_search_icon, R.drawable.icon_search_park);
                } else {
                    helper.setImageResource(R.id.iv_search_icon, R.drawable.ic_address);
                }
                helper.setText(R.id.tv_parking_name, item.getName());
                helper.setText(R.id.tv_parking_address, StringUtils.isEmpty(item.getAddress()) ? "" : item.getAddress());
            }
        };
        mLvSearchResult.setAdapter(mCommonAdapter);

        // Same row rendering as the result adapter, over the history rows; their type was copied
        // from the tapped item when it was saved.
        mHistoryAdapter = new CommonAdapter<ParkingDetailInfo>(mContext, mParkingHistoryList,
                R.layout.item_search_history) {
            @Override
            public void convert(ViewHolder helper, int position, ParkingDetailInfo item) {
                if (item.getType() != null) {
                    helper.setImageResource(R.id.iv_search_icon, R.drawable.icon_search_park);
                } else {
                    helper.setImageResource(R.id.iv_search_icon, R.drawable.ic_address);
                }
                helper.setText(R.id.tv_parking_name, item.getName());
                helper.setText(R.id.tv_parking_address, StringUtils.isEmpty(item.getAddress()) ? "" : item.getAddress());
            }
        };
        mLvSearchHistory.setAdapter(mHistoryAdapter);
    }

    /**
     * Builds the speech bottom sheet with an animated voice-line image and the close and stop
     * buttons, which are routed to onClick. It then configures the recogniser and, if the intent
     * asked for it, opens the sheet and starts listening at once.
     */
    private void initSpeechRecognitionView() {

        View view = View.inflate(this, R.layout.sheet_parking_speech_search, null);

        //语音识别条控件
        SimpleDraweeView imgVoiceLine = (SimpleDraweeView) view.findViewById(R.id.img_voice_line);

        //关闭按钮
        RelativeLayout rlSpeechCloseBtn = (RelativeLayout) view.findViewById(R.id.rl_speech_close_btn);

        //停止识别按钮
        RelativeLayout rlSpeechStopBtn = (RelativeLayout) view.findViewById(R.id.rl_speech_stop_btn);

        // Points Fresco at a drawable resource through a local-resource URI, so an animated
        // drawable can play inside the SimpleDraweeView.
        Uri uri = new Uri.Builder()
                .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                .path(String.valueOf(R.drawable.ic_speech_search_voice_line)).build();
        DraweeController draweeController =
                Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true) //自动播放动画
                        .build();

        imgVoiceLine.setController(draweeController);
        //设置语音识别控件
        rlSpeechCloseBtn.setOnClickListener(this);
        rlSpeechStopBtn.setOnClickListener(this);

        //设置语音识别条目
        mSpeechBottomSheetDialog = new BottomSheetDialog(this);
        // The dialog is built once and reused for every speech session started from the microphone
        // button.
        mSpeechBottomSheetDialog.setContentView(view);

        //初始化语音识别数据
        initSpeechRecognitionData();

        //判断用户是否需要立即进行语音识别 (initData, which sets isSpeechRecognition, runs after this)
        if (getIntent().getBooleanExtra("isSpeechRecognition", false)) {
            mSpeechBottomSheetDialog.show();
            startSpeechRecognition();//语音输入
        }
    }

    /***
     * 初始化语音识别的数据
     */
    private void initSpeechRecognitionData() {
        // mInitListener is a field initialiser, so it already exists when this runs during
        // initView.
        mSpeechRecognizer = SpeechRecognizer.createRecognizer(this, mInitListener);
        // 清空云端语法参数
        mSpeechRecognizer.setParameter("cloud_grammar", null);
        // 清空业务类型参数
        mSpeechRecognizer.setParameter("subject", null);
        // 设置返回结果格式
        mSpeechRecognizer.setParameter("result_type", "json");
        // 设置语言
        mSpeechRecognizer.setParameter("language", "zh_cn");
        // 设置语言区域
        mSpeechRecognizer.setParameter("accent", "mandarin");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mSpeechRecognizer.setParameter("vad_bos", "4000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mSpeechRecognizer.setParameter("vad_eos", "1000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mSpeechRecognizer.setParameter("asr_ptt", "0");
    }

    /***
     * 开始语音识别
     */
    private void startSpeechRecognition() {
        // Results and end-of-speech events come back through mRecogListener.
        mSpeechRecognizer.startListening(mRecogListener);
    }

    /***
     * 通过Handler发送语音识别消息
     * @param messageWhat
     */
    private void sendRecognizerResult(final int messageWhat) {

        // Posts a message with the given code to mHandler from a short-lived thread; the view work
        // itself happens in handleMessage.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = messageWhat;
                mHandler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * One handler for every clickable view registered with this activity; the base class sees the
     * click first.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_delete_all_history) {
            // Clears the stored table and the in-memory list together so the history list empties
            // at once.
            DataSupport.deleteAll(ParkingDetailInfo.class);
            mParkingHistoryList.clear();
            mHistoryAdapter.notifyDataSetChanged();
        } else if (id == R.id.iv_del_all) {
            // Clearing the text fires InputTextWatcher with an empty string, which brings the
            // history back and hides this button.
            mEtInput.setText("");
            mLayoutSearchNoResult.setVisibility(View.GONE);
        } else if (id == R.id.iv_speech_recognition) {
            // Each tap on the microphone reopens the same sheet and starts a new session;
            // onBeginOfSpeech resets the collected text.
            mSpeechBottomSheetDialog.show();
            startSpeechRecognition();//语音输入
        } else if (id == R.id.rl_speech_close_btn) {
            // Close and stop both end listening and hide the sheet, only in opposite order.
            mSpeechBottomSheetDialog.dismiss();
            mSpeechRecognizer.stopListening();
        } else if (id == R.id.rl_speech_stop_btn) {
            mSpeechRecognizer.stopListening();
            mSpeechBottomSheetDialog.dismiss();
        }
    }

    /**
     * 根据当前城市搜索相关关键字停车场
     *
     * @param currentpage
     * @param keyword
     * @param pagecapacity
     */
    private void citySearch(int currentpage, String keyword, int pagecapacity) {
        // Builds a fresh query for the first page of ten results in the city from
        // mContext.getLocationCity() and starts it asynchronously; the answer comes to
        // onPoiSearched. Exceptions are only printed, so a failed start leaves the lists
        // unchanged.
        try {
            currentPage = 0;
            // Replacing query here is what lets onPoiSearched ignore answers to earlier
            // keystrokes.
            query = new PoiSearch.Query(keyword, "", mContext.getLocationCity());
            query.setPageSize(10);
            query.setPageNum(currentPage);
            poiSearch = new PoiSearch(this, query);//初始化 PoiSearch 对象
            //设置 SearchListener 搜索结果回调接口
            poiSearch.setOnPoiSearchListener(this);
            //POI 搜索的异步接口
            poiSearch.searchPOIAsyn();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The backend parks now merged into mParkingList; it is kept so the next response can take
     * exactly these out before adding its own.
     */
    private ArrayList<ParkingDetailInfo> mGalsatixParkList = new ArrayList<ParkingDetailInfo>();

    /*** HTTP获取结果*/
    private void searchGalsatixParkList(String key) {
        // Posts the keyword with a top-account value from preferences (default "1"). On success
        // the parsed parks go to the top of mParkingList; on failure the list is shown as it
        // stands.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("parkName", key);
            jsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));


            // OkHttp calls these callbacks off the UI thread, so every list or view change below
            // goes through runOnUiThread.
            HttpUtils.sendHttpRequest(Constants.PARK_SEARCH_KEYVALUE, jsonObject.toString(), new CommonHttpCallback(this) {

                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    SearchParkingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showParkingListInfo();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    // A non-2xx response, a code other than "200", or JSON that fails to parse
                    // leaves the list and views untouched.
                    if(response.isSuccessful()){
                        String responseData = response.body().string();
                        Log.e("gaode_poi", "onResponse: " + responseData);
                        try{

                            JSONObject resJson = new JSONObject(responseData);
                            // optString gives "" for a missing code, so a reply with no code
                            // counts as a failure rather than throwing.
                            if(resJson.optString("code").equals("200")){
                                JSONArray dataArray = resJson.optJSONArray("data");
                                // Each response reads into its own list, off the UI thread.
                                final ArrayList<ParkingDetailInfo> parks = new ArrayList<ParkingDetailInfo>();
                                // A null or empty data array still goes on to the UI step, with an
                                // empty list, so earlier backend parks are removed.
                                if(dataArray != null && dataArray.length() > 0){
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject detailJson = dataArray.getJSONObject(i);

                                        ParkingDetailInfo info = new ParkingDetailInfo();
                                        info.setName(detailJson.optString("parkName"));
                                        info.setAddress(detailJson.optString("parkAddr"));
                                        info.setLongtitude(detailJson.optDouble("longitude"));
                                        info.setLatitude(detailJson.optDouble("latitude"));
                                        // optDouble yields NaN for a missing coordinate and
                                        // optString yields "" for a missing name, address or type.
                                        info.setType(detailJson.optString("parkType"));
                                        parks.add(info);
                                    }

                                }

                                SearchParkingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The server parks an earlier answer put in the list give way to these.
                                        mParkingList.removeAll(mGalsatixParkList);
                                        // For example, if the list holds AMap rows X and Y and the
                                        // reply has parks P and Q, the list becomes P, Q, X, Y.
                                        mGalsatixParkList = parks;
                                        if(mGalsatixParkList.size() > 0){
                                            mParkingList.addAll(0,mGalsatixParkList);
                                        }
                                        // Runs whether or not parks were added, so the no-result
                                        // layout matches the final list.
                                        showParkingListInfo();
                                    }
                                });
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***
     * 显示停车场列表的数据
     */
    private void showParkingListInfo(){
        // Shows the no-result layout when the merged list is empty and refreshes the result
        // adapter in both cases.
        if (ListUtils.isEmpty(mParkingList)) {
            mLayoutSearchNoResult.setVisibility(View.VISIBLE);
        } else {
            mLayoutSearchNoResult.setVisibility(View.GONE);
        }
        mCommonAdapter.notifyDataSetChanged();
    }

    /**
     * Both lists use this method; the parent view id tells which list's data the position refers
     * to.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A new entity is filled rather than saving the listed object, so save() always inserts a
        // fresh row.
        ParkingDetailInfo parkingDetailInfo = new ParkingDetailInfo();
        if (parent.getId() == R.id.lv_search_result) {
            if (!ListUtils.isEmpty(mParkingList)) {
                parkingDetailInfo.setAddress(mParkingList.get(position).getAddress());
                parkingDetailInfo.setName(mParkingList.get(position).getName());
                parkingDetailInfo.setLongtitude(mParkingList.get(position).getLongtitude());
                parkingDetailInfo.setLatitude(mParkingList.get(position).getLatitude());
                parkingDetailInfo.setSearchmark(mParkingList.get(position).getSearchmark());
                parkingDetailInfo.setType(mParkingList.get(position).getType());
                parkingDetailInfo.setUserId(mContext.getLoginUserId());
                // Deletes any stored rows with the same name before saving, so a place appears
                // once and, having the newest id, comes first under the "id desc" order. For
                // example, tapping "A" when history is A, B leaves B plus a new A row that is
                // listed first next time.
                for (ParkingDetailInfo historyInfo : mParkingHistoryList) {
                    if (StringUtils.isEquals(historyInfo.getName(), parkingDetailInfo.getName())) {
                        DataSupport.deleteAll(ParkingDetailInfo.class, "name = ?", parkingDetailInfo.getName());
                    }
                }
                // The row carries the logged-in user's id, which is what initData filters on.
                parkingDetailInfo.save();
                // The item from the list is passed on, not the new entity; both carry the same
                // name, address, coordinates and type.
                doBack(mParkingList.get(position));
            }
        } else if (parent.getId() == R.id.lv_search_history) {
            if (!ListUtils.isEmpty(mParkingHistoryList)) {
                parkingDetailInfo.setAddress(mParkingHistoryList.get(position).getAddress());
                parkingDetailInfo.setName(mParkingHistoryList.get(position).getName());
                parkingDetailInfo.setLongtitude(mParkingHistoryList.get(position).getLongtitude());
                parkingDetailInfo.setLatitude(mParkingHistoryList.get(position).getLatitude());
                parkingDetailInfo.setSearchmark(mParkingHistoryList.get(position).getSearchmark());
                parkingDetailInfo.setType(mParkingHistoryList.get(position).getType());
                parkingDetailInfo.setUserId(mContext.getLoginUserId());
                for (ParkingDetailInfo historyInfo : mParkingHistoryList) {
                    if (StringUtils.isEquals(historyInfo.getName(), parkingDetailInfo.getName())) {
                        DataSupport.deleteAll(ParkingDetailInfo.class, "name = ?", parkingDetailInfo.getName());
                    }
                }
                parkingDetailInfo.save();
                doBack(mParkingHistoryList.get(position));
            }
        }
    }

    /**
     * 返回数据到首页
     *
     * @param parkingDetailInfo
     */
    protected void doBack(ParkingDetailInfo parkingDetailInfo) {
        // Stores the chosen name globally, returns the place to the caller and finishes the
        // activity.
        double lng = parkingDetailInfo.getLongtitude();
        double lat = parkingDetailInfo.getLatitude();
        String name = parkingDetailInfo.getName();
        String address = parkingDetailInfo.getAddress();
        //点击选中的地址设置给全局变量
        mContext.setSerachLocationAddress(name);
        // With action "js" the place is posted on EventBus as a LocationInfo with type 14.
        if (StringUtils.isEquals(action, "js")) {
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.setType(14);
            LocationInfo.Data data = locationInfo.new Data();
            data.setLatitude(lat);
            data.setLongitude(lng);
            data.setAddress(address);
            data.setName(name);
            locationInfo.setData(data);
            EventBus.getDefault().post(locationInfo);
        } else {
            // Otherwise the place goes back through setResult; the extra key "longtitude" must
            // match what the receiving screen reads.
            Intent intent = new Intent(this, HomepageFragmentOldActivity.class);
            intent.putExtra("latitude", lat);
            intent.putExtra("longtitude", lng);
            intent.putExtra("name", name);
            intent.putExtra("address", address);
            intent.putExtra("parktype", parkingDetailInfo.getType());
            setResult(RESULT_OK, intent);
        }
        // Finishing after either branch ends the search screen.
        this.finish();
    }

    /**
     * POI 搜索回调方法
     *
     * @param poiResult 搜索结果
     * @param rCode     错误码
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {

        // The list is cleared on every callback, even a failed or stale one, before this answer's
        // rows are added.
        if (mParkingList != null) {
            mParkingList.clear();
        }
        // Rows are added only when the code is 1000 and the answer belongs to the latest query;
        // otherwise the list stays empty until the backend results arrive.
        if (rCode == 1000 && poiResult != null && poiResult.getQuery() != null) {//搜索POI的结果
            // The history list is hidden only for a current answer; a stale answer leaves the
            // visible list unchanged.
            if (poiResult.getQuery().equals(query)) {//是否是同一条
                setHistoryVisible(false);
                Log.e("gaode_poi", "onPoiSearched: " + poiResult.getPois().size());
                List<PoiItem> poiItems = poiResult.getPois();
                for (int i = 0; i < poiItems.size(); i++) {//保存
                    try {
                        ParkingDetailInfo parkingDetailInfo = new ParkingDetailInfo();
                        // Each row is wrapped in its own try, so one bad POI (for example one with
                        // no coordinate point) is skipped and the rest are kept.
                        parkingDetailInfo.setName(ObjectUtils.nullStrToEmpty(poiItems.get(i).getTitle()));
                        // The address is the district name followed by the snippet, with nulls
                        // turned into empty strings.
                        parkingDetailInfo.setAddress(ObjectUtils.nullStrToEmpty(poiItems.get(i).getAdName()) + ObjectUtils.nullStrToEmpty(poiItems.get(i).getSnippet()));
                        parkingDetailInfo.setLatitude(ObjectUtils.nullDoubleToDefault(poiItems.get(i).getLatLonPoint().getLatitude()));
                        parkingDetailInfo.setLongtitude(ObjectUtils.nullDoubleToDefault(poiItems.get(i).getLatLonPoint().getLongitude()));
                        // The search mark is the sum of latitude and longitude as a string; for
                        // example, 30.0 and 120.0 give "150.0".
                        parkingDetailInfo.setSearchmark("" + (ObjectUtils.nullDoubleToDefault(poiItems.get(i).getLatLonPoint().getLatitude()) + ObjectUtils.nullDoubleToDefault(poiItems.get(i).getLatLonPoint().getLongitude())));
                        mParkingList.add(parkingDetailInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The backend search uses the field's current text, which may be newer than this query's
        // keyword, and it runs after every callback, even a stale or failed one.
        searchGalsatixParkList(mEtInput.getText().toString());
    }

    /**
     * POI 信息查询回调方法
     *
     * @param poiItem
     * @param i
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * Input tips are not used.
     */
    @Override
    public void onGetInputtips(List<Tip> list, int i) {

    }

    /**
     * 历史头是否可见
     *
     * @param show
     */
    private void setHistoryVisible(boolean show) {
        // Keeps the two lists mutually exclusive: history with its delete button, or results
        // without it.
        if (show) {
            mLvSearchHistory.setVisibility(View.VISIBLE);
            mLvSearchResult.setVisibility(View.GONE);
            mBtnDeleteHistory.setVisibility(View.VISIBLE);
        } else {
            mLvSearchHistory.setVisibility(View.GONE);
            mLvSearchResult.setVisibility(View.VISIBLE);
            mBtnDeleteHistory.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Stops any running session before releasing the recogniser; the null check covers the case
     * where the recogniser was never created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.stopListening();
            mSpeechRecognizer.destroy();
        }
    }

    /**
     * Every edit to the search field goes through afterTextChanged, so speech results and
     * programmatic clears act like typing.
     */
    class InputTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String searchData = s.toString();
            // A non-empty field starts a new search for each change, so typing "ab" sends one
            // query for "a" and another for "ab"; the query field keeps only the second.
            if (searchData.length() > 0) {
                citySearch(0, searchData, 10);
                setHistoryVisible(false);
                mIvDeleteAll.setVisibility(View.VISIBLE);
            } else {
                // An empty field brings back the history view and hides the clear button; it does
                // not clear mParkingList.
                setHistoryVisible(true);
                mIvDeleteAll.setVisibility(View.GONE);
            }
        }
    }

    //语音识别的监听器
    private InitListener mInitListener = new InitListener() {

        // Reports a failed recogniser start with its error code in a short toast; success shows
        // nothing.
        @Override
        public void onInit(int code) {
            if (code != ErrorCode.SUCCESS) {
                T.showShort(mContext, "初始化失败,错误码：" + code);
            }
        }
    };
    //语音识别结果监听器
    private RecognizerListener mRecogListener = new RecognizerListener() {

        // Called while listening; it only logs.
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            L.d("RecognizerListener", "监听语音变化");
        }

        @Override
        public void onBeginOfSpeech() {
            L.d("RecognizerListener", "听音开始");
            // Resetting here stops text from an earlier session being added to the new one.
            speechRecognitionResult = "";//每次开始语音识别的时候，识别结果为空
        }

        @Override
        public void onEndOfSpeech() {
            L.d("RecognizerListener", "听音结束");
            // Posts message 1, which stops listening and closes the sheet on the UI thread.
            sendRecognizerResult(1);
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            try {
                // Walks each entry of the "ws" array and appends the "w" text of every candidate
                // in its "cw" array; for example, ws entries with cw words "park" and "ing" give
                // "parking". Each call then posts message 0 so the text so far appears in the
                // field.
                JSONObject resultJson = new JSONObject(results.getResultString());
                JSONArray wsJsonArray = new JSONArray(resultJson.getString("ws"));
                for (int i = 0; i < wsJsonArray.length(); i++) {
                    JSONObject wsJsonObject = wsJsonArray.getJSONObject(i);
                    JSONArray cwJsonArray = new JSONArray(wsJsonObject.getString("cw"));
                    for (int j = 0; j < cwJsonArray.length(); j++) {
                        JSONObject cw = cwJsonArray.getJSONObject(j);
                        String w = cw.getString("w");
                        speechRecognitionResult += w;//拼接识别结果
                    }
                }
                //发送语音识别结果
                sendRecognizerResult(0);
                // Any JSONException skips this result and its message, keeping whatever text was
                // collected before it.
                L.d("RecognizerListener", "语音识别结束，识别结果为：" + speechRecognitionResult);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Errors are only logged here.
        @Override
        public void onError(SpeechError error) {
            L.d("RecognizerListener", "错误码" + error);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };
}
