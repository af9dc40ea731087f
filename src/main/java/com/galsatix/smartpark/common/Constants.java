/*
 * Holds app-wide constants: fixed version values, preference keys and relative H5 page paths, plus
 * mutable static server URLs that init fills in. init takes the environment base URL from the app
 * preference, or from the default string resource when that is empty. It then normalizes the
 * trailing slash and derives the H5 root and every API endpoint from the result. Until init has
 * run each computed URL is null, so it must come before any code that reads them. Calling init
 * again after the preference changes recomputes all of them together.
 */
package com.galsatix.smartpark.common;

import android.content.Context;
import android.text.TextUtils;

import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.R;

/**
 * App constants. The server URLs depend on the selected environment (app preference "ENVIR_URL",
 * default R.string.default_envir_url) and are (re)computed by init(Context).
 */
public class Constants {

    /**
     * Compile-time constants are inlined into the classes that use them, so changing a value needs
     * those classes rebuilt too.
     */
    public static final String APP_VERSION_NAME = "1.0.0";
    public static final int APP_VERSION_CODE = 1;

    // SharedPreferences keys (SPManageUtils)
    public static final String CUSTOM_TEL = "CUSTOM_TEL";
    /**
     * These are SharedPreferences keys; renaming one loses any value already stored under the old
     * name.
     */
    public static final String LOCATION_RANGE_KEY = "LOCATION_RANGE_KEY";
    public static final String CURRENT_DEFAULT_CITY = "CURRENT_DEFAULT_CITY";

