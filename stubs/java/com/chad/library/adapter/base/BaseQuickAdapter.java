// Stand-in for BaseRecyclerViewAdapterHelper 2.x BaseQuickAdapter: data binding, header/footer/empty rows, clicks and load-more.
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int HEADER_VIEW = 0x111, LOADING_VIEW = 0x222, FOOTER_VIEW = 0x333, EMPTY_VIEW = 0x555;
    private static final int LOAD_DEFAULT = 1, LOAD_LOADING = 2, LOAD_FAIL = 3, LOAD_END = 4;

    protected Context mContext;
    protected int mLayoutResId;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mData;

    private LinearLayout mHeaderLayout, mFooterLayout;
    private FrameLayout mEmptyLayout;
    private boolean mHeadAndEmptyEnable;
    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private RequestLoadMoreListener mLoadMoreListener;
    private int mLoadStatus = LOAD_DEFAULT;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
        mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(@NonNull K helper, T item);

    /** Partial bind for notifyItemChanged(position, payload); does nothing unless overridden. */
    protected void convertPayloads(@NonNull K helper, T item, @NonNull List<Object> payloads) {
    }

    // ---- data ----

    @NonNull
    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
        mLoadStatus = LOAD_DEFAULT;
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mData.remove(position);
        int internal = position + getHeaderLayoutCount();
        notifyItemRemoved(internal);
        notifyItemRangeChanged(internal, mData.size() - position);
    }

    // ---- header, footer, empty ----

    public void addHeaderView(View header) {
        if (mHeaderLayout == null) mHeaderLayout = newRowLayout(header.getContext());
        mHeaderLayout.addView(header);
        // Refreshes the whole list on every added header, whereas BRVAH notifies a single inserted
        // row, and only when the header row first appears.
        notifyDataSetChanged();
    }

    public void setHeaderView(View header) {
        if (mHeaderLayout == null || mHeaderLayout.getChildCount() == 0) {
            addHeaderView(header);
        } else {
            mHeaderLayout.removeViewAt(0);
            mHeaderLayout.addView(header, 0);
        }
    }

    public void addFooterView(View footer) {
        if (mFooterLayout == null) mFooterLayout = newRowLayout(footer.getContext());
        mFooterLayout.addView(footer);
        notifyDataSetChanged();
    }

    public void setFooterView(View footer) {
        if (mFooterLayout == null || mFooterLayout.getChildCount() == 0) {
            addFooterView(footer);
        } else {
            mFooterLayout.removeViewAt(0);
            mFooterLayout.addView(footer, 0);
        }
    }

    public void removeAllFooterView() {
        if (getFooterLayoutCount() == 0) return;
        mFooterLayout.removeAllViews();
        notifyDataSetChanged();
    }

    public int getHeaderLayoutCount() {
        return mHeaderLayout != null && mHeaderLayout.getChildCount() > 0 ? 1 : 0;
    }

    public int getFooterLayoutCount() {
        return mFooterLayout != null && mFooterLayout.getChildCount() > 0 ? 1 : 0;
    }

    public void setEmptyView(View emptyView) {
        if (mEmptyLayout == null) {
            mEmptyLayout = new FrameLayout(emptyView.getContext());
            mEmptyLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, -1));
        }
        mEmptyLayout.removeAllViews();
        mEmptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    public View getEmptyView() {
        return mEmptyLayout;
    }

    public int getEmptyViewCount() {
        return mEmptyLayout != null && mEmptyLayout.getChildCount() > 0 && mData.isEmpty() ? 1 : 0;
    }

    /** Keeps the header row shown above the empty view. */
    public void setHeaderAndEmpty(boolean isHeadAndEmpty) {
        mHeadAndEmptyEnable = isHeadAndEmpty;
        notifyDataSetChanged();
    }

    private static LinearLayout newRowLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        return layout;
    }

    // ---- listeners ----

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    // ---- load more: a last row that asks the listener for the next page when it is bound ----

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        mLoadMoreListener = listener;
        mLoadStatus = LOAD_DEFAULT;
    }

    public void loadMoreComplete() {
        setLoadStatus(LOAD_DEFAULT);
    }

    /** Keeps a "no more" row and asks for no further pages until setNewData. */
    public void loadMoreEnd() {
        setLoadStatus(LOAD_END);
    }

    public void loadMoreFail() {
        setLoadStatus(LOAD_FAIL);
    }

    private void setLoadStatus(int status) {
        mLoadStatus = status;
        if (getLoadMoreViewCount() == 1) notifyItemChanged(getItemCount() - 1);
    }

    private int getLoadMoreViewCount() {
        return mLoadMoreListener != null && !mData.isEmpty() ? 1 : 0;
    }

    private void bindLoadMore(K holder) {
        TextView view = (TextView) holder.itemView;
        // The load-more row is a bare TextView with fixed text, whereas BRVAH draws it from a
        // LoadMoreView that setLoadMoreView can replace.
        view.setText(mLoadStatus == LOAD_END ? "没有更多了" : mLoadStatus == LOAD_FAIL ? "加载失败，点击重试" : "正在加载…");
        if (mLoadStatus == LOAD_DEFAULT) {
            mLoadStatus = LOAD_LOADING;
            view.post(() -> mLoadMoreListener.onLoadMoreRequested());
        }
    }

    // ---- RecyclerView.Adapter ----

    private int headerRows() {
        return getEmptyViewCount() == 1 && !mHeadAndEmptyEnable ? 0 : getHeaderLayoutCount();
    }

    @Override
    public int getItemCount() {
        if (getEmptyViewCount() == 1) return headerRows() + 1;
        return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        int header = headerRows();
        if (position < header) return HEADER_VIEW;
        position -= header;
        if (getEmptyViewCount() == 1) return EMPTY_VIEW;
        if (position < mData.size()) return getDefItemViewType(position);
        return position - mData.size() < getFooterLayoutCount() ? FOOTER_VIEW : LOADING_VIEW;
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    private static boolean isFixedViewType(int type) {
        return type == HEADER_VIEW || type == LOADING_VIEW || type == FOOTER_VIEW || type == EMPTY_VIEW;
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(mLayoutInflater.inflate(mLayoutResId, parent, false));
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        // Always builds a plain BaseViewHolder, whereas BRVAH 2.x instantiates the adapter's own K
        // subclass by reflection; here an adapter whose K is a subclass gets a ClassCastException
        // once the holder reaches code typed with that subclass, such as its convert.
        return (K) new BaseViewHolder(view);
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        return view;
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        K holder;
        if (viewType == HEADER_VIEW) {
            holder = createBaseViewHolder(detach(mHeaderLayout));
        } else if (viewType == FOOTER_VIEW) {
            holder = createBaseViewHolder(detach(mFooterLayout));
        } else if (viewType == EMPTY_VIEW) {
            holder = createBaseViewHolder(detach(mEmptyLayout));
        } else if (viewType == LOADING_VIEW) {
            TextView loading = new TextView(mContext);
            loading.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            loading.setGravity(Gravity.CENTER);
            int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
            loading.setPadding(0, pad, 0, pad);
            loading.setOnClickListener(v -> {
                if (mLoadStatus == LOAD_FAIL) setLoadStatus(LOAD_DEFAULT);
            });
            holder = createBaseViewHolder(loading);
        } else {
            holder = onCreateDefViewHolder(parent, viewType);
            final K h = holder;
            // Installed on every row whether or not a listener is set yet, so rows always take
            // clicks and a listener set later still fires; BRVAH 2.x installs these only if a
            // listener exists when the holder is created.
            holder.itemView.setOnClickListener(v -> {
                int position = h.getLayoutPosition() - getHeaderLayoutCount();
                if (mOnItemClickListener != null && position >= 0) mOnItemClickListener.onItemClick(this, v, position);
            });
            holder.itemView.setOnLongClickListener(v -> {
                int position = h.getLayoutPosition() - getHeaderLayoutCount();
                return mOnItemLongClickListener != null && position >= 0
                        && mOnItemLongClickListener.onItemLongClick(this, v, position);
            });
        }
        holder.adapter = this;
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        int type = holder.getItemViewType();
        if (type == LOADING_VIEW) {
            bindLoadMore(holder);
        } else if (!isFixedViewType(type)) {
            convert(holder, getItem(position - getHeaderLayoutCount()));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty() || isFixedViewType(holder.getItemViewType())) {
            onBindViewHolder(holder, position);
        } else {
            convertPayloads(holder, getItem(position - getHeaderLayoutCount()), payloads);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isFixedViewType(getItemViewType(position)) ? grid.getSpanCount() : old.getSpanSize(position);
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull K holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (isFixedViewType(holder.getItemViewType()) && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }
}
