/*
 * Lists activity groups as search type 2 of the link search. The base class's paging methods pass
 * that type to the view model. The adapter and the item decoration are created on first request
 * and reused after that. Tapping a group with remaining time above zero broadcasts it as link JSON
 * and closes the hosting activity; otherwise a toast says the activity has ended.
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
import com.pelvabex.cloud.mobile.publish.search.LinkGroupAdapter;
import com.pelvabex.cloud.mobile.util.view.VerticalItemDecoration;

import app.ui.ToastUtils;

import java.util.ArrayList;

/**
 * 活动群
 *
 */
public class LinkGroupTab extends LinkTabBase {
    
    public LinkGroupAdapter adapter;

    @Override
    public RecyclerView.ItemDecoration getItemDecoration(Context context) {
        // Built once with spacing from a dimension resource, so the Context of the first call sets
        // the size and later calls return the same object.
        if (itemDecoration == null) {
            final int spaceSize = context.getResources().getDimensionPixelOffset(R.dimen.dimen_16);
            itemDecoration = new VerticalItemDecoration(spaceSize);
        }
        return itemDecoration;
    }

    @Override
    public BaseAdapter getAdapter() {
        if (adapter == null) {
            adapter = new LinkGroupAdapter(new ArrayList<>());
            // 点击监听
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    BusinessList item = (BusinessList) adapter.getItem(position);
                    Activity activity = getActivity();
                    // The activity is held weakly and may be gone or destroyed by the time of the
                    // tap; a null item also ends the tap without sending anything.
                    if (activity == null || activity.isDestroyed() || item == null) {
                        return;
                    }

                    // A remaining time of zero or less counts as ended.
                    if (item.remainingTime > 0) {// 未结束
                        LinkSearchIntents.sendLinkSearch(activity, R.string.publish_link, toLinkJson(item));
                        activity.finish();
                    } else {
                        ToastUtils.show(activity, "活动已结束");
                    }
                }
            });
        }

        return adapter;
    }

    @Override
    public int getSearchType() {
        return 2;
    }
}
