package app.callback;

import com.pelvabex.cloud.mobile.square.adapter.HotUsersAdapter;

/**
 * Row and child-view clicks on a HotUsersAdapter; button identifies the child.
 */
public interface HotUsersItemListener {
    void onItemClick(HotUsersAdapter adapter, int position);

    void onItemLongClick(HotUsersAdapter adapter, int position);

    void onItemChildClick(HotUsersAdapter adapter, int button, int position);
}
