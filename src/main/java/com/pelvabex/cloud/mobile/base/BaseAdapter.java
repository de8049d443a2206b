/*
 * List adapter base that turns the library's item clicks into typed selections.
 * setItemClickListener stores the listener and registers the adapter itself as the click handler,
 * and onItemClick passes the item at the clicked position along with its index.
 */
package com.pelvabex.cloud.mobile.base;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import app.callback.ItemSelectListener;

import java.util.List;

public abstract class BaseAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> implements BaseQuickAdapter.OnItemClickListener {
    public ItemSelectListener<T> itemClickListener;

    public BaseAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    public BaseAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (itemClickListener != null) {
            itemClickListener.onSelect(getItem(position), position);
        }
    }

    public void release() {

    }

    public boolean isValidPosition(int pos) {
        // Only the upper bound is checked: with 5 items, 4 gives true and 5 gives false.
        return pos < getItemCount();
    }

    public boolean isLastPosition(int pos) {
        // With 5 items this is true only for 4; with no items it is true only for -1.
        return getItemCount() - 1 == pos;
    }

    public void setItemClickListener(ItemSelectListener<T> itemSelectListener) {
        this.itemClickListener = itemSelectListener;
        setOnItemClickListener(this);
    }
}
