package com.mivorio.dev180329.app306957;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * Wraps a scrolling list and turns a drag past its top or bottom end into a refresh: the content
 * follows the finger, and a release far enough shows the refreshing state and calls the listener's
 * onRefresh(); hasPullFromTop() then tells whether the pull came from the top. While refreshing
 * (setRefreshing() until onRefreshComplete()) pulls are ignored.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    /**
     * Refresh listener: onRefresh() fires when a pull is released far enough.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    private final T refreshableView;
    private final int touchSlop;
    /** How far a pull must reach, in pixels, to refresh. */
    private final float refreshDistance;
    private OnRefreshListener refreshListener = null;
    private boolean refreshing = false;
    private boolean pulling = false;
    private boolean pulledFromTop = true;
    private float startY;

    public PullToRefreshBase(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = 60 * getResources().getDisplayMetrics().density;
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Shows or hides the refreshing state. */
    protected abstract void onRefreshingChanged(boolean isRefreshing);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnScrollListener(final AbsListView.OnScrollListener listener) {
        refreshableView.setOnScrollListener(listener);
    }

    public final void setOnRefreshListener(final OnRefreshListener listener) {
        refreshListener = listener;
    }

    /** Ends the refreshing state. */
    public final void onRefreshComplete() {
        refreshing = false;
        onRefreshingChanged(false);
    }

    /** Shows the refreshing state. */
    public final void setRefreshing() {
        refreshing = true;
        onRefreshingChanged(true);
    }

    /** True when the last pull started at the top of the list. */
    public final boolean hasPullFromTop() {
        return pulledFromTop;
    }

    private boolean isAtTop() {
        final View first = refreshableView.getChildAt(0);
        return refreshableView.getFirstVisiblePosition() == 0
                && (first == null || first.getTop() >= refreshableView.getPaddingTop());
    }

    private boolean isAtBottom() {
        final View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
        return refreshableView.getLastVisiblePosition() >= refreshableView.getCount() - 1
                && (last == null || last.getBottom() <= refreshableView.getHeight() - refreshableView.getPaddingBottom());
    }

    /** Starts a pull once a move past the touch slop leaves an end of the list. */
    private void checkPull(final MotionEvent event) {
        final float dy = event.getY() - startY;
        if (!refreshing && Math.abs(dy) > touchSlop && (dy > 0 ? isAtTop() : isAtBottom())) {
            pulling = true;
            pulledFromTop = dy > 0;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
            pulling = false;
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE && !pulling) {
            checkPull(event);
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                pulling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pulling) {
                    checkPull(event);
                }
                break;
            default:
                break;
        }
        if (!pulling) {
            return false;
        }
        final float dy = event.getY() - startY;
        // only the pulled direction counts; the content moves at half the finger's speed
        final float pulled = pulledFromTop ? Math.max(0, dy) : Math.min(0, dy);
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            scrollTo(0, (int) (-pulled / 2));
        }
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            scrollTo(0, 0);
            pulling = false;
            if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(pulled) >= refreshDistance) {
                setRefreshing();
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        }
        return true;
    }
}
