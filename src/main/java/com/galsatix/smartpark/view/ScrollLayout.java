/*
 * The content's top is the negated vertical scroll offset, which top() and topOf() turn into
 * distances from this view's top. Drags begin in startDrag and move the content by clamped
 * scrollTo calls. On release, settle() picks a status for animateTo(), whose Scroller the posted
 * mStep advances every 16 ms. mTarget is non-null only while that animation runs; jumpTo() and
 * startDrag() clear it, which stops the step loop. finish() records the status reached and tells
 * the listener.
 */
package com.galsatix.smartpark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.yinglan.scrolllayout.content.ContentListView;

/**
 * Bottom sheet over the map. Its content is shifted down by scrolling, so that the content's top
 * lies minOffset below this view's top when OPENED, maxOffset when CLOSED, and exitOffset above
 * its bottom when EXIT. A vertical drag moves the content; on release it settles on the nearest
 * state beyond the start one in the drag direction if the drag was at least scrollLength long,
 * otherwise back on the start state, and the move listener is told the state it goes to. Touches
 * above the content fall through to the views below.
 */
public class ScrollLayout extends FrameLayout {

    public enum Status {
        EXIT, OPENED, CLOSED
    }

    public enum OnMoveType {
        ON_MOVE_TO_OPEN, ON_MOVE_TO_CLOSE, ON_MOVE_TO_EXIT
    }

    public interface OnScrollChangedListener {
        void onScrollProgressChanged(float currentProgress);

        void onScrollFinished(Status currentStatus);

        void onChildScroll(int top);
    }

    public interface OnMoveActionListener {
        void OnMove(String onMoveType);
    }

    private final Scroller mScroller;
    /**
     * The system's distance a finger may move before the move counts as a drag.
     */
    private final int mTouchSlop;
    /**
     * Starts CLOSED, so the first size change places the content at maxOffset.
     */
    private Status mStatus = Status.CLOSED;
    private Status mTarget;
    /**
     * Changing these does not move the content. They take effect at the next jump, animation, drag
     * or size change.
     */
    private int mMinOffset, mMaxOffset, mExitOffset, mScrollLength;
    private boolean mIsSupportExit = true, mAllowHorizontalScroll = true, mDragging;
    private float mDownX, mDownY, mLastY;
    private int mDownTop;
    private ContentListView mListView;
    private OnScrollChangedListener mOnScrollChangedListener;
    private OnMoveActionListener mOnMoveActionListener;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScrollLength(int length) {
        mScrollLength = length;
    }

    public void setMinOffset(int offset) {
        mMinOffset = offset;
    }

    public void setMaxOffset(int offset) {
        mMaxOffset = offset;
    }

    public void setExitOffset(int offset) {
        mExitOffset = offset;
    }

    public void setIsSupportExit(boolean supportExit) {
        mIsSupportExit = supportExit;
    }

    public void setAllowHorizontalScroll(boolean allow) {
        mAllowHorizontalScroll = allow;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }

    public void setOnMoveActionListener(OnMoveActionListener listener) {
        mOnMoveActionListener = listener;
    }

