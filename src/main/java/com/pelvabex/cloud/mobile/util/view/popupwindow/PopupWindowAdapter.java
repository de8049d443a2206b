/*
 * Binds each string to a popup list row and shows a divider under every row except the last one.
 */
package com.pelvabex.cloud.mobile.util.view.popupwindow;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;

public class PopupWindowAdapter extends BaseAdapter<String> {
    public PopupWindowAdapter() {
        super(R.layout.item_popupwindow);
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.content,item);
        // In this adapter library, setGone's second argument means visible, so false hides the
        // last row's divider.
        if(helper.getLayoutPosition()==(getItemCount()-1)){
            helper.setGone(R.id.viewDivider, false);
        }else{
            helper.setGone(R.id.viewDivider, true);
        }
    }
}
