/*
 * Wraps another RecyclerView adapter and puts a list of header views ahead of its rows, so an
 * adapter position equals the header count plus the data position. Each positional step (view
 * type, bind, forwarded data change, click and removal) adds or subtracts getHeadSize() to move
 * between the two scales. Headers get view types counted up from Integer.MIN_VALUE and are shown
 * inside a FrameLayout created here, while other types and holders come from the wrapped adapter.
 * The observer registered in the constructor keeps the RecyclerView in step with the wrapped
 * adapter's data, and headers change only through addHeader.
 */
package com.fenritra.scenemanage.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带头部的RecyclerView适配器：包裹一个数据适配器(通常是MultiItemTypeAdapter)，在数据行前加入头部视图。
 * 点击回调和notifyItemRemovedHF使用数据位置(不含头部)，与数据列表的下标一致。
 */
public class RecyclerAdapterWithHF extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header view types count down from here, so they never meet the wrapped adapter's types.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;

    /**
     * The wrapped data adapter, which sees only data positions and knows nothing of headers.
     */
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    /**
     * Header views in display order, so a header's index in this list is also its adapter
     * position.
     */
    private final List<View> mHeaders = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    @SuppressWarnings("unchecked")
    public RecyclerAdapterWithHF(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        // An unchecked cast lets holders of the base ViewHolder type be passed back to the wrapped
        // adapter's onBindViewHolder.
        mAdapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
        // Changes notified on the wrapped adapter reach the RecyclerView, shifted past the headers.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // For example, with 2 headers a change at data position 0 is reported at adapter
                // position 2.
                notifyItemRangeChanged(positionStart + getHeadSize(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + getHeadSize(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeadSize(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeadSize(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is not shifted but answered with a full refresh, which also rebinds the
                // headers.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 添加头部视图，显示在数据行之前
     */
    public void addHeader(View view) {
        mHeaders.add(view);
        // The new header goes after the earlier headers and before data row 0, so its position is
        // the last header index.
        notifyItemInserted(mHeaders.size() - 1);
    }

    /**
     * 刷新头部与全部数据行
     */
    public void notifyDataSetChangedHF() {
        notifyDataSetChanged();
    }

    /**
     * 移除数据行
     *
     * @param position 数据位置(不含头部)
     */
    public void notifyItemRemovedHF(int position) {
        // Takes a data position. For example, with 1 header, data row 0 is removed at adapter
        // position 1.
        notifyItemRemoved(position + getHeadSize());
    }

    private int getHeadSize() {
        return mHeaders.size();
    }

    private boolean isHeader(int position) {
        // Positions below the header count are headers, and the rest belong to the wrapped
        // adapter.
        return position < mHeaders.size();
    }

    @Override
    public int getItemCount() {
        // Headers plus data rows. With no headers this is just the wrapped adapter's count.
        return mHeaders.size() + mAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            // Each header gets its own type, for example Integer.MIN_VALUE + 1 for the second one.
            // Header holders are therefore pooled apart from data holders and from each other.
            return TYPE_HEADER + position;
        }
        return mAdapter.getItemViewType(position - getHeadSize());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Recognises the header type range built in getItemViewType. Any other type is handed to
        // the wrapped adapter unchanged.
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + mHeaders.size()) {
            // The header view itself is put into this full-width frame on bind.
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new HeaderViewHolder(frameLayout);
        }
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position)) {
            FrameLayout frameLayout = (FrameLayout) holder.itemView;
            View header = mHeaders.get(position);
            // Skipped when this frame already holds the header. Otherwise the header must first
            // leave any earlier parent, since a view can have only one, and the frame is emptied
            // of a previous header.
            if (header.getParent() != frameLayout) {
                if (header.getParent() != null) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                frameLayout.removeAllViews();
                frameLayout.addView(header);
            }
            return;
        }
        // The wrapped adapter binds with the data position. For example, adapter position 3 with 2
        // headers binds data row 1.
        mAdapter.onBindViewHolder(holder, position - getHeadSize());
        // Set after the wrapped adapter's bind, so these replace any row listeners it set.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind, so it stays
                    // right after rows move. NO_POSITION means the holder is no longer laid out,
                    // and the click is dropped.
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION && onItemClickListener != null) {
                        onItemClickListener.onItemClick(RecyclerAdapterWithHF.this, holder, adapterPosition - getHeadSize());
                    }
                }
            });
        }
        if (onItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION && onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(RecyclerAdapterWithHF.this, holder, adapterPosition - getHeadSize());
                        // Returning true consumes the long press, so no ordinary click follows it.
                        return true;
                    }
                    // With no listener or no valid position, the long press is left unconsumed.
                    return false;
                }
            });
        }
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * 数据行点击，position为数据位置(不含头部)
     */
    public interface OnItemClickListener {
        void onItemClick(RecyclerAdapterWithHF adapter, RecyclerView.ViewHolder vh, int position);
    }

    /**
     * 数据行长按，position为数据位置(不含头部)
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(RecyclerAdapterWithHF adapter, RecyclerView.ViewHolder vh, int position);
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
