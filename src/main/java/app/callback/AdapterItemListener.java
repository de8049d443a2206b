/*
 * Reports a child-view click inside a BaseAdapter, together with the item's position.
 */
package app.callback;

import com.pelvabex.cloud.mobile.base.BaseAdapter;

public interface AdapterItemListener<T> {
        void onItemChildClick(BaseAdapter<T> baseAdapter, int position);
    }
