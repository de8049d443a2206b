/*
 * Binds the media grid, turning each PicVideoItem into a thumbnail cell and, in select mode,
 * putting a built-in camera tile (media type 3) first. The owner feeds it through updateItems,
 * which rebuilds one reused list and hands it to setNewData. convert then styles each row by media
 * type. notifyItemsChanged redraws only the rows whose selection state moved. The corner radius
 * and the Glide RoundedCorners transform are built on the first bind and shared by every later
 * row.
 */
package com.pelvabex.cloud.mobile.publish.media;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.publish.entity.PicVideoItem;

import app.ui.ImageLoader;
import app.ui.outline.RoundOutlineProvider;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;

public class PicVideoAdapter extends BaseAdapter<PicVideoItem> {

    /**
     * Backing list that updateItems clears and refills on every update, so the adapter keeps
     * holding the same list instance.
     */
    private List<PicVideoItem> mediaList;
    private RoundedCorners roundCorners;
    private PicVideoItem cameraItem;
    /**
     * One shared outline for the duration and selection-number badges; the camera tile gets its
     * own outline built with the pixel corner radius instead.
     */
    private RoundOutlineProvider outlineProvider = new RoundOutlineProvider();
    /**
     * -1 means the dimension has not been read yet; convert fills it in on the first bind.
     */
    private int cornerRadius = -1;
    private int viewType;

    @SuppressLint("NewApi")
    public PicVideoAdapter(@Nullable List<PicVideoItem> data) {
        super(R.layout.item_publish_pic_video, data);
        cameraItem = createCameraItem();
    }

    /**
     * The grid pages use this constructor, because it also creates mediaList, which updateItems
     * needs.
     */
    public PicVideoAdapter(int viewType) {
        this(null);
        this.viewType = viewType;
        mediaList = new ArrayList<>();
    }

    /**
     * With selectMode true the camera tile lands at position 0. For example, five items give six
     * rows, and every real item sits one position after its index in items.
     */
    public void updateItems(@Nullable List<PicVideoItem> items, boolean selectMode) {
        mediaList.clear();
        if (selectMode) mediaList.add(this.cameraItem);
        if (items != null) mediaList.addAll(items);
        setNewData(mediaList);
    }

    @SuppressLint("NewApi")
    @Override
    public void convert(BaseViewHolder helper, PicVideoItem item) {

        // Resources are only reachable through a bound view, so the radius and transform are built
        // here on first use rather than in the constructor.
        if (roundCorners == null || cornerRadius == -1) {
            cornerRadius = helper.itemView.getResources().getDimensionPixelOffset(R.dimen.dimen_8);
            roundCorners = new RoundedCorners(cornerRadius);
        }

        ImageView checkImage = helper.getView(R.id.item_radio_check);
        TextView tvSelectedPosition = helper.getView(R.id.item_selected_position);
        TextView tvVideoDuration = helper.getView(R.id.item_video_duration);
        // Registered for every row, including the camera tile, so a tap on the image always
        // reaches the item-child click listener.
        helper.addOnClickListener(R.id.item_img);
        // The camera tile shows a fixed icon rather than a thumbnail, so it hides all badges and
        // returns before the image load below.
        if (item.getMediaType() == 3) {
            //拍照、拍视频item
            checkImage.setVisibility(View.GONE);
            tvVideoDuration.setVisibility(View.GONE);
            tvSelectedPosition.setVisibility(View.GONE);

            ImageView image = helper.getView(R.id.item_img);
            image.setScaleType(ImageView.ScaleType.CENTER);
            image.setImageDrawable(image.getResources().getDrawable(item.getImgId()));
            image.setBackgroundColor(image.getContext().getColor(R.color.color_111111));
            // The tile is rounded through its outline with the pixel radius, because it has no
            // transformed bitmap to give it rounded corners.
            image.setOutlineProvider(new RoundOutlineProvider(cornerRadius));
            return;
        }

        // Videos show only their formatted duration; they get neither a check circle nor a
        // selection number.
        if (item.getMediaType() == 2) {
            //显示视频时长
            tvSelectedPosition.setVisibility(View.GONE);
            checkImage.setVisibility(View.GONE);
            tvVideoDuration.setVisibility(View.VISIBLE);
            tvVideoDuration.setText(item.getFormatDuration());
            tvVideoDuration.setOutlineProvider(outlineProvider);
        } else if (item.getMediaType() == 1) {
            // Only images register the check area, so tapping a video cell can never toggle its
            // selection.
            helper.addOnClickListener(R.id.item_check_location);
            tvSelectedPosition.setOutlineProvider(outlineProvider);
            if (item.isShowCheckCircle()) {
                checkImage.setVisibility(View.VISIBLE);
            } else {
                checkImage.setVisibility(View.GONE);
            }
            // The badge shows the item's 1-based selection order; it is cleared as well as hidden
            // so a recycled row never shows an old number.
            if (item.isUsed() && item.getSelectedNumbers() > 0) {
                tvSelectedPosition.setText(String.valueOf(item.getSelectedNumbers()));
                tvSelectedPosition.setVisibility(View.VISIBLE);
            } else {
                tvSelectedPosition.setText("");
                tvSelectedPosition.setVisibility(View.GONE);
            }
        }
        //加载图片 (a row recycled from the camera tile gets the layout's scale type, background and outline back)
        ImageView image = helper.getView(R.id.item_img);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(image.getContext().getColor(R.color.f7f7f7));
        image.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        // Every non-camera row loads its thumbnail through the shared rounded-corner transform.
        ImageLoader.loadWithTransform(image, item.getThumbPath(), roundCorners);

    }

    /**
     * Built once per adapter, so updateItems puts the same instance back at position 0 each time.
     */
    private PicVideoItem createCameraItem() {
        PicVideoItem cameraItem = new PicVideoItem();
        cameraItem.setImgId(R.mipmap.ic_camer);
        cameraItem.setMediaType(3);
        return cameraItem;
    }

    /**
     * Each item is found with indexOf in the current data, and items no longer listed are skipped.
     * Passing the whole selected list refreshes every selection number, which matters because
     * removing one selection renumbers all the others.
     */
    public void notifyItemsChanged(PicVideoItem selectedItem, List<PicVideoItem> selectedItems) {
        List<PicVideoItem> totalItems = getData();
        if (selectedItem != null) {
            int index = totalItems.indexOf(selectedItem);
            if (index > -1) notifyItemChanged(index);
        }
        if (selectedItems != null) {
            for (PicVideoItem item : selectedItems) {
                int indexItem = totalItems.indexOf(item);
                if (indexItem > -1) notifyItemChanged(indexItem);
            }
        }
    }
}
