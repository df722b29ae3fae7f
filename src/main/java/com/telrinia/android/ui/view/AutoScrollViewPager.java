/*
 * Drives a ViewPager from a main-thread Handler. startAutoScroll posts a runnable that turns one
 * page and reposts itself. stopAutoScroll and detaching from the window both remove that runnable.
 * dispatchTouchEvent shares the mAutoScroll and mStoppedByTouch flags with these calls. The
 * constructor swaps in a Scroller through reflection so page-turn animations can be stretched.
 */
package com.telrinia.android.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that turns to the next page every interval while auto scroll runs. Past the last
 * page it goes back to the first only with cycling on. With stop-when-touch on, a touch pauses the
 * scrolling until the finger lifts.
 */
public class AutoScrollViewPager extends ViewPager {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Scrolls before reposting, so each run turns one page and schedules the next. A changed
     * interval applies from the next post.
     */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            mHandler.postDelayed(this, mInterval);
        }
    };
    private long mInterval = 1500;
    private boolean mCycle = true;
    private boolean mStopScrollWhenTouch = true;
    private boolean mAutoScroll;
    private boolean mStoppedByTouch;
    private boolean mViewTouched;
    private double mScrollDurationFactor = 1;

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // Page turns take the ViewPager's own duration times the factor.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            // Reuses ViewPager's own interpolator, so only the duration changes. If reflection
            // fails, the stock scroller stays and the factor has no effect.
            scroller.set(this, new Scroller(context, (Interpolator) interpolator.get(null)) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // For example, a 600 ms turn with factor 2 runs 1200 ms. The int cast drops
                    // any fraction.
                    super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollDurationFactor));
                }
            });
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    public void setScrollDurationFactor(double scrollDurationFactor) {
        mScrollDurationFactor = scrollDurationFactor;
    }

    public void setCycle(boolean cycle) {
        mCycle = cycle;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        mStopScrollWhenTouch = stopScrollWhenTouch;
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        // Removing first keeps repeated starts from stacking several runnables. The first turn
        // comes a full interval later.
        mHandler.removeCallbacks(mScrollRunnable);
        mHandler.postDelayed(mScrollRunnable, mInterval);
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        mHandler.removeCallbacks(mScrollRunnable);
    }

    public boolean isViewTouched() {
        return mViewTouched;
    }

    private void scrollOnce() {
        // With zero or one page there is nothing to turn. On the last of 3 pages, next is 3, which
        // wraps to 0 only with cycling on; otherwise the pager stays put.
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        if (count > 1) {
            int next = getCurrentItem() + 1;
            if (next < count) {
                setCurrentItem(next, true);
            } else if (mCycle) {
                setCurrentItem(0, true);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mViewTouched = true;
            if (mStopScrollWhenTouch && mAutoScroll) {
                // Records that the touch, not a caller, paused scrolling, so the lift resumes only
                // scrolling that was running.
                mStoppedByTouch = true;
                stopAutoScroll();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mViewTouched = false;
            if (mStoppedByTouch) {
                mStoppedByTouch = false;
                startAutoScroll();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mScrollRunnable);
        super.onDetachedFromWindow();
    }
}
