/*
 * Turns a pasted link into a link selection, as search type 3. Tapping any list item opens a paste
 * dialog. Non-empty text is sent to the server through requestJdLink, and the dialog moves to its
 * analysing state. On failure it switches to its failed state; on success it is dismissed. The
 * response's id, type and title are then copied into a BusinessList, turned into link JSON by the
 * base class and broadcast, and the hosting activity finishes.
 */
package app.publish.link;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.entity.BusinessList;
import com.pelvabex.cloud.mobile.entity.Failure;
import com.pelvabex.cloud.mobile.entity.JDLinkEntity;
import com.pelvabex.cloud.mobile.publish.search.LinkJDAdapter;
import com.pelvabex.cloud.mobile.util.LogUtils;
import com.pelvabex.cloud.mobile.util.view.VerticalItemDecoration;

import app.api.request.RequestManager;
import app.api.request.ResultCallback;
import app.callback.TextListener;
import app.ui.PasteLinkDialog;
import app.ui.ToastUtils;

import java.util.ArrayList;

/**
 * 京东
 *
 */
public class LinkJdTab extends LinkTabBase {

    public LinkJDAdapter adapter;

    /**
     * A new dialog replaces this one on each item tap, and requestJdLink and its callbacks always
     * use the current instance.
     */
    public PasteLinkDialog linkDialog;

    @Override
    public RecyclerView.ItemDecoration getItemDecoration(Context context) {
        if (itemDecoration == null) {
            final int spaceSize = context.getResources().getDimensionPixelOffset(R.dimen.dimen_16);
            itemDecoration = new VerticalItemDecoration(spaceSize);
        }
        return itemDecoration;
    }

    @Override
    public BaseAdapter getAdapter() {
        if (adapter == null) {
            adapter = new LinkJDAdapter(new ArrayList<>());
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // 点击粘贴
                    linkDialog = new PasteLinkDialog(getActivity());
                    linkDialog.setListener(new TextListener() {
                        @Override
                        public void onText(String text) {
                            if (TextUtils.isEmpty(text)) {
                                // Empty or null text only shows a prompt, and no request is made.
                                ToastUtils.show(getActivity(), getActivity().getString(R.string.please_input_link));
                            } else {
                                requestJdLink(text);
                            }
                        }
                    });
                    linkDialog.show();
                }
            });
        }
        return adapter;
    }

    /**
     * 查询link
     */
    public final void requestJdLink(String textStr) {
        // Precondition: linkDialog is non-null, which holds when this is called from the dialog's
        // listener.
        linkDialog.updateState(PasteLinkDialog.STATE_ANALYSING);
        RequestManager.getInstance().getJdLink(textStr, new ResultCallback<JDLinkEntity>() {
            @Override
            public void onFailure(Failure failure) {
                LogUtils.e(failure.code + "," + failure.errMsg);
                // The failure code and message are logged, and the dialog shows its failed state
                // instead of closing.
                linkDialog.updateState(PasteLinkDialog.STATE_FAILED);
            }

            @Override
            public void onSuccess(JDLinkEntity data) {
                LogUtils.i(data.toString());
                // The dialog is dismissed before the activity check, so it closes even when the
                // activity is gone and nothing is broadcast.
                linkDialog.dismiss();
                BusinessList info = new BusinessList();
                info.idCode = data.outLinkId;
                info.type = data.bizType;
                info.name = data.outLinkTitle;
                Activity activity = getActivity();
                if (activity == null || activity.isDestroyed()) {
                    return;
                }
                // 通知
                LinkSearchIntents.sendLinkSearch(activity, R.string.publish_link, toLinkJson(info));
                activity.finish();
            }
        });
    }

    @Override
    public int getSearchType() {
        return 3;
    }
}
