/*
 * Binds each PicVideoItem to the look-picture row by loading its thumbnail path into the row's
 * image view. FullPictureFragment shows these rows one page at a time.
 */
package com.pelvabex.cloud.mobile.publish.media;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.publish.entity.PicVideoItem;

import app.ui.ImageLoader;

import java.util.List;

public class FullPictureAdapter extends BaseAdapter<PicVideoItem> {

    public FullPictureAdapter(@Nullable List<PicVideoItem> data) {
        super(R.layout.item_look_picture, data);
    }

    @Override
    public void convert(BaseViewHolder holder, PicVideoItem item) {
        // Rows are reused, so visibility is set back to VISIBLE on every bind.
        holder.itemView.setVisibility(View.VISIBLE);
        ImageView itemImg = holder.getView(R.id.item_look_image);
        ImageLoader.loadImage(item.getThumbPath(),itemImg);
    }
}
