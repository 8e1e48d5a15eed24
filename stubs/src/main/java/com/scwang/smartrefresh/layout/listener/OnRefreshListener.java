// Stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh.layout, 1.x API) used by this app.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Called when the user pulls the content down past the trigger distance, or on autoRefresh().
 */
public interface OnRefreshListener {
    void onRefresh(SmartRefreshLayout refreshLayout);
}
