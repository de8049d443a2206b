// Stand-in for IMKit's list BaseAdapter: holds the data list and shows the empty view while the list is empty.
package io.rong.imkit.widget.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * onBindViewHolder fills nothing, unlike IMKit's adapter, which binds each row through its item
 * providers.
 */
public class BaseAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    private static final int EMPTY_ITEM = -200;
    protected List<T> mDataList = new ArrayList<>();
    private View emptyView;

    public List<T> getData() {
        return mDataList;
    }

    public void setDataCollection(List<T> data) {
        mDataList = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void setEmptyView(View view) {
        emptyView = view;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataList.isEmpty() && emptyView != null ? 1 : mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mDataList.isEmpty() ? EMPTY_ITEM : 0;
    }

    /** Conversation rows need the IM service's item providers; without them a row is a blank view. */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != EMPTY_ITEM) return new ViewHolder(new View(parent.getContext()));
        if (emptyView.getParent() instanceof ViewGroup) ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        if (emptyView.getLayoutParams() == null) emptyView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        return new ViewHolder(emptyView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    }
}
