// Stand-in for the Phoenix pull-to-refresh library (com.yalantis.phoenix.PullToRefreshView),
// written for this project. It holds one list; pulling it down while it is at its top calls
// onRefresh, and while refreshing a spinner shows above the list.
package com.yalantis.phoenix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * Unlike Phoenix, which draws an animated sun-and-city picture above the list and eases it back
 * when released or when refreshing stops, this stub shows a plain indeterminate ProgressBar and
 * moves the list to its new offset at once.
 */
public class PullToRefreshView extends ViewGroup {

    private static final float DRAG_RATE = .5f;

    private final ProgressBar mProgress;
    private final int mTotalDragDistance;
    private final int mTouchSlop;
    private View mTarget;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private float mInitialY;
    private int mOffset;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The refresh distance here is 64 dp, where Phoenix uses 120 dp.
        mTotalDragDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mProgress = new ProgressBar(context);
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(View.GONE);
        addView(mProgress);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Shows or hides the refreshing state. It does not call the listener.
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mBeingDragged = false;
        mOffset = refreshing ? mTotalDragDistance : 0;
        mProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        requestLayout();
    }

    private View getTarget() {
        if (mTarget == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != mProgress) {
                    mTarget = getChildAt(i);
                    break;
                }
            }
        }
        return mTarget;
    }

    private boolean canChildScrollUp() {
        View target = getTarget();
        return target != null && target.canScrollVertically(-1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View target = getTarget();
        if (target != null) {
            target.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        mProgress.measure(MeasureSpec.makeMeasureSpec(mTotalDragDistance, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(mTotalDragDistance, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View target = getTarget();
        if (target != null) {
            target.layout(left, top + mOffset, left + target.getMeasuredWidth(),
                    top + mOffset + target.getMeasuredHeight());
        }
        int progressLeft = (r - l - mProgress.getMeasuredWidth()) / 2;
        int progressTop = top + (mTotalDragDistance - mProgress.getMeasuredHeight()) / 2;
        mProgress.layout(progressLeft, progressTop, progressLeft + mProgress.getMeasuredWidth(),
                progressTop + mProgress.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - mInitialY > mTouchSlop) {
                    mBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialY;
                if (!mBeingDragged && dy > mTouchSlop && !canChildScrollUp()) {
                    mBeingDragged = true;
                }
                if (mBeingDragged) {
                    mOffset = (int) Math.min(Math.max(dy * DRAG_RATE, 0), 2 * mTotalDragDistance);
                    requestLayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && mOffset >= mTotalDragDistance) {
                        setRefreshing(true);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                        return true;
                    }
                }
                mOffset = 0;
                requestLayout();
                return true;
        }
        return true;
    }
}
