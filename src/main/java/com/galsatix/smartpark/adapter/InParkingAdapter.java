/*
 * Shows each current parking order as one swipeable page with its plate or berth, fee text, lock
 * and find-car controls, and a clock that changes every second. On the first page build,
 * initTimerUpTask creates one shared Timer and one TimerUpTask per order, in list order, and
 * writes each order's clock type (0 to 4) back into it from the server times. showParkingInfo
 * draws the clock's starting text from that type, and instantiateItem binds the page's TextViews
 * to the task at the same index so later ticks redraw them on the UI thread. Overtime orders are
 * checked against OrderOverInfo rows in the LitePal database so that ParkingOverTimeEvent is
 * posted once per order. Taps open the find-car screen, a payment voucher request that leads to a
 * web payment page, the order detail web page, or a lock request whose success calls back through
 * RefreshDataInterface.
 */
package com.galsatix.smartpark.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.jsjklibrary.utils.TimeUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.activity.findcar.FindTheCarActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.OrderOverInfo;
import com.galsatix.smartpark.bean.ParkingStatusInfo;
import com.galsatix.smartpark.callback.CommonHttpCallback;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.enums.ParkingOrderType;
import com.galsatix.smartpark.event.ParkingOverTimeEvent;
import com.galsatix.smartpark.event.ParkingingEvent;
import com.galsatix.smartpark.http.HttpUtils;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.view.JSGoodCommonDialog;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * The order list is held as passed in, and its entries are changed by initTimerUpTask, which
 * stores each one's parkingType. The timer tasks are sized to the list as it is on the first page
 * build, and each page finds its task by position.
 */
public class InParkingAdapter extends PagerAdapter {
    /**
     * Needed wherever a live activity is required: the finishing check in each tick, posting to
     * the UI thread, showing dialogs and starting the detail screen.
     */
    private Activity activity;
    /**
     * Application context, used to inflate pages, read the token and client id, query the database
     * and start the find-car and payment screens.
     */
    private GlobalApplication mContext;
    private List<ParkingStatusInfo> parkingStatusInfoList;
    /**
     * Set through refreshDataSetOnclick and may stay null, in which case a successful lock request
     * triggers no reload.
     */
    private RefreshDataInterface refreshDataInterface;
    /**
     * Filled once by initTimerUpTask with one element per order in list order, the unscheduled
     * placeholder from its catch branch included, so index i belongs to order i.
     */
    private final ArrayList<TimerUpTask> timerUpList;
    /**
     * Receives each scheduled order's starting interval in seconds, with its sign as computed
     * (negative while a deadline is still ahead), in the same order as the scheduled tasks.
     */
    private final ArrayList<Long> timeList;

    /**
     * One order's one-second clock. run is called on the Timer thread, but every counter change
     * and view update happens inside a Runnable posted to the UI thread, so millisInfuture is only
     * read and written there.
     */
    class TimerUpTask extends TimerTask {
        /**
         * Milliseconds shown by the clock: elapsed time for types 0, 2 and 4, remaining time for
         * types 1 and 3. It starts at a whole number of seconds times 1000, so a countdown lands
         * exactly on 0.
         */
        private long millisInfuture;
        /**
         * 0 plain parking time, 1 indoor countdown to leave, 2 indoor overtime, 3 street
         * countdown, 4 street overtime, matching the values initTimerUpTask stores on the order;
         * -1 marks the placeholder, which no case handles.
         */
        private int parkingType;

        /**
         * Null until setTimerShow binds a page; ticks before that still move the counter but draw
         * nothing.
         */
        private TextView parkingTime;
        private TextView tvCarParkingPrice;
        private TextView tvParkingPayStatus;

        public TimerUpTask(long millisInfuture, int parkingType) {
            this.millisInfuture = millisInfuture;
            this.parkingType = parkingType;
        }

        /**
         * Called each time instantiateItem builds the page for this position, so the task draws
         * into the newest page's views; views of a destroyed page stay bound until that position
         * is built again.
         */
        public void setTimerShow(TextView parkingTime, TextView tvCarParkingPrice, TextView tvParkingPayStatus) {
            this.parkingTime = parkingTime;
            this.tvCarParkingPrice = tvCarParkingPrice;
            this.tvParkingPayStatus = tvParkingPayStatus;
        }

