/*
 * Shows the chosen media in the bottom strip as rounded thumbnails, each with a delete button. The
 * activity registers itself through setItemClickListener, and a delete tap passes this adapter and
 * the row's position to that listener, which toggles the item off in the shared ViewModel.
 */
package com.pelvabex.cloud.mobile.publish.media;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.publish.entity.PicVideoItem;

import app.callback.AdapterItemListener;
import app.ui.ImageLoader;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.List;

public class SelectedPicMediaAdapter extends BaseAdapter<PicVideoItem> {

    private RoundedCorners roundCorners;

    public SelectedPicMediaAdapter(@Nullable List<PicVideoItem> data) {
        super(R.layout.item_publish_selected, data);
    }

    @Override
    public void convert(BaseViewHolder holder, PicVideoItem item) {
        // The radius is read from the first bound view's resources, and the same transform is
        // reused for every later row.
        if (roundCorners == null) {
            roundCorners = new RoundedCorners(holder.itemView.getResources().getDimensionPixelOffset(R.dimen.dimen_8));
        }
        ImageView imageView = holder.getView(R.id.item_img);
        ImageLoader.loadWithTransform(imageView, item.getThumbPath(), roundCorners);
        // The position is read when the tap happens rather than at bind time, so it is still right
        // after earlier rows have been removed.
        holder.getView(R.id.item_delete_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null)
                    deleteListener.onItemChildClick(SelectedPicMediaAdapter.this, holder.getAdapterPosition());
            }
        });

    }

    /**
     * Receives delete taps; while it is null, the delete button does nothing.
     */
    private AdapterItemListener<PicVideoItem> deleteListener;

    public void setItemClickListener(AdapterItemListener<PicVideoItem> itemClickListener) {
        this.deleteListener = itemClickListener;
    }

}
