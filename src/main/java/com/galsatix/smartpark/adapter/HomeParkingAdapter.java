/*
 * Builds ViewPager pages for the current parking records, each showing the plate number, park
 * name, amount and a parking duration that updates every second. Only pages 0, 1 and 2 get a
 * timer, and each of these has its own Handler, Runnable and millisecond offset field. destroyItem
 * stops a page's timer. getItemPosition returns POSITION_NONE, so setParkRecordList, which resets
 * the offsets and calls notifyDataSetChanged, causes every page to be rebuilt. A tap on a page's
 * main layout passes that page's record to the registered listener.
 */
package com.galsatix.smartpark.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatix.jsjklibrary.utils.TimeUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.bean.ParkRecord;
import com.galsatix.smartpark.util.StringUtils;

import java.util.List;

public class HomeParkingAdapter extends PagerAdapter implements View.OnClickListener {
    private Context mContext;
    private int currentIndex;
    private List<ParkRecord> parkRecordList;
    /**
     * One timer slot each for positions 0, 1 and 2; pages at higher positions show a fixed
     * duration.
     */
    private Handler mhandler, mhandler2, mhandler3;
    private Runnable mRunnable, mRunnable2, mRunnable3;
    /**
     * Milliseconds added to the record's elapsed time since that slot's timer started; only
     * setParkRecordList resets them.
     */
    private long disTime, disTime2, disTime3;

    /**
     * The new records carry their own system time, so the accumulated offsets are cleared before
     * the pages are rebuilt.
     */
    public void setParkRecordList(List<ParkRecord> list) {
        parkRecordList = list;
        disTime = 0;
        disTime2 = 0;
        disTime3 = 0;
        notifyDataSetChanged();
    }

    public HomeParkingAdapter(Context context, List<ParkRecord> parkRecords) {
        mContext = context;
        parkRecordList = parkRecords;
    }

    public void updateCurrentIndex(int position) {
        currentIndex = position;
    }

    @Override
    public int getCount() {
        return parkRecordList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the ViewPager destroy and re-instantiate all pages on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d("JS_PARKING_APP", "instantiateItem is run");
        // The inflated root is both the page view and the key object returned below, which is why
        // isViewFromObject compares by identity.
        View root = View.inflate(mContext, R.layout.adapter_home_parking, null);
        root.setTag(position);
        container.addView(root);

        RelativeLayout mainLayout = (RelativeLayout) root.findViewById(R.id.layout_main);

        TextView carNoText = (TextView) root.findViewById(R.id.tv_car_berth_no);
        TextView parkNameText = (TextView) root.findViewById(R.id.tv_car_parking_name);
        TextView carAmount = (TextView) root.findViewById(R.id.tv_car_parking_price);
        TextView carStopLenth = (TextView) root.findViewById(R.id.tv_parking_time);
        TextView tvPriceLogo = (TextView) root.findViewById(R.id.tv_price_logo);

        ParkRecord parkRecord = parkRecordList.get(position);
        // Draws the duration once with no offset; the timer started next redraws it on the
        // following loop pass and then once per second.
        showParkingInfo(carStopLenth, parkRecord, 0);
        addHandler(position, carStopLenth);
        tvPriceLogo.setText(Html.fromHtml("&yen"));

        // The shared onClick reads the record from this tag to know which page was tapped.
        mainLayout.setTag(parkRecord);

        carNoText.setText(parkRecord.getCarNo());
        parkNameText.setText(parkRecord.getParkName());
        carAmount.setText(StringUtils.convertPennyToYuan(parkRecord.getOrderAmount()));
        mainLayout.setOnClickListener(this);
        return root;
    }

    /**
     * 停车时长动态变化
     */
    private void showParkingInfo(TextView carStopLenth, ParkRecord parkRecord, long disT) {
        // Elapsed time is server time minus start time plus the ticking offset; for example, a
        // 1,800,000 ms difference with disT 5,000 gives 1,805,000 ms, which is then formatted by
        // changeMillis2SpecFormat.
        if (!StringUtils.isEmpty(parkRecord.getSystemTime()) && !StringUtils.isEmpty(parkRecord.getStartTime())) {
            long system = TimeUtils.incomeTime(parkRecord.getSystemTime());
            long startTime = TimeUtils.incomeTime(parkRecord.getStartTime());
            long dis = system - startTime + disT;
            carStopLenth.setText("已停时长：" + TimeUtils.changeMillis2SpecFormat(dis));
        } else {
            // If either time is missing, the raw start time string is shown instead of a duration.
            carStopLenth.setText("入场时间：" + parkRecord.getStartTime());
        }
    }

    /**
     * Each runnable redraws its page, adds 1000 ms to its offset and reposts itself 1000 ms later,
     * so it keeps running until destroyItem removes its callbacks.
     */
    private void addHandler(final int position, final TextView carStopLenth) {
        if (position == 0) {
            mhandler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    // The size check keeps the timer from indexing past a list that has shrunk;
                    // the timer keeps ticking without drawing.
                    if (parkRecordList.size() > 0)
                        showParkingInfo(carStopLenth, parkRecordList.get(0), disTime);
                    disTime += 1000;
                    mhandler.postDelayed(mRunnable, 1000);
                }
            };
            mhandler.post(mRunnable);
        } else if (position == 1) {
            mhandler2 = new Handler();
            mRunnable2 = new Runnable() {
                @Override
                public void run() {
                    if (parkRecordList.size() > 1)
                        showParkingInfo(carStopLenth, parkRecordList.get(1), disTime2);
                    disTime2 += 1000;
                    mhandler2.postDelayed(mRunnable2, 1000);
                }
            };
            mhandler2.post(mRunnable2);
        } else if (position == 2) {
            mhandler3 = new Handler();
            mRunnable3 = new Runnable() {
                @Override
                public void run() {
                    if (parkRecordList.size() > 2)
                        showParkingInfo(carStopLenth, parkRecordList.get(2), disTime3);
                    disTime3 += 1000;
                    mhandler3.postDelayed(mRunnable3, 1000);
                }
            };
            mhandler3.post(mRunnable3);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The page's timer stops with it; a page built again starts its own.
        Handler handler = position == 0 ? mhandler : position == 1 ? mhandler2 : position == 2 ? mhandler3 : null;
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View view) {
        // Only taps on layout_main are handled; any other view id is ignored.
        switch (view.getId()) {
            case R.id.layout_main:
                ParkRecord parkRecord = (ParkRecord)view.getTag();
                if (mListener != null) {
                    mListener.onHomeParkingOrderClicked(parkRecord);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Null until setHomeParkingOrderClickListener is called, and taps are ignored while it is
     * null.
     */
    public OnHomeParkingOrderClickListener mListener;

    public void setHomeParkingOrderClickListener(OnHomeParkingOrderClickListener listener) {
        mListener = listener;
    }

    public interface OnHomeParkingOrderClickListener {
        public void onHomeParkingOrderClicked(ParkRecord parkRecord);
    }



}