    // H5 pages, relative to WEBVIEW_H5_URL_ENVIRONMENT (or the local H5 assets)
    public static final String AGREEMENT_PAGE = "pages/common/agreement.html";
    /**
     * Relative paths with no leading slash; they are joined onto WEBVIEW_H5_URL_ENVIRONMENT, which
     * init always ends with "/". For example, base "B" gives "B/h5/pages/common/privacy.html".
     */
    public static final String PRIVACY_PROTOCOL_PAGE = "pages/common/privacy.html";
    public static final String CAR_SERVICE_TO_WASH_CAR = "pages/carservice/washCar.html";
    public static final String CAR_SERVICE_TO_BUY_TYRE = "pages/carservice/buyTyre.html";
    public static final String CAR_SERVICE_TO_MAINTAIN = "pages/carservice/maintain.html";
    public static final String CAR_SERVICE_PECCANCY = "pages/carservice/peccancy.html";
    public static final String CAR_SERVICE_MOVING_CAR = "pages/carservice/movingCar.html";
    public static final String MAIN_ROOM_PARKING = "pages/park/roomParking.html";
    /**
     * Plain paths with no query string, unlike WEBVIEW_MSG_URL, which ends in "?" for parameters.
     */
    public static final String MAIN_CAR_PAY = "pages/pay/carPay.html";
    public static final String MAIN_BERTH_PAY = "pages/pay/berthPay.html";
    public static final String OVERDUE_PAY = "pages/pay/overduePay.html";
    public static final String MAIN_NEWS_LIST = "pages/news/newsList.html";
    public static final String MAIN_NEWS_DETAIL = "pages/news/newsDetail.html";
    public static final String MAIN_MALL_SHOP_CHANNEL = "pages/mall/shopChannel.html";
    public static final String MALL_HOMEPAGE_CART = "pages/mall/cart.html";
    public static final String MALL_HOMEPAGE_CHANNEL_DETAIL = "pages/mall/goodsDetail.html";
    public static final String MALL_HOMEPAGE_CHANNEL_MORE = "pages/mall/channelMore.html";
    public static final String MALL_HOMEPAGE_CLASSIFICATION_LIST = "pages/mall/classificationList.html";
    public static final String MALL_HOMEPAGE_CLASSIFICATION_SELECT = "pages/mall/classificationSelect.html";
    public static final String MALL_HOMEPAGE_SEARCH = "pages/mall/search.html";
    public static final String PARK_PARK_INFO = "pages/park/parkInfo.html";
    public static final String PARK_BOOT_PARK_INFO = "pages/park/bootParkInfo.html";
    public static final String PARK_SHOP_INFO = "pages/park/shopInfo.html";
    public static final String PARK_PARK_STOP = "pages/park/parkStop.html";
    public static final String PARK_ROAD_STOP = "pages/park/roadStop.html";
    public static final String PARK_SMARTPAY_PAY_WAY = "pages/pay/smartpayPayWay.html";
    /**
     * Order details come as two separate pages, one plain and one "Outside"; which one a caller
     * opens is up to it.
     */
    public static final String PARKING_ORDER_DETAIL = "pages/order/orderDetail.html";
    public static final String PARKING_ORDER_DETAIL_OUTSIDE = "pages/order/orderDetailOutside.html";
    public static final String SCAN_CHARGE_STATE = "pages/charge/scanChargeState.html";
    public static final String MY_HOMEPAGE_LOGIN = "pages/user/login.html";
    public static final String MY_SET_PERSONALINFORMATION = "pages/user/personalInformation.html";
    public static final String MY_ELE_INVOICE = "pages/user/eleInvoice.html";
    public static final String USER_ACCOUNT_SET = "pages/user/accountSet.html";
    public static final String USER_BANK_CARD = "pages/user/bankCard.html";
    public static final String USER_CAR_BOOT_RECORD = "pages/user/carBootRecord.html";
    public static final String USER_CHARGE_RECORD = "pages/user/chargeRecord.html";
    public static final String USER_MONTH_CARD = "pages/user/monthCard.html";
    public static final String USER_MSG_URL = "pages/user/msgList.html";
    public static final String USER_MY_CAR = "pages/user/myCar.html";
    public static final String USER_MY_COLLECTION = "pages/user/myCollection.html";
    public static final String USER_MY_FEEDBACK = "pages/user/myFeedback.html";
    public static final String USER_MY_RECHARGE = "pages/user/myRecharge.html";
    public static final String USER_NO_FEEL_PAY = "pages/user/noFeelPay.html";
    public static final String USER_ORDER_COMPLAINT_LIST = "pages/user/orderComplaintList.html";
    public static final String USER_PARK_RECORD = "pages/user/parkRecord.html";
    public static final String USER_RENT_CAR = "pages/user/rentCar.html";
    public static final String USER_RESERVATION_RECORD = "pages/user/reservationRecord.html";
    public static final String USER_USER_BILL = "pages/user/userBill.html";
    public static final String USER_USER_COUPON = "pages/user/userCoupon.html";
    public static final String USER_USER_INTEGRAL = "pages/user/userIntegral.html";
    /** Push message page; "pushNo=…&token=…&md5key=…" is appended directly. */
    public static final String WEBVIEW_MSG_URL = "pages/user/msgDetail.html?";

    // Computed by init(Context)
    public static String WEBVIEW_H5_URL_ENVIRONMENT;
    /** Default share link; replaced by the server's h5Url (UserPageFragment). */
    public static String SHARE_URL;
    /**
     * Not final so init can reassign them; each is null until init runs and changes whenever init
     * runs again.
     */
    public static String QUERY_AD_CONTROL_URL;
    public static String QUERY_APP_CONFIG;
    public static String QUERY_BANNED_INFO;
    public static String QUERY_BANNER_DATA_URL;
    public static String QUERY_NEW_BANNER_DATA_URL;
    public static String QUERY_CHARGE_STATUS;
    public static String QUERY_LOCK_CAR;
    public static String QUERY_MAIN_NEWS_LIST;
    public static String QUERY_MALL_CART_NUM;
    public static String QUERY_MALL_CHANNEL;
    public static String QUERY_MALL_CLASSIFICATION;
    public static String QUERY_MERCHATS_LIST;
    public static String QUERY_MESSAGE_NOTREAD;
    public static String QUERY_MY_PAGE_SERVICE_REPLY_URL;
    public static String QUERY_MY_PAGE_USER_INFO_URL;
    public static String QUERY_NO_FEEL_PAY_MERCHANT;
    public static String QUERY_PARKING_LIST;
    public static String QUERY_PARKING_RECODE_LIST;
    public static String QUERY_PARKING_VOUCHER;
    public static String QUERY_SCAN_CHARGE;
    public static String QUERY_VERSION_INFO;
    public static String SAVE_USER_SOME_INFO;
    public static String SHAREINFO_QUERY_URL;
    public static String USER_OPENAPP_URL;
    /**
     * Like the fields above, it is set only by the assignment in init, so a new endpoint needs
     * both a field and a line there.
     */
    public static String PARK_SEARCH_KEYVALUE;

