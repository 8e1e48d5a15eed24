// Stand-in for the base-rvadapter library (com.zhy.adapter.recyclerview) used by this app.
package com.zhy.adapter.recyclerview.base;

/**
 * One kind of row: its layout, which items it takes, and how it fills a row.
 */
public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
