// Stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh.layout, 1.x API) used by this app.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Called when the content reaches its end while load-more is enabled.
 */
public interface OnLoadMoreListener {
    void onLoadMore(SmartRefreshLayout refreshLayout);
}
