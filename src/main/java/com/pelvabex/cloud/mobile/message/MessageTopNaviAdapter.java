/*
 * Binds the message shortcut items to one of two layouts, chosen by each TypedItem's type. Type 1
 * is a grid cell with an icon, a title and a badge; type 2 is the wide row, which also shows the
 * content and the time. hasUnread lets the fragment decide the navigation dot from the same counts
 * that drive the badges.
 */
package com.pelvabex.cloud.mobile.message;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseMultiItemAdapter;
import com.pelvabex.cloud.mobile.entity.MessageTopNavi;

import app.user.TypedItem;

import java.util.List;

public class MessageTopNaviAdapter extends BaseMultiItemAdapter<MessageTopNavi> {
    public MessageTopNaviAdapter(List<TypedItem<MessageTopNavi>> data) {
        super(data);
        addItemType(1, R.layout.fragment_msg_top_item);
        addItemType(2, R.layout.fragment_msg_top_item2);
    }

    @Override
    public void convert(BaseViewHolder viewHolder, TypedItem<MessageTopNavi> typedItem) {
        MessageTopNavi entity = typedItem.value;
        // Counts above 99 are capped in the label: 150 shows as "99+" and 7 as "7". A zero count
        // still produces "0", but that badge is hidden below.
        String countValue = entity.getCount() > 99 ? "99+" : String.valueOf(entity.getCount());
        switch (viewHolder.getItemViewType()) {
            case 1:
                viewHolder.setImageResource(R.id.item_icon, entity.getImageId());
                viewHolder.setText(R.id.item_title, entity.getTitle());
                viewHolder.setText(R.id.item_badge, countValue);
                // The badge is visible only for a positive count, so a count of zero or less hides
                // it.
                if (entity.getCount() > 0) {
                    viewHolder.setVisible(R.id.item_badge, true);
                } else {
                    viewHolder.setVisible(R.id.item_badge, false);
                }
                break;
            case 2:
                viewHolder.setImageResource(R.id.rc_conversation_portrait, entity.getImageId());
                viewHolder.setText(R.id.rc_conversation_title, entity.getTitle());

                viewHolder.setText(R.id.rc_conversation_unread_count, countValue);
                viewHolder.setText(R.id.rc_conversation_content, entity.getContent());

                viewHolder.setText(R.id.rc_conversation_date, entity.getTime());

                if (entity.getCount() > 0) {
                    viewHolder.setVisible(R.id.rc_conversation_unread_count, true);
                } else {
                    viewHolder.setVisible(R.id.rc_conversation_unread_count, false);
                }
                break;
            // Any other view type is left unbound.
            default:
                break;
        }
    }

    /**
     * Returns true as soon as one item has a positive count; an empty list and a list with all
     * counts at zero both give false.
     */
    public boolean hasUnread() {
        List<TypedItem<MessageTopNavi>> navList = getData();
        if (navList.isEmpty()) {
            return false;
        }
        for (TypedItem<MessageTopNavi> typedItem : navList) {
            if (typedItem.getValue().getCount() > 0) {
                return true;
            }
        }
        return false;
    }
}
