package com.pelvabex.cloud.mobile.circle;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.entity.CircleDynamicItem;
import com.pelvabex.cloud.mobile.util.media.MediaListVideoView;
import com.pelvabex.cloud.mobile.util.view.ninegrid.NineGridImageAdapter;
import com.pelvabex.cloud.mobile.util.view.ninegrid.NineGridImageView;

import app.callback.ChildClickListener;
import app.callback.ItemSelectListener;
import app.ui.DensityUtils;
import app.ui.ImageLoader;
import app.ui.TextFormatter;
import app.ui.TimeFormatter;
import app.ui.outline.RoundOutlineProvider;

/**
 * Binds one circle post per row. A row shows a video, a picture grid, or neither, and video wins
 * when both are present.
 */
public class CircleDynamicAdapter extends BaseAdapter<CircleDynamicItem> {
    public ChildClickListener<NineGridImageAdapter> imageClickListener;
    public RoundOutlineProvider outlineProvider = new RoundOutlineProvider();

    public CircleDynamicAdapter() {
        super(R.layout.circle_dynamic_item);
    }

    public void setImageClickListener(ChildClickListener<NineGridImageAdapter> imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    @Override
    public void convert(final BaseViewHolder holder, final CircleDynamicItem item) {
        ImageView avator = holder.getView(R.id.circleAvator);
        avator.setOutlineProvider(outlineProvider);
        ImageLoader.loadCircleImage(item.getCircleAvatarUrl(), avator);
        holder.setText(R.id.circleName, item.getCircleName());
        holder.setText(R.id.dynamicDate, TimeFormatter.formatTimeAgo(item.getCreateTime()));
        //获取要转化的原始内容
        holder.setText(R.id.dynamicContent, TextFormatter.parseRichText(item.getContentHtml()));
        final View container = holder.getView(R.id.frameLayoutContainer);
        final NineGridImageView photoGridView = holder.getView(R.id.itemPhoto);
        final MediaListVideoView videoView = holder.getView(R.id.videoView);
        // The post the row shows now, so a cover that comes after the row was reused is dropped.
        videoView.setTag(R.id.videoView, item);
        if (!TextUtils.isEmpty(item.getVideoCoverUrl())) {
            container.setVisibility(View.VISIBLE);
            photoGridView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setUp(item.getVideoHdUrl(), "", 0);
            // The cover is fetched as a bitmap here only to size the player from its real
            // dimensions. The poster itself is loaded separately once the size is known.
            Glide.with(mContext).asBitmap().load(item.getVideoCoverUrl()).skipMemoryCache(true).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (videoView.getTag(R.id.videoView) != item) {
                        return;
                    }
                    int width = resource.getWidth();
                    int height = resource.getHeight();
                    int maxWidthPx = DensityUtils.dpToPx(mContext, 343.0F);
                    // Float division keeps the fraction, e.g. 1920 / 1080 gives 1.78 instead of
                    // the integer 1.
                    float ratio = Float.valueOf(height) / width;
                    ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                    layoutParams.width = maxWidthPx;
                    // Tall covers are capped at 1.5, so the height stays within 1.5 times the
                    // 343dp width. A 1080x1920 cover gets that capped height.
                    if (ratio > 1.5) {
                        ratio = 1.5f;
                    }
                    layoutParams.height = (int) (maxWidthPx * ratio);
                    videoView.setLayoutParams(layoutParams);
                    ImageLoader.loadImage(item.getVideoCoverUrl(), videoView.posterImage);
                }
            });
        } else if (item.getPictureUrlList() != null && item.getPictureUrlList().size() > 0) {
            container.setVisibility(View.VISIBLE);
            photoGridView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            photoGridView.setImages(item.getNewPictureUriList());
            photoGridView.setOnItemClickListener(new ItemSelectListener<NineGridImageAdapter>() {
                @Override
                public void onSelect(NineGridImageAdapter vo, int index) {
                    if (imageClickListener != null) {
                        // The grid supplies the picture index. The position is the adapter
                        // position less getHeaderLayoutCount(), and the fragment uses it to look the post up in the
                        // adapter.
                        imageClickListener.onChildClick(vo, index, holder.getAdapterPosition() - getHeaderLayoutCount());
                    }
                }
            });
        } else {
            container.setVisibility(View.GONE);
            photoGridView.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
        }
    }
}
