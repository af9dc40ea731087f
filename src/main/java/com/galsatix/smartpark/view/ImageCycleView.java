/*
 * Runs an auto-advancing banner pager. setImageResources replaces the data, rebuilds the dots,
 * installs a new adapter and starts the timer. mCycle then advances one page per tick on the
 * view's Handler, rescheduling itself only while there is more than one banner. Swipes and timer
 * moves both reach showDot through the page listener. A touch-down pauses the timer, a touch-up or
 * cancel restarts it, and detaching stops it.
 */
package com.galsatix.smartpark.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galsatix.smartpark.R;
import com.galsatix.smartpark.bean.BannerAdInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner carousel: a ViewPager over the banners that turns every CYCLE_MS while not touched, with
 * one dot per banner. With more than one banner the page count is unbounded and page p shows
 * banner p % size, so it can cycle forever in both directions.
 */
public class ImageCycleView extends FrameLayout {
    private static final long CYCLE_MS = 3000;

    public interface ImageCycleViewListener {
        void onImageClick(BannerAdInfo info, int position, View imageView);
    }

    private final ViewPager mViewPager;
    private final LinearLayout mDots;
    private final Handler mHandler = new Handler();
    /**
     * The view keeps its own copy, cleared and refilled on each setImageResources, so later
     * changes to the caller's list do not reach the adapter.
     */
    private final List<BannerAdInfo> mInfos = new ArrayList<BannerAdInfo>();
    private ImageCycleViewListener mListener;
    private final Runnable mCycle = new Runnable() {
        @Override
        public void run() {
            // With zero or one banner the runnable stops instead of rescheduling, and it stays
            // stopped until startCycle runs again.
            if (mInfos.size() > 1) {
                // Scrolls smoothly to the next page. The page index keeps growing and the adapter
                // maps it back to a banner with the modulo.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                mHandler.postDelayed(this, CYCLE_MS);
            }
        }
    };

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_image_cycle, this);
        mViewPager = (ViewPager) findViewById(R.id.vp_image_cycle);
        mDots = (LinearLayout) findViewById(R.id.ll_image_cycle_dots);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires for both timer and swipe changes. showDot receives the raw page index and
                // reduces it itself.
                showDot(position);
            }
        });
    }

    public void setImageResources(List<BannerAdInfo> infos, ImageCycleViewListener listener) {
        mInfos.clear();
        mInfos.addAll(infos);
        mListener = listener;
        mDots.removeAllViews();
        // 8 dp in pixels, so 24 px at density 3.0. Each dot is size×size with half that size as
        // its left and right margin.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mInfos.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            mDots.addView(dot, params);
        }
        // A fresh adapter sends the ViewPager back to page 0, which is why dot 0 is lit next.
        mViewPager.setAdapter(new CyclePagerAdapter());
        showDot(0);
        // startCycle removes any pending tick first, so setting the data again never runs two
        // timers.
        startCycle();
    }

    public void setCurrentItem(int index) {
        // Jumps without animation. With several banners the dot is found by modulo, so index 7
        // with 3 banners lights dot 1.
        mViewPager.setCurrentItem(index, false);
        showDot(index);
    }

    private void showDot(int position) {
        for (int i = 0; i < mDots.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // The modulo maps any page index onto a dot, so page 7 with 3 dots lights dot 1. With
            // no dots the loop body never runs, so the modulo by zero is never reached. New
            // drawables are made on every call.
            dot.setColor(i == position % mDots.getChildCount() ? 0xFFFFFFFF : 0x80FFFFFF);
            mDots.getChildAt(i).setBackground(dot);
        }
    }

    private void startCycle() {
        mHandler.removeCallbacks(mCycle);
        mHandler.postDelayed(mCycle, CYCLE_MS);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch on the view or its children pauses auto-advance before the pager sees the
        // event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mHandler.removeCallbacks(mCycle);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            startCycle();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so the Handler no longer advances a detached view. Reattaching does not
        // restart it; only a touch release or new data does.
        mHandler.removeCallbacks(mCycle);
        super.onDetachedFromWindow();
    }

    private class CyclePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Integer.MAX_VALUE pages make the loop practically endless. A single banner gives a
            // plain one-page pager, and no banners give an empty one.
            return mInfos.size() > 1 ? Integer.MAX_VALUE : mInfos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps the unbounded page position to a banner, so position 5 with 2 banners shows
            // index 1. The click listener receives this index, not the page position.
            final int index = position % mInfos.size();
            final BannerAdInfo info = mInfos.get(index);
            final ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // A banner without an image URL falls back to its local drawable resource.
            if (TextUtils.isEmpty(info.getBannerImageUrl())) {
                imageView.setImageResource(info.getResourceId());
            } else {
                ImageLoader.getInstance().displayImage(info.getBannerImageUrl(), imageView);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onImageClick(info, index, imageView);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the ImageView itself, which matches the identity check in
            // isViewFromObject.
            container.removeView((View) object);
        }
    }
}
