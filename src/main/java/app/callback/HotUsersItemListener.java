package app.callback;

import com.pelvabex.cloud.mobile.square.adapter.HotUsersAdapter;

/**
 * Card, follow-button and delete-button clicks on a HotUsersAdapter.
 */
public interface HotUsersItemListener {
    void onItemClick(HotUsersAdapter adapter, int position);

    void onFollowClick(HotUsersAdapter adapter, int position);

    void onDeleteClick(HotUsersAdapter adapter, int position, int parentPosition);
}
