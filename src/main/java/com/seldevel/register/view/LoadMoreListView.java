package com.seldevel.register.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView that asks its OnLoadMore for the next page when the user stops scrolling at the last
 * row. A "加载中..." footer shows until onLoadComplete() is called; no new request is made
 * meanwhile.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    private OnLoadMore onLoadMore;
    private TextView footerView;
    private boolean isLoading = false;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        footerView = new TextView(context);
        footerView.setText("加载中...");
        footerView.setGravity(Gravity.CENTER);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        footerView.setPadding(padding, padding, padding, padding);
        setOnScrollListener(this);
    }

    public void setLoadMoreListen(OnLoadMore onLoadMore) {
        this.onLoadMore = onLoadMore;
    }

    /**
     * 加载完成
     */
    public void onLoadComplete() {
        isLoading = false;
        removeFooterView(footerView);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only rows of the adapter's own items count, not headers or footers.
        int itemCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        if (scrollState == SCROLL_STATE_IDLE && !isLoading && onLoadMore != null && itemCount > 0
                && getLastVisiblePosition() == getCount() - 1) {
            isLoading = true;
            addFooterView(footerView, null, false);
            onLoadMore.loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface OnLoadMore {
        void loadMore();
    }
}