    /**
     * Replaces any scroll listener the list had. During interception the list is also asked
     * whether it can still scroll toward its start.
     */
    public void setmListView(ContentListView listView) {
        mListView = listView;
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOnScrollChangedListener != null && view.getChildCount() > 0) {
                    mOnScrollChangedListener.onChildScroll(view.getChildAt(0).getTop());
                }
            }
        });
    }

    public void setToOpen() {
        jumpTo(Status.OPENED);
    }

    public void setToExit() {
        jumpTo(Status.EXIT);
    }

    public void scrollToOpen() {
        animateTo(Status.OPENED);
    }

    public void scrollToExit() {
        animateTo(Status.EXIT);
    }

    private int topOf(Status status) {
        if (status == Status.OPENED) {
            return mMinOffset;
        }
        // EXIT never lies above CLOSED. Height 1000, maxOffset 600 and exitOffset 200 give 800,
        // while exitOffset 500 gives max(600, 500) = 600.
        return status == Status.CLOSED ? mMaxOffset : Math.max(mMaxOffset, getHeight() - mExitOffset);
    }

    private int top() {
        // The content is shifted down by a negative scroll, so scrollY -600 means a top of 600.
        return -getScrollY();
    }

    private void jumpTo(Status status) {
        mScroller.abortAnimation();
        mTarget = null;
        scrollTo(0, -topOf(status));
        finish(status);
    }

    private void animateTo(Status status) {
        mScroller.abortAnimation();
        mTarget = status;
        // Start plus dy ends at scrollY -topOf(status). A 300 px move lasts 100 + 150 = 250 ms,
        // and from 800 px on the duration is capped at 500 ms.
        int dy = top() - topOf(status);
        mScroller.startScroll(0, getScrollY(), 0, dy, Math.min(500, 100 + Math.abs(dy) / 2));
        removeCallbacks(mStep);
        post(mStep);
    }

    private void finish(Status status) {
        mStatus = status;
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollFinished(status);
        }
    }

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            // Null here means a jump or a new drag cancelled the animation.
            if (mTarget == null) {
                return;
            }
            if (mScroller.computeScrollOffset()) {
                scrollTo(0, mScroller.getCurrY());
                postDelayed(this, 16);
            } else {
                // Snapping with the current topOf ends exactly on the target even if the size
                // changed meanwhile.
                scrollTo(0, -topOf(mTarget));
                Status status = mTarget;
                mTarget = null;
                finish(status);
            }
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // EXIT's top depends on the height, so a resting sheet is re-placed; an animation or drag
        // keeps control.
        if (mTarget == null && !mDragging) {
            scrollTo(0, -topOf(mStatus));
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int range = topOf(Status.EXIT) - mMinOffset;
        if (mOnScrollChangedListener != null && range > 0) {
            // 0 at the EXIT top, 1 at the OPENED top: minOffset 100, EXIT 800 and top 450 give
            // (800 - 450) / 700 = 0.5.
            float progress = (topOf(Status.EXIT) - top()) / (float) range;
            mOnScrollChangedListener.onScrollProgressChanged(Math.max(0f, Math.min(1f, progress)));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
            float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
            // When children may scroll sideways, the move must also be more vertical than
            // horizontal.
            if (Math.abs(dy) > mTouchSlop && (!mAllowHorizontalScroll || Math.abs(dy) > Math.abs(dx))) {
                boolean listScrolls = mListView != null && mListView.canScrollVertically(-1);
                // When open, upward moves, and downward ones while the list can still scroll
                // toward its start, are left to the children.
                if (mStatus == Status.OPENED && (dy < 0 || listScrolls)) {
                    return false;
                }
                startDrag(ev.getY());
                return true;
            }
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only down events no child took reach here. Any that land below the content top
                // start a drag at once.
                if (ev.getY() < top()) {
                    return false;
                }
                startDrag(ev.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDrag(ev.getY());
                }
                int bottom = mIsSupportExit ? topOf(Status.EXIT) : mMaxOffset;
                // Clamped to minOffset and the EXIT top, or to maxOffset when exit is off: top 500
                // plus a 30 px move down gives 530.
                int newTop = Math.max(mMinOffset, Math.min(bottom, top() + (int) (ev.getY() - mLastY)));
                mLastY = ev.getY();
                scrollTo(0, -newTop);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap also started a drag on its down event, but settle() then sees no movement
                // and changes nothing.
                if (mDragging) {
                    mDragging = false;
                    settle();
                }
                return true;
            default:
                return true;
        }
    }

    private void startDrag(float y) {
        mScroller.abortAnimation();
        mTarget = null;
        mDragging = true;
        mLastY = y;
        mDownTop = top();
    }

    private void settle() {
        int moved = top() - mDownTop;
        if (moved == 0) {
            return;
        }
        // A short drag, or one with no status beyond the start in its direction, animates back to
        // the current status.
        Status target = mStatus;
        if (Math.abs(moved) >= mScrollLength) {
            int best = Integer.MAX_VALUE;
            for (Status status : Status.values()) {
                int t = topOf(status);
                // Candidates lie past the drag's start in its direction (the long product avoids
                // overflow), and the one nearest the current top wins. With tops 100, 600 and 900,
                // scrollLength 200 and a drag from 100 to 400, CLOSED (200 away) beats EXIT (500
                // away).
                if ((status != Status.EXIT || mIsSupportExit) && (long) (t - mDownTop) * moved > 0 && Math.abs(t - top()) < best) {
                    best = Math.abs(t - top());
                    target = status;
                }
            }
        }
        animateTo(target);
        if (mOnMoveActionListener != null) {
            OnMoveType type = target == Status.OPENED ? OnMoveType.ON_MOVE_TO_OPEN
                    : target == Status.CLOSED ? OnMoveType.ON_MOVE_TO_CLOSE : OnMoveType.ON_MOVE_TO_EXIT;
            // The listener gets the constant's name, e.g. ON_MOVE_TO_CLOSE, when the animation
            // starts.
            mOnMoveActionListener.OnMove(type.name());
        }
    }
}
