/*
 * Multi-type list adapter whose items wrap a value in TypedItem. Clicks are unwrapped, so the
 * listener receives the inner value and the position rather than the wrapper.
 */
package com.pelvabex.cloud.mobile.base;

import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import app.callback.ItemSelectListener;
import app.user.TypedItem;

import java.util.List;

public abstract class BaseMultiItemAdapter<T> extends BaseMultiItemQuickAdapter<TypedItem<T>, BaseViewHolder>
        implements BaseQuickAdapter.OnItemClickListener {

    public ItemSelectListener<T> itemClickListener;

    public BaseMultiItemAdapter(List<TypedItem<T>> data) {
        super(data);
    }

    /**
     * Both steps are needed: the library calls onItemClick only after this adapter is registered
     * as its handler.
     */
    public void setItemClickListener(ItemSelectListener<T> itemSelectListener) {
        this.itemClickListener = itemSelectListener;
        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        TypedItem<T> item = getItem(position);
        // A null item from getItem is ignored rather than passed on as a null value.
        if (itemClickListener != null && item != null) {
            itemClickListener.onSelect(item.value, position);
        }
    }
}
