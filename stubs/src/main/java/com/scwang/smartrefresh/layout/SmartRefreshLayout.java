// Stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh.layout, 1.x API) used by this app.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.core.view.ScrollingView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Pull-to-refresh and load-more container around one content view (declared as its child in the
 * layout). Pull-down is handled by an inner SwipeRefreshLayout that the content is moved into.
 * Load-more fires when the content cannot scroll further down and either the user drags up there,
 * or (with auto load-more) the content is scrolled to its end. A small spinner shows at the bottom
 * while loading.
 */
public class SmartRefreshLayout extends FrameLayout {

    private final SwipeRefreshLayout swipe;
    private final ProgressBar loadMoreBar;
    private final int touchSlop;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = false;
    private boolean loadMoreSetManually = false;
    private boolean enableAutoLoadMore = true;
    private boolean loadingMore = false;
    private float downY;
    private View content;
    private View scrollTarget;

    private final ViewTreeObserver.OnScrollChangedListener scrollChangedListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    View target = findScrollTarget();
                    // Only a list that has actually been scrolled (it can scroll back up) triggers
                    // auto load-more at its end; a short list waits for a pull-up instead.
                    if (enableAutoLoadMore && target != null && target.canScrollVertically(-1)
                            && !target.canScrollVertically(1)) {
                        startLoadMore();
                    }
                }
            };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        swipe = new SwipeRefreshLayout(context);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        });
        swipe.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                View target = findScrollTarget();
                return target != null && target.canScrollVertically(-1);
            }
        });
        loadMoreBar = new ProgressBar(context);
        loadMoreBar.setVisibility(GONE);
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        LayoutParams barParams = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        barParams.bottomMargin = size / 4;
        loadMoreBar.setLayoutParams(barParams);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child from the layout is the content; it moves into the SwipeRefreshLayout.
        content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content != null) {
            removeView(content);
            swipe.addView(content, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        addView(swipe, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(loadMoreBar);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                View target = findScrollTarget();
                // Dragging up while the content is already at its end asks for more.
                if (downY - ev.getY() > touchSlop && (target == null || !target.canScrollVertically(1))) {
                    startLoadMore();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** The view that scrolls: the content itself or the first scrolling view inside it. */
    private View findScrollTarget() {
        if (scrollTarget == null && content != null) {
            scrollTarget = findScrolling(content);
            if (scrollTarget == null) {
                scrollTarget = content;
            }
        }
        return scrollTarget;
    }

    private static View findScrolling(View view) {
        if (view instanceof AbsListView || view instanceof ScrollView || view instanceof ScrollingView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrolling(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void startLoadMore() {
        if (!enableLoadMore || loadingMore || swipe.isRefreshing() || loadMoreListener == null) {
            return;
        }
        loadingMore = true;
        loadMoreBar.setVisibility(VISIBLE);
        loadMoreListener.onLoadMore(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /** Setting a load-more listener turns load-more on unless setEnableLoadMore was called. */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        if (!loadMoreSetManually) {
            enableLoadMore = true;
        }
    }

    public void setEnableLoadMore(boolean enabled) {
        loadMoreSetManually = true;
        enableLoadMore = enabled;
    }

    public void setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
    }

    /** Shows the refresh spinner and calls the refresh listener. */
    public void autoRefresh() {
        swipe.setRefreshing(true);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    public void finishRefresh() {
        swipe.setRefreshing(false);
    }

    public void finishLoadMore() {
        loadingMore = false;
        loadMoreBar.setVisibility(GONE);
    }

    /** The layout as a View, for posting delayed work. */
    public SmartRefreshLayout getLayout() {
        return this;
    }
}