    /** Reads the selected environment and computes every server URL from it. */
    public static void init(Context context) {
        // Reads the app-scoped preference; a missing or empty value falls back to the default
        // resource, so a cleared setting returns to the default environment.
        String base = PreferencesUtils.getAppString(context, "ENVIR_URL");
        if (TextUtils.isEmpty(base)) {
            base = context.getString(R.string.default_envir_url);
        }
        // Normalizing here means the joins below never drop a slash: "B" and "B/" both become
        // "B/", giving "B/h5/" and "B/api/queryAppConfig".
        if (!base.endsWith("/")) {
            base += "/";
        }
        // Root that all the relative page paths above are joined onto.
        WEBVIEW_H5_URL_ENVIRONMENT = base + "h5/";
        // Reset on every init, so a share link assigned by other code earlier is replaced by this
        // default.
        SHARE_URL = WEBVIEW_H5_URL_ENVIRONMENT + "pages/share/download.html";
        // Shared prefix of every endpoint; each name below is appended with no slash or extension.
        String api = base + "api/";
        QUERY_AD_CONTROL_URL = api + "queryAdControl";
        QUERY_APP_CONFIG = api + "queryAppConfig";
        QUERY_BANNED_INFO = api + "queryBannedInfo";
        QUERY_BANNER_DATA_URL = api + "queryBannerData";
        QUERY_NEW_BANNER_DATA_URL = api + "queryNewBannerData";
        QUERY_CHARGE_STATUS = api + "queryChargeStatus";
        QUERY_LOCK_CAR = api + "queryLockCar";
        QUERY_MAIN_NEWS_LIST = api + "queryMainNewsList";
        QUERY_MALL_CART_NUM = api + "queryMallCartNum";
        QUERY_MALL_CHANNEL = api + "queryMallChannel";
        QUERY_MALL_CLASSIFICATION = api + "queryMallClassification";
        QUERY_MERCHATS_LIST = api + "queryMerchatsList";
        QUERY_MESSAGE_NOTREAD = api + "queryMessageNotread";
        QUERY_MY_PAGE_SERVICE_REPLY_URL = api + "queryMyPageServiceReply";
        QUERY_MY_PAGE_USER_INFO_URL = api + "queryMyPageUserInfo";
        QUERY_NO_FEEL_PAY_MERCHANT = api + "queryNoFeelPayMerchant";
        QUERY_PARKING_LIST = api + "queryParkingList";
        QUERY_PARKING_RECODE_LIST = api + "queryParkingRecodeList";
        QUERY_PARKING_VOUCHER = api + "queryParkingVoucher";
        QUERY_SCAN_CHARGE = api + "queryScanCharge";
        QUERY_VERSION_INFO = api + "queryVersionInfo";
        SAVE_USER_SOME_INFO = api + "saveUserSomeInfo";
        SHAREINFO_QUERY_URL = api + "shareinfoQuery";
        USER_OPENAPP_URL = api + "userOpenapp";
        // Last assignment; any field above without a line here stays null.
        PARK_SEARCH_KEYVALUE = api + "parkSearchKeyvalue";
    }
}