        @Override
        public void run() {
            // The tasks stop once the activity that shows the pages is closing.
            if (activity.isFinishing()) {
                // Cancels only this task; the shared Timer and the other orders' tasks are not
                // touched here.
                cancel();
                return;
            }
            // View text can only be changed on the main thread, hence the post.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (parkingTime != null) {
                        L.e("tag", "倒计时显示时间:" + System.currentTimeMillis());
                        // The value is drawn before it changes, so the first tick shows the
                        // starting value from initTimerUpTask. Types 3 and 4 also replace the
                        // price and pay label set in instantiateItem with the street-parking
                        // state.
                        switch (parkingType) {
                            case 0://停车计时
                                parkingTime.setText("停车计时:" + getDateSub(millisInfuture));
                                parkingTime.setTextColor(Color.parseColor("#333333"));
                                break;
                            case 1://离场倒计时
                                parkingTime.setText("离场倒计时:" + getDateSub(millisInfuture));
                                parkingTime.setTextColor(Color.parseColor("#FA7138"));
                                break;
                            case 2://超时计时
                                parkingTime.setText("超时计时:" + getDateSub(millisInfuture));
                                parkingTime.setTextColor(Color.parseColor("#FA7138"));
                                break;
                            case 3://停车倒计时
                                parkingTime.setText("停车倒计时:" + getDateSub(millisInfuture));
                                parkingTime.setTextColor(Color.parseColor("#333333"));
                                tvCarParkingPrice.setText("停车中");
                                tvParkingPayStatus.setText("");
                                break;
                            case 4://超时计时
                                parkingTime.setText("超时计时:" + getDateSub(millisInfuture));
                                parkingTime.setTextColor(Color.parseColor("#FA7138"));
                                tvCarParkingPrice.setText("已超时");
                                tvParkingPayStatus.setText("去补缴");
                                break;
                        }
                    }

                    // Example for a countdown starting at 2000: the first tick draws 2000 and
                    // leaves 1000, the second draws 1000 and leaves 0, which posts
                    // ParkingingEvent; the third draws 0, goes to -1000 and is clamped back to 0.
                    if (parkingType == 0 || parkingType == 2 || parkingType == 4) {
                        millisInfuture += 1 * 1000;//正计时累加
                    } else {
                        millisInfuture -= 1 * 1000;//逆计时-1
                    }

                    // A countdown reaches exactly 0 once: after the clamp below it goes to -1000
                    // and back to 0 on each later tick without passing this check again, while
                    // counting up from 0 moves straight to 1000.
                    if (millisInfuture == 0) {
                        EventBus.getDefault().post(new ParkingingEvent(true));
                    }

