/*
 * List with a pull-to-refresh header and a load-more footer. Dragging down while the header row is
 * at the top grows the header content by the finger distance divided by OFFSET_RADIO; releasing
 * beyond the 60 dp header height starts a refresh, otherwise the header collapses. Load more
 * starts from a footer tap or, with auto load on, when scrolling stops at the end. Each start sets
 * mRefreshing or mLoading, shows a spinner and calls the listener once; the caller must end it
 * with stopRefresh or stopLoadMore, and disabling pull load is the only other path that clears
 * mLoading.
 */
package com.eltevik.club.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Damps the drag, e.g. a 90 px finger move adds 50 px of header.
     */
    private static final float OFFSET_RADIO = 1.8f;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * May be null; refresh and load still switch their UI state without it.
     */
    private IXListViewListener mListener;
    private final LinearLayout mHeader;
    private final LinearLayout mHeaderContent;
    private final TextView mHeaderHint;
    private final ProgressBar mHeaderProgress;
    /**
     * Both the release threshold and the height kept while refreshing.
     */
    private final int mHeaderHeight;
    private final LinearLayout mFooterContent;
    private final TextView mFooterHint;
    private final ProgressBar mFooterProgress;
    private boolean mEnablePullRefresh = true;
    /**
     * Off by default; setPullLoadEnable(true) shows the footer, and auto load needs
     * setAutoLoadEnable as well.
     */
    private boolean mEnablePullLoad = false;
    private boolean mEnableAutoLoad = false;
    private boolean mRefreshing = false;
    private boolean mLoading = false;
    /**
     * -1 marks no gesture in progress.
     */
    private float mLastY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mHeaderHeight = (int) (60 * density);

        mHeader = new LinearLayout(context);
        mHeader.setGravity(Gravity.BOTTOM);
        mHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderHint = new TextView(context);
        mHeaderHint.setText("下拉刷新");
        mHeaderContent.addView(mHeaderProgress);
        mHeaderContent.addView(mHeaderHint);
        // The content starts at height 0 and is bottom-aligned in its wrapper, so growing it
        // reveals the hint from the bottom.
        mHeader.addView(mHeaderContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // As a header the wrapper takes position 0, so getFirstVisiblePosition() == 0 means it is
        // at the top.
        addHeaderView(mHeader, null, false);

        LinearLayout footer = new LinearLayout(context);
        mFooterContent = new LinearLayout(context);
        mFooterContent.setGravity(Gravity.CENTER);
        // Hidden until setPullLoadEnable(true).
        mFooterContent.setVisibility(View.GONE);
        mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFooterProgress.setVisibility(View.GONE);
        mFooterHint = new TextView(context);
        mFooterHint.setText("查看更多");
        mFooterContent.addView(mFooterProgress);
        mFooterContent.addView(mFooterHint);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps go through startLoadMore, which ignores them while disabled or already
                // loading.
                startLoadMore();
            }
        });
        footer.addView(mFooterContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density)));
        addFooterView(footer, null, false);

        // The list listens to its own scroll state; a later setOnScrollListener call replaces this
        // listener and auto load stops.
        super.setOnScrollListener(this);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE hides the hint, and touch handling stops growing the header while disabled.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Disabling drops any pending load flag; the hint and spinner reset unless a load is still
        // running.
        if (!enable) {
            mLoading = false;
        }
        mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (!mLoading) {
            mFooterHint.setText("查看更多");
            mFooterProgress.setVisibility(View.GONE);
        }
    }

    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void autoRefresh() {
        // Does not check mEnablePullRefresh, so it refreshes even when dragging is disabled.
        if (!mRefreshing) {
            startRefresh();
        }
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is running.
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderProgress.setVisibility(View.GONE);
            mHeaderHint.setText("下拉刷新");
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mLoading) {
            mLoading = false;
            mFooterProgress.setVisibility(View.GONE);
            mFooterHint.setText("查看更多");
        }
    }

    private void startRefresh() {
        mRefreshing = true;
        setHeaderHeight(mHeaderHeight);
        mHeaderProgress.setVisibility(View.VISIBLE);
        mHeaderHint.setText("正在加载...");
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Guards against a second onLoadMore while one is pending.
        if (!mEnablePullLoad || mLoading) {
            return;
        }
        mLoading = true;
        mFooterProgress.setVisibility(View.VISIBLE);
        mFooterHint.setText("正在加载...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        // Negative heights from upward drags are clamped to 0.
        lp.height = Math.max(0, height);
        mHeaderContent.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no recorded down starts from the current position, giving a zero
                // delta.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int visible = mHeaderContent.getLayoutParams().height;
                // Tracks the header only when enabled, not refreshing, at the top, and either
                // already open or moving down; an upward move shrinks an open header.
                if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0 && (visible > 0 || deltaY > 0)) {
                    // e.g. height 40 and a 36 px move give 40 + 20 = 60.
                    setHeaderHeight(visible + (int) (deltaY / OFFSET_RADIO));
                    // The hint switches to release-to-refresh once the height exceeds
                    // mHeaderHeight.
                    mHeaderHint.setText(mHeaderContent.getLayoutParams().height > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
                    // Keeps the list pinned to the top while the header grows.
                    setSelection(0);
                }
                break;
            // Any other action, including UP and CANCEL, ends the gesture; while refreshing the
            // header stays at its full refreshing height.
            default:
                mLastY = -1;
                if (!mRefreshing) {
                    if (mEnablePullRefresh && mHeaderContent.getLayoutParams().height > mHeaderHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // The base class still gets every event, so normal scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so this fires when the footer is on screen;
        // startLoadMore still checks mEnablePullLoad.
        if (scrollState == SCROLL_STATE_IDLE && mEnableAutoLoad && getLastVisiblePosition() >= getCount() - 1) {
            startLoadMore();
        }
    }

    /**
     * Loading is decided only when scrolling stops, not during it.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
