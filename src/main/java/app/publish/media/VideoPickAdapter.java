/*
 * Shows picked videos in the same grid as MediaPickAdapter and replaces its convert. The add tile
 * (type 4) hides the delete, duration and edit-poster views. A video shows its formatted duration,
 * an edit-poster view and a rounded thumbnail. The thumbnail comes from the cover item if one is
 * set, else from the video itself. Each video's delete button follows the item's own flag, not the
 * adapter's showDelete, and clicks on the edit-poster view are reported as well.
 */
package app.publish.media;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.publish.entity.PicVideoItem;

import app.ui.ImageLoader;
import app.ui.outline.RoundOutlineProvider;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * 视频选择适配器
 *
 */
public class VideoPickAdapter extends MediaPickAdapter {

    /**
     * Kept apart from the parent's fields because this override does not call super.convert.
     */
    public RoundedCorners videoCornerTransform;

    public int videoCornerRadius;

    public VideoPickAdapter(int layoutResId) {
        super(layoutResId);
    }

    @SuppressLint("NewApi")
    @Override
    public void convert(@NonNull BaseViewHolder helper, PicVideoItem item) {
        // 圆角
        if (videoCornerTransform == null) {
            // Read once from the first bound holder; later binds reuse it.
            videoCornerRadius = helper.itemView.getResources().getDimensionPixelOffset(R.dimen.dimen_8);
            videoCornerTransform = new RoundedCorners(videoCornerRadius);
        }
        helper.addOnClickListener(R.id.item_img, R.id.item_delete_layout, R.id.item_edit_poster);
        ImageView imageView = helper.getView(R.id.item_img);
        TextView durView = helper.getView(R.id.item_video_duration);
        TextView editView = helper.getView(R.id.item_edit_poster);
        // Both branches set the three overlay views and the scale type, so a recycled holder does
        // not keep the other kind of item's state.
        if (item.getMediaType() == 4) {
            helper.setVisible(R.id.item_delete_layout, false);
            durView.setVisibility(View.GONE);
            editView.setVisibility(View.GONE);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageDrawable(imageView.getResources().getDrawable(item.getImgId()));
            imageView.setBackgroundColor(imageView.getContext().getColor(R.color.f7f7f7));
            // 视图圆角
            imageView.setOutlineProvider(new RoundOutlineProvider(videoCornerRadius));
        } else {
            helper.setVisible(R.id.item_delete_layout, item.isShowDelete());
            // A holder last bound to the add item gets the layout's scale type back.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // 视频时长格式化
            durView.setVisibility(View.VISIBLE);
            editView.setVisibility(View.VISIBLE);
            durView.setText(item.getFormatDuration());
            durView.setOutlineProvider(new RoundOutlineProvider());

            // 圆角处理
            PicVideoItem coverItem = item.getVideoCoverItem();
            // A set cover takes priority over the video's own thumbnail.
            if (coverItem != null) {
                // 有视频封面
                ImageLoader.loadWithTransform(imageView, coverItem.getThumbPath(), videoCornerTransform);
            } else {
                // 没有则展示视频首帧
                ImageLoader.loadWithTransform(imageView, item.getThumbPath(), videoCornerTransform);
            }
        }
    }
}
