/*
 * Lays out adapter positions as an optional header at 0, then the items, then an optional footer
 * last, and converts an adapter position to an item index by subtracting headerCount. The header
 * exists only in a header mode with an OnLoadingHeaderCallBack set. The footer exists in every
 * footer mode and is a centred TextView whose text follows mState. Subclasses build and bind the
 * item rows, and every item mutation notifies the RecyclerView.
 */
package com.milavel.base.basic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter base: items of type T, an optional header (from OnLoadingHeaderCallBack) and an
 * optional footer that shows the loading state, by the behaviour mode given to the constructor.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int NEITHER = 0;
    public static final int ONLY_HEADER = 1;
    public static final int ONLY_FOOTER = 2;
    public static final int BOTH_HEADER_FOOTER = 3;

    public static final int VIEW_TYPE_NORMAL = 0;
    /**
     * Negative so they cannot collide with item view types; subclasses always get 0, since
     * getItemViewType returns VIEW_TYPE_NORMAL for every item.
     */
    public static final int VIEW_TYPE_HEADER = -1;
    public static final int VIEW_TYPE_FOOTER = -2;

    public static final int STATE_NO_MORE = 1;
    public static final int STATE_LOAD_MORE = 2;
    public static final int STATE_INVALID_NETWORK = 3;
    public static final int STATE_HIDE = 5;
    public static final int STATE_REFRESHING = 6;
    public static final int STATE_LOAD_ERROR = 7;
    public static final int STATE_LOADING = 8;

    protected final Context mContext;
    protected final LayoutInflater mInflater;
    /**
     * One of NEITHER, ONLY_HEADER, ONLY_FOOTER or BOTH_HEADER_FOOTER; any other value gives
     * neither a header nor a footer.
     */
    public final int BEHAVIOR_MODE;
    protected List<T> mItems = new ArrayList<>();
    /**
     * Starts as STATE_LOADING, so a footer shows the loading text until setState changes it.
     */
    protected int mState = STATE_LOADING;

    /**
     * What subclasses call for clicks on a row's inner views, with the row's adapter position
     * (the header row counted); the listener set hears the item's index.
     */
    protected OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private OnLoadingHeaderCallBack onLoadingHeaderCallBack;

    public BaseRecyclerAdapter(Context context, int mode) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        BEHAVIOR_MODE = mode;
    }

    protected abstract RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int type);

    protected abstract void onBindDefaultViewHolder(RecyclerView.ViewHolder holder, T item, int position);

    private boolean hasHeader() {
        // A header mode without the callback has no header, so positions are not shifted.
        return (BEHAVIOR_MODE == ONLY_HEADER || BEHAVIOR_MODE == BOTH_HEADER_FOOTER) && onLoadingHeaderCallBack != null;
    }

    private boolean hasFooter() {
        return BEHAVIOR_MODE == ONLY_FOOTER || BEHAVIOR_MODE == BOTH_HEADER_FOOTER;
    }

    private int headerCount() {
        return hasHeader() ? 1 : 0;
    }

    /** In a grid the header and the footer take a whole row; a grid's own span rule stays. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (!(recyclerView.getLayoutManager() instanceof GridLayoutManager)) return;
        GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
        if (!(grid.getSpanSizeLookup() instanceof GridLayoutManager.DefaultSpanSizeLookup)) return;
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = getItemViewType(position);
                // For example, with spanCount 3 the header and the footer return 3 and fill the
                // row, while each item returns 1.
                return type == VIEW_TYPE_HEADER || type == VIEW_TYPE_FOOTER ? grid.getSpanCount() : 1;
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader() && position == 0) return VIEW_TYPE_HEADER;
        // With no items and no header, position 0 is the footer; with a header and no items, 0 is
        // the header and 1 is the footer.
        if (hasFooter() && position == getItemCount() - 1) return VIEW_TYPE_FOOTER;
        return VIEW_TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header view type only arises while hasHeader holds, and hasHeader requires the
        // callback.
        if (viewType == VIEW_TYPE_HEADER) return onLoadingHeaderCallBack.onCreateHeaderHolder(parent);
        if (viewType == VIEW_TYPE_FOOTER) {
            TextView footer = new TextView(mContext);
            footer.setGravity(android.view.Gravity.CENTER);
            // Padding is in pixels, not dp.
            footer.setPadding(0, 24, 0, 24);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(footer) { };
        }
        final RecyclerView.ViewHolder holder = onCreateDefaultViewHolder(parent, viewType);
        // A null holder from the subclass gets no listeners and is returned as it is.
        if (holder != null) {
            holder.itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) onItemClickListener.onItemClick(holder.getAdapterPosition(), holder.getItemId());
            });
            holder.itemView.setOnLongClickListener(v -> {
                // NO_POSITION (-1) during a layout change gives a negative index, so the press is
                // not consumed.
                int position = holder.getAdapterPosition() - headerCount();
                if (onItemLongClickListener == null || position < 0) return false;
                onItemLongClickListener.onLongClick(position, holder.getItemId());
                return true;
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == VIEW_TYPE_HEADER) {
            onLoadingHeaderCallBack.onBindHeaderHolder(holder, position);
        } else if (type == VIEW_TYPE_FOOTER) {
            TextView footer = (TextView) holder.itemView;
            // Hidden in STATE_HIDE and whenever the list is empty, so an empty page shows no
            // footer text.
            footer.setVisibility(mState == STATE_HIDE || mItems.isEmpty() ? View.GONE : View.VISIBLE);
            // STATE_NO_MORE shows getFooterHint, STATE_LOAD_ERROR and STATE_INVALID_NETWORK share
            // one text, and every other state, including refreshing and load-more, shows the
            // loading text.
            footer.setText(mState == STATE_NO_MORE ? getFooterHint()
                    : mState == STATE_LOAD_ERROR || mState == STATE_INVALID_NETWORK ? "加载失败" : "正在加载...");
        } else {
            // For example, with a header, adapter position 3 binds item index 2.
            int index = position - headerCount();
            onBindDefaultViewHolder(holder, getItem(index), index);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 5 items in BOTH_HEADER_FOOTER with a header callback set give 5 + 1 + 1 = 7
        // rows.
        return mItems.size() + headerCount() + (hasFooter() ? 1 : 0);
    }

    /** The footer's text when no more items come. */
    public String getFooterHint() {
        return "没有更多数据了";
    }

    public int getCount() {
        return mItems.size();
    }

    public List<T> getItems() {
        return mItems;
    }

    public T getItem(int position) {
        // An out-of-range index gives null instead of throwing.
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    public void resetItem(List<T> items) {
        mItems.clear();
        if (items != null) mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        if (items != null) mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    public void replaceItem(int position, T item) {
        // position must be a valid item index, since List.set throws otherwise.
        mItems.set(position, item);
        // Shifts the item index by the header to reach its adapter position.
        notifyItemChanged(position + headerCount());
    }

    public void updateItem(int position) {
        notifyItemChanged(position + headerCount());
    }

    public void removeItem(int position) {
        if (position >= 0 && position < mItems.size()) {
            mItems.remove(position);
            // A full refresh instead of notifyItemRemoved, so the removal is not animated.
            notifyDataSetChanged();
        }
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public int getState() {
        return mState;
    }

    public void setState(int state, boolean notify) {
        mState = state;
        // Redraws only the footer row; with no footer, the state is just stored.
        if (notify && hasFooter()) notifyItemChanged(getItemCount() - 1);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // Wraps the listener so callers get item indexes; header clicks and NO_POSITION map below
        // 0 and are ignored.
        onItemClickListener = listener == null ? null : (position, itemId) -> {
            int index = position - headerCount();
            if (index >= 0) listener.onItemClick(index, itemId);
        };
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public void setOnLoadingHeaderCallBack(OnLoadingHeaderCallBack callBack) {
        onLoadingHeaderCallBack = callBack;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, long itemId);
    }

    public interface OnItemLongClickListener {
        void onLongClick(int position, long itemId);
    }

    public interface OnLoadingHeaderCallBack {
        RecyclerView.ViewHolder onCreateHeaderHolder(ViewGroup parent);

        void onBindHeaderHolder(RecyclerView.ViewHolder holder, int position);
    }
}
