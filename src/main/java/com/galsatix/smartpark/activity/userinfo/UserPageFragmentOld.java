/*
 * Runs the user center page: it shows the balance, coupon count, points, phone, nickname, avatar
 * and unread message badge, and it turns each row tap into a web page opened in WebViewActivity.
 * On resume, or when the pager makes it visible, a logged-in user triggers two server queries; a
 * guest gets the page reset to its placeholder state by clearUserInfo. Network replies arrive on
 * OkHttp threads, so each callback checks getActivity() and posts view changes through
 * runOnUiThread. Either callback lazily creates the shared mUserPageInfo, and user-center results
 * are also copied into GlobalApplication so clearUserInfo can show cached values later.
 */
package com.galsatix.smartpark.activity.userinfo;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galsatix.jsjklibrary.activity.BaseJSJKFragment;
import com.galsatix.jsjklibrary.utils.JSUtils;
import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.UserPageInfo;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.util.ConfigurationFileUtils;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.util.T;
import com.galsatix.smartpark.view.CircleImageView;
import com.galsatix.smartpark.view.SharePopupWindow;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPageFragmentOld extends BaseJSJKFragment {

	/**
	 * 用户余额
	 */
	private TextView mTvBalance;
	/**
	 * 用户优惠券数量
	 */
	private TextView mTvCouponCount;
	/**
	 * 用户省心币数量
	 */
	private TextView mTvIntegralCount;

	/**
	 * Unread message badge. It is hidden when the count is empty or "0", shows "99+" above 99, and
	 * picks one of three dot drawables by digit width.
	 */
	private TextView mTvUnreadMsgCount;
	/**
	 * 个人中心页面的部分请求数据
	 */
	private UserPageInfo mUserPageInfo;
	/**
	 * 应用全局的上下文
	 */
	private GlobalApplication mContext;

	/**
	 * 用户登录状态显示按钮
	 */
	private ImageView mImgUserLoginState;

	/**
	 * 用户手机号码
	 */
	private TextView mTvUserTel;

	/**
	 * 用户银行卡管理
	 */
	private RelativeLayout mRlBankCard;

	/**
	 * 用户充电记录
	 */
	private RelativeLayout mRlChargeRecord;
	/**
	 * 用户租车记录
	 */
	private RelativeLayout mRlRentCar;

	/**
	 * 用户头像
	 */
	private ImageView mImgHeadPhoto;
	/**
	 * 显示请登录提示用户登录的按钮
	 */
	private RelativeLayout mRlUserNoLogin;
	/**
	 * 请登录提示用户登录
	 */
	private TextView mTvNoLoginPrompty;
	/**
	 * 引导用户设置昵称的标签
	 */
	private TextView mTvPleaseSetName;
	/**
	 * 用户昵称
	 */
	private TextView mTvNickName;

	/**
	 * New-reply dot for manual service. Only queryServiceReplyInfo changes it, and only when the
	 * server reports isNewReplyCn equal to "1".
	 */
	private RelativeLayout mRlServiceReplyDot;

	/**
	 * 电子发票
	 */
	private RelativeLayout mRlEleInvoice;
	/**
	 * 分享
	 */
	private SharePopupWindow mSharePopWindow;


	/**
	 * Inflates the page, keeps the views that later code changes, and routes every tappable row to
	 * this fragment's onClick.
	 */
	@Override
	protected void initView(Bundle savedInstanceState) {
		setCustomView(R.layout.activity_user_homepage);

		mTvBalance = (TextView) findContentViewById(R.id.tv_balance);
		mTvCouponCount = (TextView) findContentViewById(R.id.tv_coupon_count);
		mTvIntegralCount = (TextView) findContentViewById(R.id.tv_integral_count);
		mTvPleaseSetName = (TextView) findContentViewById(R.id.tv_please_set_name);
		mTvNickName = (TextView) findContentViewById(R.id.tv_user_name);
		mTvUnreadMsgCount = (TextView) findContentViewById(R.id.tv_unread_msg_count);
		mTvUserTel = (TextView) findContentViewById(R.id.tv_user_tel);
		// The avatar view is the one with the login-state id, cast to CircleImageView;
		// updateUserCenterInfo and clearUserInfo load images into it through Glide.
		mImgHeadPhoto = (CircleImageView) findContentViewById(R.id.imgview_user_login_state);
		mRlUserNoLogin = (RelativeLayout) findContentViewById(R.id.rl_user_is_no_login);
		mRlBankCard = (RelativeLayout) findContentViewById(R.id.rlayout_bank_card);
		mRlChargeRecord = (RelativeLayout) findContentViewById(R.id.rlayout_charge_record);
		mRlRentCar = (RelativeLayout) findContentViewById(R.id.rlayout_my_rent_car);
		mRlEleInvoice = (RelativeLayout) findContentViewById(R.id.rlayout_ele_invoice);
		mRlServiceReplyDot = (RelativeLayout) findContentViewById(R.id.rl_service_reply_dot);
		// Rows the feature switches can hide are kept in fields so initSwitchView can change their
		// visibility; the rest only need a click listener.
		mRlUserNoLogin.setOnClickListener(this);
		findContentViewById(R.id.rl_complete_info).setOnClickListener(this);
		findContentViewById(R.id.rlayout_user_setting).setOnClickListener(this);
		findContentViewById(R.id.rlayout_balance).setOnClickListener(this);
		findContentViewById(R.id.rlayout_coupon).setOnClickListener(this);
		findContentViewById(R.id.rlayout_integral).setOnClickListener(this);
		findContentViewById(R.id.img_user_msg).setOnClickListener(this);
		findContentViewById(R.id.rlayout_my_bill).setOnClickListener(this);
		findContentViewById(R.id.rlayout_pay_inback).setOnClickListener(this);
		mRlBankCard.setOnClickListener(this);
		findContentViewById(R.id.rlayout_parking_record).setOnClickListener(this);
		mRlChargeRecord.setOnClickListener(this);
		findContentViewById(R.id.rlayout_my_cars).setOnClickListener(this);
		findContentViewById(R.id.rlayout_my_month_card).setOnClickListener(this);
		mRlRentCar.setOnClickListener(this);
		findContentViewById(R.id.rlayout_my_collection).setOnClickListener(this);
		mRlEleInvoice.setOnClickListener(this);
		findContentViewById(R.id.rlayout_order_complaint_list).setOnClickListener(this);
		findContentViewById(R.id.rlayout_suggest).setOnClickListener(this);
		findContentViewById(R.id.rlayout_reservation_record).setOnClickListener(this);
		findContentViewById(R.id.rlayout_app_invited).setOnClickListener(this);
	}

	/**
	 * mContext is first assigned here, and onResume and the network methods depend on it;
	 * setUserVisibleHint checks it for null because it may run earlier.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		mContext = (GlobalApplication) getActivity().getApplicationContext();
		initSwitchView();
	}

	/**
	 * Shows or hides four optional rows according to switch keys read through
	 * ConfigurationFileUtils. It needs the row fields from initView to be assigned already, and it
	 * runs once, so a switch change shows up only after the view is built again.
	 */
	private void initSwitchView() {
		//银行卡管理
		if (ConfigurationFileUtils.judgeSwitchStatus(mContext, "10011")){
			mRlBankCard.setVisibility(View.VISIBLE);
		} else {
			mRlBankCard.setVisibility(View.GONE);
		}
		//充电记录
		if (ConfigurationFileUtils.judgeSwitchStatus(mContext, "10009")){
			mRlChargeRecord.setVisibility(View.VISIBLE);
		} else {
			mRlChargeRecord.setVisibility(View.GONE);
		}
		//租车记录
		if (ConfigurationFileUtils.judgeSwitchStatus(mContext, "10013")){
			mRlRentCar.setVisibility(View.VISIBLE);
		} else {
			mRlRentCar.setVisibility(View.GONE);
		}
		//电子发票
		if (ConfigurationFileUtils.judgeSwitchStatus(mContext, "10012")){
			mRlEleInvoice.setVisibility(View.VISIBLE);
		} else {
			mRlEleInvoice.setVisibility(View.GONE);
		}
	}

	/**
	 * Refreshes the page each time it resumes. The login row is hidden here only for a logged-in
	 * user; for a guest, clearUserInfo makes it visible again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d("TAG","UserPageFragmentOld onResume is run");
		if (mContext.isLogin()) {
			mRlUserNoLogin.setVisibility(View.GONE);
			queryUserCenterInfo();
			queryMessageNotRead();
		} else {
			clearUserInfo();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only the transition to visible triggers a refresh; becoming hidden does nothing. The pager
		// can call this before initData has run; onResume refreshes the page then.
		if (isVisibleToUser && mContext != null) {
			Log.d("TAG","login-->"+mContext.isLogin());
			if (mContext.isLogin()) {
				queryUserCenterInfo();
				queryMessageNotRead();
				mRlUserNoLogin.setVisibility(View.GONE);
			} else {
				clearUserInfo();
			}
		}
	}


	/**
	 * 点击事件的监听
	 *
	 * @param view
	 */
	@Override
	public void onClick(View view) {
		// The base class handles the click first; after that, the view id chooses a target URL and
		// whether a login is needed.
		super.onClick(view);
		try {
			// An empty URL at the end means nothing is launched, which is how the share row and
			// any unmatched id end up.
			String webviewUrl = "";
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("clientId", mContext.getClientId());
			// Extra parameters passed to the web page as a JSON string; only the settings row
			// fills it, with the app version, and every other row sends "{}".
			JSONObject requestParamObject = new JSONObject();
			boolean isNeedLogin = false;
			boolean isHasNativeTitle = true;

			int viewId = view.getId();
			if (viewId == R.id.rlayout_pay_inback) { //未付款出场
				webviewUrl = Constants.USER_NO_FEEL_PAY;
			} else if (viewId == R.id.rl_user_is_no_login) { //立即登录
				webviewUrl = Constants.MY_HOMEPAGE_LOGIN;
			} else if (viewId == R.id.rlayout_user_setting) { //用户设置
				requestParamObject.put("appVersion", Constants.APP_VERSION_NAME);

				webviewUrl = Constants.USER_ACCOUNT_SET;
			} else if (viewId == R.id.rlayout_balance) { //充值
				isNeedLogin = true;
				webviewUrl = Constants.USER_MY_RECHARGE;
			} else if (viewId == R.id.rlayout_coupon) { //优惠券
				isNeedLogin = true;
				webviewUrl = Constants.USER_USER_COUPON;
			} else if (viewId == R.id.rlayout_integral) { //省心币
				isNeedLogin = true;
				webviewUrl = Constants.USER_USER_INTEGRAL;
			} else if (viewId == R.id.rlayout_my_bill) { //发票管理
				isNeedLogin = true;
				webviewUrl = Constants.USER_USER_BILL;
			} else if (viewId == R.id.rlayout_bank_card) { //银行卡管理
				isNeedLogin = true;
				webviewUrl = Constants.USER_BANK_CARD;
			} else if (viewId == R.id.rlayout_parking_record) { //停车记录
				isNeedLogin = true;
				webviewUrl = Constants.USER_PARK_RECORD;
			} else if (viewId == R.id.rlayout_charge_record) { //充电记录
				isNeedLogin = true;
				webviewUrl = Constants.USER_CHARGE_RECORD;
			} else if (viewId == R.id.rlayout_my_cars) { //我的车辆
				isNeedLogin = true;
				webviewUrl = Constants.USER_MY_CAR;
			} else if (viewId == R.id.rlayout_reservation_record) { //预约记录
				isNeedLogin = true;
				webviewUrl = Constants.USER_RESERVATION_RECORD;
			} else if (viewId == R.id.rlayout_my_month_card) { //我的月卡
				Log.d("JS_PARKING_APP", "month is touch");
				isNeedLogin = true;
				webviewUrl = Constants.USER_MONTH_CARD;
			} else if (viewId == R.id.rlayout_my_rent_car) { //我的租车
				isNeedLogin = true;
				webviewUrl = Constants.USER_RENT_CAR;
			} else if (viewId == R.id.rlayout_my_collection) { //收藏夹
				isNeedLogin = true;
				webviewUrl = Constants.USER_MY_COLLECTION;
			} else if (viewId == R.id.rlayout_ele_invoice) { //电子发票
				isNeedLogin = true;
				webviewUrl = Constants.MY_ELE_INVOICE;
			} else if (viewId == R.id.rlayout_order_complaint_list) { //订单投诉
				isNeedLogin = true;
				webviewUrl = Constants.USER_ORDER_COMPLAINT_LIST;
			} else if (viewId == R.id.rlayout_suggest) { //我的反馈
				isNeedLogin = true;
				webviewUrl = Constants.USER_MY_FEEDBACK;
			} else if (viewId == R.id.img_user_msg) { //消息中心
				isNeedLogin = true;
				webviewUrl = Constants.USER_MSG_URL;
			} else if (viewId == R.id.rl_complete_info) { //完善信息
				webviewUrl = Constants.MY_SET_PERSONALINFORMATION;
			} else if (viewId == R.id.rlayout_app_invited) { //邀请有礼
				// The share row toggles the popup: a tap while it is showing dismisses it, and any
				// other tap builds a new SharePopupWindow with this title, description and share
				// link, dims the background and shows it over the content view.
				JSONObject shareData = new JSONObject();
				shareData.put("desc", "下载示例泊车，带你开启智慧城市之旅");
				shareData.put("title", "我正在使用“示例泊车”，你也来试试吧！");
				String href = Constants.SHARE_URL;
				shareData.put("href", href);
				if (mSharePopWindow != null && mSharePopWindow.isShowing()) {
					mSharePopWindow.dismiss();
				} else {
					mSharePopWindow = new SharePopupWindow(getActivity(), mContext, shareData.toString(), false);
					mSharePopWindow.setBackgroundDrawable(new ColorDrawable(0x99000000));
					mSharePopWindow.setClippingEnabled(false);
					mSharePopWindow.show(mContentView);
					mSharePopWindow.setOnPopupWindowShareListener(new SharePopupWindow.OnPopupWindowShareListener() {
						@Override
						public void onPopupWindowShare() {
						}
					});
				}
			}
			// A guest who taps a row that needs login is sent to the login page instead of the
			// target. That intent carries no parameter or title-bar extras, unlike the normal
			// branch below.
			if (isNeedLogin && !mContext.isLogin()) {
				//isNeedLogin = true，这表示这个请求需要用户登陆，而且当前用户没有登陆跳转到登陆界面
				Intent webViewIntent = new Intent();
				webViewIntent.setClass(getActivity(), WebViewActivity.class);
				webViewIntent.putExtra("WEBVIEW_URL_INTENT", Constants.MY_HOMEPAGE_LOGIN);
				webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
				webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(webViewIntent);
			} else if (!StringUtils.isEmpty(webviewUrl)) {
				Intent webViewIntent = new Intent();
				webViewIntent.setClass(getActivity(), WebViewActivity.class);
				webViewIntent.putExtra("WEBVIEW_URL_INTENT", webviewUrl);
				webViewIntent.putExtra("WEBVIEW_PARAM_INTENT", requestParamObject.toString());
				webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
				webViewIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", isHasNativeTitle);
				// FLAG_ACTIVITY_NEW_TASK is set on both launches, so the web page starts as a new
				// task rather than on top of the current one.
				webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(webViewIntent);
			}
		} catch (Exception e) {
			// A JSON error while the request data is built only logs, so the tap silently does
			// nothing.
			e.printStackTrace();
		}
	}


	/**
	 * 获取消息未读数量
	 */
	private void queryMessageNotRead() {
		JSONObject queryJson = new JSONObject();
		try {
			queryJson.put("token", mContext.getToken());
			// The top account comes from app preferences and falls back to "1" when it is not
			// stored.
			queryJson.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));
			HttpUtils.sendHttpRequest(Constants.QUERY_MESSAGE_NOTREAD, queryJson.toString(), new CommonHttpCallback(getActivity()) {
				@Override
				public void onFailure(Call call, IOException e) {
					// Only the base callback runs on failure; the badge keeps whatever it showed
					// before.
					super.onFailure(call, e);
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					super.onResponse(call, response);
					// The page may have been left while the request ran.
					if (response.isSuccessful() && getActivity() != null) {
						// The body is read on the OkHttp thread; OkHttp lets it be read once, so
						// it is kept in a string.
						String responseData = response.body().string();
						try {
							JSONObject dataJson = new JSONObject(responseData);
							Log.e("message", "onResponse: " + responseData);
							// Only code "200" updates the badge; any other code is ignored without
							// a message.
							if (dataJson.optString("code").equals("200")) {
								String count = dataJson.optString("data");
								//更新界面
								if (mUserPageInfo == null) {
									mUserPageInfo = new UserPageInfo();
								}
								mUserPageInfo.setMsgUnReadCount(count);
								// This callback is not on the main thread; updateUnReadView posts
								// the view change itself.
								updateUnReadView();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 查询个人中心相关的信息
	 */
	private void queryUserCenterInfo() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("token", mContext.getToken());
			jsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("SESSIONNO", mContext.getToken());
			//发送http请求
			HttpUtils.sendHttpRequest(hashMap, Constants.QUERY_MY_PAGE_USER_INFO_URL, jsonObject.toString()
					, new CommonHttpCallback(getActivity()) {
						@Override
						public void onFailure(Call call, final IOException e) {
							// On a network failure the page falls back to clearUserInfo, which for
							// a user still logged in shows the values cached from an earlier load.
							Log.e("JS_PARKING_APP", "onFailure: " + e.getMessage());
							if (getActivity() == null) {
								return;
							}
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									clearUserInfo();
								}
							});
						}

						@Override
						public void onResponse(Call call, Response response) throws IOException {
							super.onResponse(call, response);
							// The page may have been left while the request ran.
							if (getActivity() == null) {
								return;
							}
							// A non-2xx status resets the page first and then throws, so OkHttp
							// gets the IOException after the UI reset has been posted.
							if (!response.isSuccessful()) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										clearUserInfo();
									}
								});
								throw new IOException("Unexpected code " + response);
							}

							// An empty body is ignored, and the page keeps whatever it showed
							// before.
							final String responseData = response.body().string();
							if (!StringUtils.isEmpty(responseData)) {
								Log.d("JS_PARKING_APP", "url -- > queryUserCenterInfo() data : " + responseData);
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											JSONObject responseObject = new JSONObject(responseData);
											String code = responseObject.optString("code");
											if ("200".equals(code)) {
												String responseDataStr = responseObject.optString("data");
												if (mUserPageInfo == null) {
													mUserPageInfo = new UserPageInfo();
												}
												JSONObject responseDataObject = new JSONObject(responseDataStr);
												mUserPageInfo.setCouponCount(responseDataObject.optString("couponCount"));
												mUserPageInfo.setIntegralCount(responseDataObject.optString("accumPoints"));
												mUserPageInfo.setHeadPhoto(responseDataObject.optString("portrait"));
												// Only the exact value "Y" marks the user as
												// verified; a missing, empty or other value stores
												// false.
												String cerVerify = responseDataObject.optString("cerVerify");
												if (!StringUtils.isEmpty(cerVerify)) {
													mUserPageInfo.setIsCerVerify(cerVerify.equals("Y") ? true : false);
												} else {
													mUserPageInfo.setIsCerVerify(false);
												}
												// The balance arrives as an integer number of cents
												// and is stored as yuan text: "1234" becomes 12.34
												// and "500" becomes "5.0". When it is missing, the
												// earlier value in the reused mUserPageInfo stays.
												String balance = responseDataObject.optString("balance");
												if (!StringUtils.isEmpty(balance)) {
													mUserPageInfo.setUserBalance(Integer.valueOf(balance) / 100.0 + "");
												}
												mUserPageInfo.setUserPhone(responseDataObject.optString("mobile"));
												mUserPageInfo.setNickName(responseDataObject.optString("userName"));
												//更新全局的数据
												mContext.setUserTel(mUserPageInfo.getUserPhone());
												mContext.setUserBalance(mUserPageInfo.getUserBalance());
												mContext.setUserCoupon(mUserPageInfo.getCouponCount());
												mContext.setUserIntegral(mUserPageInfo.getIntegralCount());
												// The unread count copied here is whatever
												// queryMessageNotRead has stored so far; if its
												// reply has not come yet, this is the previous value
												// or null.
												mContext.setUserUnReadMsgCount(mUserPageInfo.getMsgUnReadCount());
												mContext.setUserNickName(mUserPageInfo.getNickName());

												//更新界面化
												updateUserCenterInfo();
											} else if ("MB100008".equals(code)) {
												clearUserInfo();
											} else {
												String errmsg = responseObject.optString("msg");
												T.showShort(mContext, errmsg);
											}
										} catch (Exception e) {
											e.printStackTrace();
											clearUserInfo();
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
	 * 人工服务是否有消息未回复
	 */
	private void queryServiceReplyInfo() {

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("clientId", mContext.getClientId());
			jsonObject.put("appVersion", Constants.APP_VERSION_NAME);
			jsonObject.put("deviceType", "1");
			jsonObject.put("token", mContext.getToken());
			jsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("SESSIONNO", mContext.getToken());
			//发送http请求
			HttpUtils.sendHttpRequest(hashMap, Constants.QUERY_MY_PAGE_SERVICE_REPLY_URL, jsonObject.toString(), new CommonHttpCallback(getActivity()) {
				@Override
				public void onFailure(Call call, final IOException e) {
					if (getActivity() == null) {
						return;
					}
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {

						}
					});
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					super.onResponse(call, response);
					if (getActivity() == null) {
						return;
					}
					if (!response.isSuccessful()) {
						// A non-2xx status is passed back to OkHttp as an IOException; the dot is
						// not changed.
						throw new IOException("Unexpected code " + response);
					}

					final String responseData = response.body().string();
					if (!StringUtils.isEmpty(responseData)) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								//更新界面的信息
								try {
									JSONObject responseObject = new JSONObject(responseData);
									// getString throws when code, data or isNewReplyCn is missing;
									// the catch below logs it and the dot keeps its state.
									String code = responseObject.getString("code");
									if ("200".equals(code)) {
										String responseDataStr = responseObject.getString("data");
										JSONObject responseDataObject = new JSONObject(responseDataStr);
										String isNewReplyCn = responseDataObject.getString("isNewReplyCn");
										if (!StringUtils.isEmpty(isNewReplyCn) && StringUtils.isEquals("1", isNewReplyCn)) {
											//显示新消息标签
											mRlServiceReplyDot.setVisibility(View.VISIBLE);
										} else {
											//隐藏新消息标签
											mRlServiceReplyDot.setVisibility(View.GONE);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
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
	 * 更新未读消息的界面
	 */
	private void updateUnReadView() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mUserPageInfo != null && !StringUtils.isEmpty(mUserPageInfo.getMsgUnReadCount()) && !mUserPageInfo.getMsgUnReadCount().equals("0")) {
					mTvUnreadMsgCount.setVisibility(View.VISIBLE);
					// Badge width follows the count: "150" shows "99+" with the widest dot, "23"
					// shows "23" with the middle dot, and "5" shows "5" with the smallest dot.
					if (Integer.valueOf(mUserPageInfo.getMsgUnReadCount()) > 99) {
						mTvUnreadMsgCount.setText("99+");
						mTvUnreadMsgCount.setBackgroundResource(R.drawable.ic_unread_msg_dot_3);
					} else if (Integer.valueOf(mUserPageInfo.getMsgUnReadCount()) > 9) {
						mTvUnreadMsgCount.setText(mUserPageInfo.getMsgUnReadCount());
						mTvUnreadMsgCount.setBackgroundResource(R.drawable.ic_unread_msg_dot_2);
					} else {
						mTvUnreadMsgCount.setText(mUserPageInfo.getMsgUnReadCount());
						mTvUnreadMsgCount.setBackgroundResource(R.drawable.ic_unread_msg_dot_1);
					}
				} else {
					mTvUnreadMsgCount.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 更新个人中心相关的信息,更新后前端显示的相关的信息
	 */
	private void updateUserCenterInfo() {
		if (!StringUtils.isEmpty(mUserPageInfo.getUserBalance())) {
			// The stored yuan text is parsed again as a double, so "12.34" shows as "¥12.34" and
			// "5.0" shows as "¥5.0".
			double userBalance = Double.valueOf(mUserPageInfo.getUserBalance());
			mTvBalance.setText("¥" + userBalance);
		}
		if (!StringUtils.isEmpty(mUserPageInfo.getCouponCount())) {
			mTvCouponCount.setText(mUserPageInfo.getCouponCount());
		}
		if (!StringUtils.isEmpty(mUserPageInfo.getIntegralCount())) {
			mTvIntegralCount.setText(mUserPageInfo.getIntegralCount());
		}
		if (!StringUtils.isEmpty(mUserPageInfo.getUserPhone())) {
			mTvUserTel.setVisibility(View.VISIBLE);
			mTvUserTel.setText(JSUtils.getDisplayPhoneNo(mUserPageInfo.getUserPhone()));
		}
		// Same badge rules as updateUnReadView, applied here because this reply may carry the
		// count stored by the unread query.
		if (!StringUtils.isEmpty(mUserPageInfo.getMsgUnReadCount()) && !mUserPageInfo.getMsgUnReadCount().equals("0")) {
			mTvUnreadMsgCount.setVisibility(View.VISIBLE);
			if (Integer.valueOf(mUserPageInfo.getMsgUnReadCount()) > 99) {
				mTvUnreadMsgCount.setText("99+");
				mTvUnreadMsgCount.setBackgroundResource(R.drawable.ic_unread_msg_dot_3);
			} else if (Integer.valueOf(mUserPageInfo.getMsgUnReadCount()) > 9) {
				mTvUnreadMsgCount.setText(mUserPageInfo.getMsgUnReadCount());
				mTvUnreadMsgCount.setBackgroundResource(R.drawable.ic_unread_msg_dot_2);
			} else {
				mTvUnreadMsgCount.setText(mUserPageInfo.getMsgUnReadCount());
				mTvUnreadMsgCount.setBackgroundResource(R.drawable.ic_unread_msg_dot_1);
			}
		} else {
			mTvUnreadMsgCount.setVisibility(View.GONE);
		}

		// An empty nickname shows the set-name prompt instead of the name.
		if (!StringUtils.isEmpty(mUserPageInfo.getNickName())) {
			mTvNickName.setText(mUserPageInfo.getNickName());
			mTvNickName.setVisibility(View.VISIBLE);
			mTvPleaseSetName.setVisibility(View.GONE);
		} else {
			mTvPleaseSetName.setVisibility(View.VISIBLE);
			mTvNickName.setVisibility(View.GONE);
		}
		// Placeholder and error images are both the guest avatar, so a missing or failing portrait
		// URL falls back to it.
		Glide.with(mContext)
				.load(mUserPageInfo.getHeadPhoto()).asBitmap()
				.placeholder(R.drawable.ic_user_no_login)
				.error(R.drawable.ic_user_no_login).into(mImgHeadPhoto);
	}

	/**
	 * 清除用户登陆几个的个人信息，由于在需要展示游客消息，所以需要对界面进行刷新
	 */
	private void clearUserInfo() {
		// For a guest it clears stored preferences and puts the page in guest state. For a user
		// still logged in, for example after a failed request, it shows the values cached in
		// GlobalApplication instead.
		if (!mContext.isLogin()) {
			GlobalApplication.clearPreferences(); //清空SP数据
			//清空界面数据
			mTvUserTel.setVisibility(View.GONE);
			mTvBalance.setText("- -");
			mTvCouponCount.setText("- -");
			mTvIntegralCount.setText("- -");
			mTvUnreadMsgCount.setVisibility(View.GONE);
			mRlUserNoLogin.setVisibility(View.VISIBLE);
			mTvNickName.setVisibility(View.GONE);
			mTvPleaseSetName.setVisibility(View.GONE);
			Glide.with(mContext)
					.load("").asBitmap()
					.placeholder(R.drawable.ic_user_no_login)
					.error(R.drawable.ic_user_no_login).into(mImgHeadPhoto);
		} else {
			//当前用户处于登录状态，显示全局缓存的数据
			if (StringUtils.isEmpty(mContext.getUserTel())) {
				mTvUserTel.setVisibility(View.GONE);
				// A logged-in user with no cached phone still gets the login row shown, the same
				// as a guest.
				mRlUserNoLogin.setVisibility(View.VISIBLE);
			} else {
				mTvUserTel.setText(JSUtils.getDisplayPhoneNo(mContext.getUserTel()));
			}
			if (StringUtils.isEmpty(mContext.getUserBalance())) {
				mTvBalance.setText("- -");
			} else {
				mTvBalance.setText("¥" + mContext.getUserBalance());
			}
			if (StringUtils.isEmpty(mContext.getUserNickName())) {
				mTvNickName.setVisibility(View.GONE);
			} else {
				mTvNickName.setVisibility(View.VISIBLE);
				mTvNickName.setText(mContext.getUserNickName());
			}

			// Coupon, points and unread count are written as cached with no empty check, so a null
			// cache value reaches setText directly.
			mTvCouponCount.setText(mContext.getUserCoupon());
			mTvIntegralCount.setText(mContext.getUserIntegral());
			mTvUnreadMsgCount.setText(mContext.getUserUnReadMsgCount());
		}
	}
}
