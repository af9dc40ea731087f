// Stand-in for ZoomPreviewPicture's GPreviewActivity: a plain full-screen pager of images, one page fragment
// each, drawn by the loader registered with ZoomMediaLoader, with a "n/total" indicator (no zoom or transitions).
package com.previewlibrary;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.previewlibrary.loader.MySimpleTarget;

import java.util.ArrayList;
import java.util.List;

public class GPreviewActivity extends FragmentActivity {
    static final String EXTRA_URLS = "preview_urls";
    static final String EXTRA_INDEX = "preview_index";
    static final String EXTRA_SINGLE_FLING = "preview_single_fling";
    static final String EXTRA_DRAG = "preview_drag";
    static final String EXTRA_NUMBER = "preview_number";

    private GestureDetector mGestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> extra = getIntent().getStringArrayListExtra(EXTRA_URLS);
        final List<String> urls = extra == null ? new ArrayList<String>() : extra;
        final boolean singleFling = getIntent().getBooleanExtra(EXTRA_SINGLE_FLING, false);
        final boolean drag = getIntent().getBooleanExtra(EXTRA_DRAG, false);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        root.addView(pager);
        final TextView indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        indicator.setVisibility(getIntent().getBooleanExtra(EXTRA_NUMBER, false) ? View.VISIBLE : View.GONE);
        root.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public Fragment getItem(int position) {
                Fragment page = new PageFragment();
                Bundle args = new Bundle();
                args.putString("url", urls.get(position));
                page.setArguments(args);
                return page;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setText((position + 1) + "/" + urls.size());
            }
        });
        int index = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_INDEX, 0), urls.size() - 1));
        pager.setCurrentItem(index);
        indicator.setText((index + 1) + "/" + urls.size());
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleFling) {
                    finish();
                }
                return singleFling;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fast, mostly vertical fling closes at once (velocityY 900 against velocityX
                // 300 gives 900 > 600); the library instead drags the image with the finger before
                // closing.
                boolean close = drag && Math.abs(velocityY) > 2 * Math.abs(velocityX);
                if (close) {
                    finish();
                }
                return close;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /** One image page: a progress spinner until the loader reports the image loaded or failed. */
    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout layout = new FrameLayout(getActivity());
            final ImageView image = new ImageView(getActivity());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            layout.addView(image);
            final ProgressBar progress = new ProgressBar(getActivity());
            layout.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            if (ZoomMediaLoader.getInstance().mLoader != null) {
                ZoomMediaLoader.getInstance().mLoader.displayImage(this, getArguments().getString("url"), image, new MySimpleTarget() {
                    @Override
                    public void onResourceReady() {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        progress.setVisibility(View.GONE);
                        image.setImageDrawable(errorDrawable);
                    }
                });
            }
            return layout;
        }

        @Override
        public void onStop() {
            super.onStop();
            if (ZoomMediaLoader.getInstance().mLoader != null) {
                ZoomMediaLoader.getInstance().mLoader.onStop(this);
            }
        }
    }
}