                    // Holds a finished countdown at zero, so the clock stops there instead of
                    // showing negative time.
                    if (millisInfuture < 0) {
                        millisInfuture = 0;
                    }
                }
            });
        }
    }

    /**
     * No timers start here; they are created on the first instantiateItem.
     */
    public InParkingAdapter(List<ParkingStatusInfo> parkingStatusInfoList, GlobalApplication context, Activity activity) {
        this.parkingStatusInfoList = parkingStatusInfoList;
        this.mContext = context;
        this.activity = activity;

        timerUpList = new ArrayList<>();
        timeList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return parkingStatusInfoList.size();
    }

    /**
     * instantiateItem returns the inflated page itself as the key object, so identity comparison
     * is enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Makes notifyDataSetChanged destroy and rebuild every page, re-reading the orders and
     * rebinding each timer task to the new views.
     */
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Inflated with no parent; the page is attached at the end through container.addView.
        View itemView = View.inflate(mContext, R.layout.item_in_parking, null);
        RelativeLayout rlayoutParkingAll = (RelativeLayout) itemView.findViewById(R.id.rlayout_parking_all);
        TextView tvCarBerthNo = (TextView) itemView.findViewById(R.id.tv_car_berth_no);
        TextView tvParkingTime = (TextView) itemView.findViewById(R.id.tv_parking_time);
        TextView tvParkingPayStatus = (TextView) itemView.findViewById(R.id.tv_parking_pay_status);
        TextView tvCarParkingName = (TextView) itemView.findViewById(R.id.tv_car_parking_name);
        TextView tvCarParkingPrice = (TextView) itemView.findViewById(R.id.tv_car_parking_price);
        ImageView ivParkingIsHold = (ImageView) itemView.findViewById(R.id.iv_parking_ishold);
        TextView tvFindingCar = (TextView) itemView.findViewById(R.id.tv_finding_car);
        ImageView ivLockCar = (ImageView) itemView.findViewById(R.id.iv_lock_car);

        final ParkingStatusInfo itemParking = parkingStatusInfoList.get(position);

        // An order with getIfWithhold() == 1 shows the withhold icon and, when money is due, gets
        // a different pay label below.
        if (itemParking.getIfWithhold() == 1) {
            ivParkingIsHold.setVisibility(View.VISIBLE);
        } else {
            ivParkingIsHold.setVisibility(View.GONE);
        }

        // Indoor orders show the fee and the plate; other orders show only the park name and the
        // berth id from getCarseatId.
        if (itemParking.getOrderType() == ParkingOrderType.INDDOR_PARKING) {
            if (itemParking.getCurrentamt() > 0) {
                if (itemParking.getIfWithhold() == 1) {
                    tvParkingPayStatus.setText("手动缴费");
                } else {
                    tvParkingPayStatus.setText("去缴费");
                }
                // currentamt is in hundredths, so 1250 shows as ￥12.50.
                tvCarParkingPrice.setText("￥" + String.format("%.2f", ((double) itemParking.getCurrentamt() / 100)));
            } else {
                // With nothing due, the server's amount message, if any, takes the price slot and
                // the pay label is cleared.
                if (!StringUtils.isEmpty(itemParking.getAmtmsg())) {
                    tvCarParkingPrice.setText(itemParking.getAmtmsg());
                } else {
                    tvCarParkingPrice.setText("");
                }
                tvParkingPayStatus.setText("");
            }

            // When isAuth is "0" and a plate exists, the plate is masked and the park name is
            // replaced by a fixed label.
            if (StringUtils.isEquals(itemParking.getIsAuth(), "0") && !StringUtils.isEmpty(itemParking.getCarNo())) {
                String carNo = itemParking.getCarNo();
                // Keeps the first character and the last two: "ABC1234" becomes "A****34"; the
                // tail slice needs a plate of at least two characters.
                String maskNumber = carNo.substring(0, 1) + "****" + carNo.substring(carNo.length() - 2, carNo.length());
                tvCarBerthNo.setText(maskNumber);

                tvCarParkingName.setText("云途泊车场");
            } else {
                tvCarParkingName.setText(itemParking.getParkName());
                tvCarBerthNo.setText(itemParking.getCarNo());
            }
        } else {
            tvCarParkingName.setText(itemParking.getParkName());
            tvCarBerthNo.setText(itemParking.getCarseatId());
        }

        if (StringUtils.isEquals(itemParking.getIsSupportFindCar(), "1")) {
            tvFindingCar.setVisibility(View.VISIBLE);
        } else {
            tvFindingCar.setVisibility(View.GONE);
        }

        // "0" hides the lock icon, "1" and "2" pick the two lock drawables, and any other value
        // leaves it visible with the layout's drawable; lockCarOptions reacts to the same two
        // values.
        if (StringUtils.isEquals(itemParking.getIflockcar(), "0")) {
            ivLockCar.setVisibility(View.GONE);
        } else {
            ivLockCar.setVisibility(View.VISIBLE);
            if (StringUtils.isEquals(itemParking.getIflockcar(), "1")) {
                ivLockCar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_main_parking_lock));
            } else if (StringUtils.isEquals(itemParking.getIflockcar(), "2")) {
                ivLockCar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_main_parking_locked));
            }
        }

        // Draws the clock from the server times; the bound task overwrites this on its next tick
        // with its running value, which after a rebuild can differ from this starting value.
        showParkingInfo(tvParkingTime, parkingStatusInfoList.get(position));

        // Timers are created once, from the list as it is on the first page built; later builds,
        // including those after notifyDataSetChanged, reuse the same tasks.
        if (timerUpList.size() <= 0) {
            initTimerUpTask();
        }

        // Position works as the index because initTimerUpTask adds exactly one task per order in
        // list order.
        TimerUpTask timerUp = timerUpList.get(position);
        timerUp.setTimerShow(tvParkingTime, tvCarParkingPrice, tvParkingPayStatus);

        ivLockCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lockCarOptions(itemParking, ivLockCar);
            }
        });

        tvFindingCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFindingCarActivity(itemParking);
            }
        });

        tvParkingPayStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startParkingPayActivity(itemParking);
            }
        });
        // A tap elsewhere on the page goes straight to payment when isAuth is "0"; any other value
        // opens the order detail page.
        rlayoutParkingAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEquals(itemParking.getIsAuth(), "0")) {
                    startParkingPayActivity(itemParking);
                } else {
                    startParkingDetailActivity(itemParking);
                }
            }
        });
        // The page must be added to the container here; destroyItem removes the same object.
        container.addView(itemView);
        return itemView;
    }

    /**
     * Builds one task per order, stores the clock type on the order and starts each task on one
     * shared Timer, first tick at once and then every 1000 ms. The Timer is not kept in a field.
     */
    private void initTimerUpTask() {
        Timer timer = new Timer();
        for (int i = 0; i < parkingStatusInfoList.size(); i++) {
            // Compares against the text "null"; such orders count elapsed parking time upward from
            // getIntervalTimeStamp seconds as type 0.
            if (StringUtils.isEquals(parkingStatusInfoList.get(i).getOutValidTime(), "null")) {
                long intervalTimeStamp = parkingStatusInfoList.get(i).getIntervalTimeStamp();
                parkingStatusInfoList.get(i).setParkingType(0);
                timeList.add(intervalTimeStamp);
                TimerUpTask timerUpTask = new TimerUpTask(1 * intervalTimeStamp * 1000, 0);
                timer.schedule(timerUpTask, 0, 1 * 1000);
                timerUpList.add(timerUpTask);
            } else {
                try {
                    // Both times use the same format; a parse failure skips to the catch, which
                    // still adds one element for this order.
                    Date currentTime = TimeUtils.stringFormatToDate(parkingStatusInfoList.get(i).getCurrentTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT);
                    Date outValidTime = TimeUtils.stringFormatToDate(parkingStatusInfoList.get(i).getOutValidTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT);
                    // The code treats a negative result as time left before the deadline and flips
                    // its sign for the countdown; zero or positive counts as overtime, so exactly
                    // 0 counts up from 0.
                    long intervalTimeStamp = TimeUtils.subtractDateForSecond(currentTime, outValidTime);
                    if (StringUtils.isEquals(parkingStatusInfoList.get(i).getOrderType().name(), "INDDOR_PARKING")) {
                        // Example: a deadline 90 seconds ahead gives -90, so the task starts at
                        // 90000 ms and counts down as type 1.
                        if (intervalTimeStamp < 0) {//室内停车--离场倒计时
                            parkingStatusInfoList.get(i).setParkingType(1);

                            timeList.add(intervalTimeStamp);
                            TimerUpTask timerUpTask = new TimerUpTask(1 * intervalTimeStamp * -1 * 1000, 1);
                            timer.schedule(timerUpTask, 0, 1 * 1000);
                            timerUpList.add(timerUpTask);
                        } else {//室内超时--正计时
                            parkingStatusInfoList.get(i).setParkingType(2);

                            timeList.add(intervalTimeStamp);
                            TimerUpTask timerUpTask = new TimerUpTask(1 * intervalTimeStamp * 1000, 2);
                            timer.schedule(timerUpTask, 0, 1 * 1000);
                            timerUpList.add(timerUpTask);
                        }
                    } else {
                        // Same split for non-indoor orders, using types 3 and 4, whose ticks also
                        // rewrite the price and pay labels.
                        if (intervalTimeStamp < 0) {//路内停车--倒计时
                            parkingStatusInfoList.get(i).setParkingType(3);
                            timeList.add(intervalTimeStamp);
                            TimerUpTask timerUpTask = new TimerUpTask(1 * intervalTimeStamp * -1 * 1000, 3);
                            timer.schedule(timerUpTask, 0, 1 * 1000);
                            timerUpList.add(timerUpTask);
                        } else {//路内超时--正计时
                            parkingStatusInfoList.get(i).setParkingType(4);
                            timeList.add(intervalTimeStamp);
                            TimerUpTask timerUpTask = new TimerUpTask(1 * intervalTimeStamp * 1000, 4);
                            timer.schedule(timerUpTask, 0, 1 * 1000);
                            timerUpList.add(timerUpTask);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An entry that cannot be timed keeps its place with a task that never runs.
                    timerUpList.add(new TimerUpTask(0, -1));
                }
            }
        }
    }

    /**
     * Sets the clock's starting text from the order's stored parkingType, recomputing the interval
     * from the server times instead of reading the running task, and runs the overtime check for
     * both overtime types. Any exception leaves the text as the layout had it.
     */
    private void showParkingInfo(TextView tvParkingTime, ParkingStatusInfo parkingStatusInfo) {
        try {
            long intervalTimeStamp;
            Date currentTime;
            Date outValidTime;
            L.e("tag", "倒计时显示时间:" + System.currentTimeMillis());
            // A type outside 0 to 4 matches no case and draws nothing.
            switch (parkingStatusInfo.getParkingType()) {
                case 0://停车计时
                    intervalTimeStamp = parkingStatusInfo.getIntervalTimeStamp();
                    tvParkingTime.setText("停车计时:" + getDateSub(1 * intervalTimeStamp * 1000));
                    tvParkingTime.setTextColor(Color.parseColor("#333333"));
                    break;
                case 1://离场倒计时
                    currentTime = TimeUtils.stringFormatToDate(parkingStatusInfo.getCurrentTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT);
                    outValidTime = TimeUtils.stringFormatToDate(parkingStatusInfo.getOutValidTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT);
                    // Same computation as in initTimerUpTask, so this text equals the task's
                    // starting value, not its current one.
                    intervalTimeStamp = TimeUtils.subtractDateForSecond(currentTime, outValidTime);
                    tvParkingTime.setText("离场倒计时:" + getDateSub(1 * intervalTimeStamp * -1 * 1000));
                    tvParkingTime.setTextColor(Color.parseColor("#FA7138"));
                    break;
                case 2://超时计时
                    currentTime = TimeUtils.stringFormatToDate(parkingStatusInfo.getCurrentTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT);
                    outValidTime = TimeUtils.stringFormatToDate(parkingStatusInfo.getOutValidTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT);
                    intervalTimeStamp = TimeUtils.subtractDateForSecond(currentTime, outValidTime);
                    tvParkingTime.setText("超时计时:" + getDateSub(1 * intervalTimeStamp * 1000));
                    tvParkingTime.setTextColor(Color.parseColor("#FA7138"));

                    // Runs on every build of an overtime page; judgeIsOverTime decides whether
                    // this order has been alerted before.
                    judgeIsOverTime(parkingStatusInfo);
                    break;
                case 3://停车倒计时
                    currentTime = TimeUtils.stringFormatToDate(parkingStatusInfo.getCurrentTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT);
                    outValidTime = TimeUtils.stringFormatToDate(parkingStatusInfo.getOutValidTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT);
                    intervalTimeStamp = TimeUtils.subtractDateForSecond(currentTime, outValidTime);
                    tvParkingTime.setText("停车倒计时:" + getDateSub(1 * intervalTimeStamp * -1 * 1000));
                    tvParkingTime.setTextColor(Color.parseColor("#333333"));
                    break;
                case 4://路内超时
                    currentTime = TimeUtils.stringFormatToDate(parkingStatusInfo.getCurrentTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT);
                    outValidTime = TimeUtils.stringFormatToDate(parkingStatusInfo.getOutValidTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT);
                    intervalTimeStamp = TimeUtils.subtractDateForSecond(currentTime, outValidTime);
                    tvParkingTime.setText("超时计时:" + getDateSub(1 * intervalTimeStamp * 1000));
                    tvParkingTime.setTextColor(Color.parseColor("#FA7138"));

                    judgeIsOverTime(parkingStatusInfo);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts ParkingOverTimeEvent at most once per order and token by saving alerted orders as
     * OrderOverInfo rows. Example: rows A and B stored, current orders A and C, C overtime: B is
     * deleted because its order left the list, C has no row so the event is posted and a row for C
     * saved; the next build of C's page finds it and posts nothing.
     */
    private void judgeIsOverTime(ParkingStatusInfo itemParking) {
        ArrayList<OrderOverInfo> orderOverInfoList = new ArrayList<>();
        // Only rows saved under the current token are read, so each login keeps its own record of
        // alerts.
        orderOverInfoList.addAll(DataSupport.where("token = ?", mContext.getToken()).find(OrderOverInfo.class));

        boolean isFind = false;
        boolean hasMove = true;
        if (orderOverInfoList.size() > 0) {
            for (int i = 0; i < orderOverInfoList.size(); i++) {
                // Reset for each stored row; it stays true when no current order carries that
                // orderId.
                hasMove = true;
                for (int j = 0; j < parkingStatusInfoList.size(); j++) {
                    if (StringUtils.isEquals(parkingStatusInfoList.get(j).getOrderId(), orderOverInfoList.get(i).getOrderId())) {
                        hasMove = false;
                    }
                }
                if (hasMove) {
                    // Deletes from the database only; the row stays in the in-memory list, which
                    // cannot matter below because its orderId matches no current order,
                    // itemParking included.
                    DataSupport.deleteAll(OrderOverInfo.class, "orderId = ?", orderOverInfoList.get(i).getOrderId());
                }
            }
        }

        if (orderOverInfoList.size() > 0) {
            for (int i = 0; i < orderOverInfoList.size(); i++) {
                String orderId = orderOverInfoList.get(i).getOrderId();
                if (StringUtils.isEquals(itemParking.getOrderId(), orderId)) {
                    isFind = true;
                }
            }

            // No stored row for this order yet: alert once and remember it.
            if (!isFind) {
                EventBus.getDefault().post(new ParkingOverTimeEvent());

                OrderOverInfo orderOverInfo = new OrderOverInfo();
                orderOverInfo.setToken(mContext.getToken());
                orderOverInfo.setOrderId(itemParking.getOrderId());
                orderOverInfo.setIsShowAlert(true);
                orderOverInfo.save();
            }
        } else {
            // No rows at all for this token, so this order is alerted and remembered the same way.
            EventBus.getDefault().post(new ParkingOverTimeEvent());

            OrderOverInfo orderOverInfo = new OrderOverInfo();
            orderOverInfo.setToken(mContext.getToken());
            orderOverInfo.setOrderId(itemParking.getOrderId());
            orderOverInfo.setIsShowAlert(true);
            orderOverInfo.save();
        }
    }

    /**
     * Asks for confirmation before changing the lock; iflockcar values other than "1" and "2" make
     * the tap do nothing.
     */
    private void lockCarOptions(final ParkingStatusInfo itemParking, final ImageView ivLockCar) {
        // "1" asks to lock and sends "1"; "2" asks to unlock and sends "0".
        if (StringUtils.isEquals(itemParking.getIflockcar(), "1")) {
            JSGoodCommonDialog.Builder builder = new JSGoodCommonDialog.Builder(activity);
            builder.setTitle("确定锁车？").setCancelable(false)
                    .setMessage("锁车后，您的车可能暂时无法离开停车场。需要重新解锁后，才可以离开。");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    tolockCar("1", itemParking);
                    dialog.dismiss();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else if (StringUtils.isEquals(itemParking.getIflockcar(), "2")) {
            // Unlike the lock dialog, this one offers only the confirm button.
            JSGoodCommonDialog.Builder builder = new JSGoodCommonDialog.Builder(activity);
            builder.setTitle("确定解锁？").setCancelable(false)
                    .setMessage("解锁后，您的车可以自由离开停车场。");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    tolockCar("0", itemParking);
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Sends the lock change for the order. Only a "200" code reaches refreshDataInterface, so the
     * owner reloads the orders and the icon changes through that reload; failures and other codes
     * leave the page unchanged.
     */
    private void tolockCar(String lockcarType, final ParkingStatusInfo itemParking) {
        try {
            JSONObject requestJsonObject = new JSONObject();
            requestJsonObject.put("token", mContext.getToken());
            requestJsonObject.put("appVersion", Constants.APP_VERSION_NAME);
            requestJsonObject.put("clientId", mContext.getClientId());
            requestJsonObject.put("deviceType", "1");
            requestJsonObject.put("orderId", itemParking.getOrderId());
            requestJsonObject.put("carNo", itemParking.getCarNo());
            requestJsonObject.put("lockCarStatus", lockcarType);
            // topAccount comes from preferences, "1" when unset.
            requestJsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));

            // The token goes both in the body and as the SESSIONNO header.
            HashMap<String, String> headMap = new HashMap<String, String>();
            headMap.put("SESSIONNO", mContext.getToken());

            HttpUtils.sendHttpRequest(headMap, Constants.QUERY_LOCK_CAR, requestJsonObject.toString(), new CommonHttpCallback(activity) {

                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network failure the posted Runnable is empty, so nothing is shown.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    super.onResponse(call, response);
                    // isSuccessful covers 2xx codes; other codes throw after the base callback has
                    // run, before the body is read.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    // The body is read once, on the callback thread, and only the resulting text
                    // is passed to the UI thread.
                    final String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject responseObject = new JSONObject(responseData);
                                    // The code field is read as a string and compared with "200".
                                    if (StringUtils.isEquals(responseObject.getString("code"), "200")) {
                                        if (refreshDataInterface != null) {
                                            refreshDataInterface.refreshData();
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
     * Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK; only the plate is
     * passed on.
     */
    private void startFindingCarActivity(ParkingStatusInfo itemParking) {
        Intent intent = new Intent(mContext, FindTheCarActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("carNo", itemParking.getCarNo());
        mContext.startActivity(intent);
    }

    /**
     * Requests a payment voucher for the order, then opens the payment web page with the returned
     * parkpayssn.
     */
    private void startParkingPayActivity(final ParkingStatusInfo itemParking) {

        try {
            String payreqtype;
            // "11" with no deadline or before it, "12" once the interval is positive; an interval
            // of exactly 0 gives "11", although initTimerUpTask shows zero as overtime.
            if (StringUtils.isEmpty(itemParking.getOutValidTime())) {
                payreqtype = "11";
            } else {
                Date currentTime = TimeUtils.stringFormatToDate(itemParking.getCurrentTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT);
                Date outValidTime = TimeUtils.stringFormatToDate(itemParking.getOutValidTime(), TimeUtils.DEFAULT_DATE_NODOT_FORMAT);
                long intervalTimeStamp = TimeUtils.subtractDateForSecond(currentTime, outValidTime);
                if (intervalTimeStamp > 0) {
                    payreqtype = "12";
                } else {
                    payreqtype = "11";
                }
            }

            JSONObject requestJsonObject = new JSONObject();
            requestJsonObject.put("token", mContext.getToken());
            requestJsonObject.put("appVersion", Constants.APP_VERSION_NAME);
            requestJsonObject.put("clientId", mContext.getClientId());
            requestJsonObject.put("deviceType", "1");
            requestJsonObject.put("orderId", itemParking.getOrderId());
            requestJsonObject.put("payreqtype", payreqtype);
            requestJsonObject.put("carSeatNo", itemParking.getCarNo());
            requestJsonObject.put("parktime", itemParking.getParkTime());
            // Same hundredths unit that instantiateItem divides by 100 for display.
            requestJsonObject.put("amt", itemParking.getCurrentamt());
            requestJsonObject.put("topAccount", PreferencesUtils.getAppString(GlobalApplication.instance(), "TOP_ACCOUNT", "1"));
            HashMap<String, String> headMap = new HashMap<String, String>();
            headMap.put("SESSIONNO", mContext.getToken());

            HttpUtils.sendHttpRequest(headMap, Constants.QUERY_PARKING_VOUCHER, requestJsonObject.toString(), new CommonHttpCallback(activity) {

                @Override
                public void onFailure(Call call, IOException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    super.onResponse(call, response);
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    final String responseData = response.body().string();
                    if (!StringUtils.isEmpty(responseData)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject responseObject = new JSONObject(responseData);
                                    // getString throws when data is missing, which the catch below
                                    // absorbs, so no page opens.
                                    String responseDataStr = responseObject.getString("data");
                                    if (!StringUtils.isEmpty(responseDataStr)) {
                                        // data holds JSON as text, so it is parsed a second time.
                                        String parkpayssn = new JSONObject(responseDataStr).getString("parkpayssn");
                                        JSONObject requestJsonObject = new JSONObject();
                                        requestJsonObject.put("orderId", itemParking.getOrderId());
                                        requestJsonObject.put("parkpayssn", parkpayssn);

                                        // The web page receives orderId and parkpayssn as one JSON
                                        // string in WEBVIEW_PARAM_INTENT.
                                        Intent intent = new Intent();
                                        intent.setClass(mContext, WebViewActivity.class);
                                        intent.putExtra("WEBVIEW_URL_INTENT", Constants.PARK_SMARTPAY_PAY_WAY);
                                        intent.putExtra("WEBVIEW_PARAM_INTENT", requestJsonObject.toString());//参数
                                        intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
                                        intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
                                        // Needed because the start goes through the application
                                        // context.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.startActivity(intent);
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
     * Opens the detail web page, picking the indoor or street URL by order type and passing only
     * orderId.
     */
    private void startParkingDetailActivity(ParkingStatusInfo itemParking) {
        try {
            String webviewUrl;
            if (StringUtils.isEquals(itemParking.getOrderType().name(), "INDDOR_PARKING")) {//室内停车
                webviewUrl = Constants.PARK_PARK_STOP;
            } else {
                webviewUrl = Constants.PARK_ROAD_STOP;
            }
            JSONObject requestParamObject = new JSONObject();
            requestParamObject.put("orderId", itemParking.getOrderId());

            Intent webViewIntent = new Intent();
            webViewIntent.setClass(activity, WebViewActivity.class);
            webViewIntent.putExtra("WEBVIEW_URL_INTENT", webviewUrl);
            webViewIntent.putExtra("WEBVIEW_PARAM_INTENT", requestParamObject.toString());
            webViewIntent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
            webViewIntent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
            webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(webViewIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns milliseconds into clock text. Under a day, hours, minutes and seconds are padded by
     * StringUtils.dataLong and joined with colons; from one day up, days, hours and minutes are
     * shown and seconds dropped. Example: 90061000 gives 1天1小时1分; 90000 gives hour 0, minute 1,
     * second 30.
     */
    private String getDateSub(long diff) {

        long nd = 1000 * 24 * 60 * 60;//一天的毫秒数
        long nh = 1000 * 60 * 60;//一小时的毫秒数
        long nm = 1000 * 60;//一分钟的毫秒数
        long ns = 1000;//一秒钟的毫秒数

        // Each smaller unit uses the remainder after the larger ones, so hour stays within 0 to 23
        // and minute and second within 0 to 59.
        long day = diff / nd;//计算差多少天
        long hour = diff % nd / nh;//计算差多少小时
        long min = diff % nd % nh / nm;//计算差多少分钟
        long sec = diff % nd % nh % nm / ns;//计算差多少秒
        //输出结果
        if (day > 0) {
            return day + "天" + hour + "小时" + min + "分";
        } else {
            return StringUtils.dataLong(hour) + ":" + StringUtils.dataLong(min) + ":" + StringUtils.dataLong(sec);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes only the view; the position's timer keeps running and stays bound to these views
        // until the page is built again.
        container.removeView((View) object);
    }

    /**
     * Registers the callback run after a successful lock change.
     */
    public void refreshDataSetOnclick(RefreshDataInterface refreshDataInterface) {
        this.refreshDataInterface = refreshDataInterface;
    }

    /**
     * Implemented by the owner to reload the order list after a lock change succeeds.
     */
    public interface RefreshDataInterface {
        void refreshData();//刷新数据
    }

}
