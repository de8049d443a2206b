/*
 * Lists platform services as search type 1 in the link search. The adapter starts with null data,
 * and it and the decoration are each created once and reused. Tapping an item turns it into link
 * JSON, broadcasts it through LinkSearchIntents and finishes the hosting activity. No time check
 * is made on the item.
 */
package app.publish.link;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.entity.BusinessList;
import com.pelvabex.cloud.mobile.publish.search.LinkServiceAdapter;
import com.pelvabex.cloud.mobile.util.view.VerticalItemDecoration;

/**
 * 平台服务
 *
 */
public class LinkServiceTab extends LinkTabBase {

    public LinkServiceAdapter adapter;

    @Override
    public RecyclerView.ItemDecoration getItemDecoration(Context context) {
        // The spacing is read from a resource on the first call only; later calls return the same
        // decoration object.
        if (itemDecoration == null) {
            final int spaceSize = context.getResources().getDimensionPixelOffset(R.dimen.dimen_16);
            itemDecoration = new VerticalItemDecoration(spaceSize);
        }
        return itemDecoration;
    }

    @Override
    public BaseAdapter getAdapter() {
        if (adapter == null) {
            adapter = new LinkServiceAdapter(null);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    BusinessList item = (BusinessList) adapter.getItem(position);
                    Activity activity = getActivity();
                    // The hosting activity is held weakly and may already be gone, and a null item
                    // also ends the tap; in both cases no broadcast is sent.
                    if (activity == null || activity.isDestroyed() || item == null) {
                        return;
                    }
                    LinkSearchIntents.sendLinkSearch(activity, R.string.publish_link, toLinkJson(item));
                    activity.finish();
                }
            });
        }
        return adapter;
    }

    @Override
    public int getSearchType() {
        return 1;
    }
}
