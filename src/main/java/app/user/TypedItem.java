/*
 * Pairs any value with an item type, which a multi-type BaseRecyclerViewAdapterHelper adapter
 * reads through getItemType to pick the row layout.
 */
package app.user;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 多类型列表的一项：值和它的条目类型(由各适配器约定)
 */
public class TypedItem<T> implements MultiItemEntity {
    public T value;
    public int itemType;

    public TypedItem(T value, int itemType) {
        this.value = value;
        this.itemType = itemType;
    }

    public T getValue() {
        return value;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
