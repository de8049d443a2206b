/*
 * Shows picked images or videos in a grid, with an add tile marked by media type 4. setNewData
 * copies the given list into items. It appends the one shared add tile when the list is empty or
 * holds fewer than nine images, and it hides the delete buttons when there is a single image.
 * convert draws the add tile as a centred icon and real items as rounded thumbnails. A touch on
 * any image records its adapter position in selectedIndex, which isSelectionChanged compares with
 * where the add tile sits.
 */
package app.publish.media;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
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

/**
 * 素材选择适配器
 *
 */
public class MediaPickAdapter extends BaseAdapter<PicVideoItem> {

    /**
     * 圆角
     */
    public RoundedCorners cornerTransform;

    /**
     * 圆角的半径
     */
    public int cornerRadius;

    /**
     * 是否展示删除按钮
     */
    public boolean showDelete = true;
    /**
     * 所有数据项
     */
    public List<PicVideoItem> items = new ArrayList<>();
    /**
     * 点击索引
     */
    public int selectedIndex;
    /**
     * 新增项
     */
    public PicVideoItem addItem;

    /**
     * The add item is made once here, and the same instance is re-appended on every setNewData call.
     */
    public MediaPickAdapter(int layoutResId) {
        super(layoutResId);
        this.addItem = createAddItem();
    }

    /**
     * 是否记录
     */
    public boolean isSelectionChanged() {
        // For example, with data [img, img, add], a touch on position 2 gives false and a touch on
        // 0 gives true. When the add tile is absent, indexOf returns -1, so any recorded position
        // counts as changed.
        return getData().indexOf(addItem) != selectedIndex;
    }

    /**
     * 是否有效范围
     *
     * @param from 来源索引
     * @param to   目标索引
     */
    public boolean isSelectableRange(int from, int to) {
        // Both indices must lie in 0 to getItemCount()-1, and only the target is checked against
        // the add tile, so a drop onto the add tile is refused.
        if (to < 0 || to >= getItemCount() || from < 0 || from >= getItemCount()) {
            return false;
        }
        PicVideoItem item = getItem(to);
        // 新增项不参与交换
        return item != null && item.getMediaType() != 4;
    }

    @Override
    public void setNewData(@Nullable List<PicVideoItem> data) {
        // The caller's elements are copied into the reused items list, so appending the add tile
        // never changes the caller's list.
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        if (items.isEmpty()) {
            // 仅有新增项
            items.add(addItem);
        } else {
            PicVideoItem first = items.get(0);
            // Only a list that starts with an image (type 1) gets the add tile and a showDelete
            // update. A list starting with anything else is shown as given, and showDelete keeps
            // its last value.
            if (first.getMediaType() == 1) {
                // 只有图片
                int len = items.size();
                if (len == 1) {
                    // With exactly one image, the delete button is hidden on every image item.
                    this.showDelete = false;
                } else {
                    this.showDelete = true;
                }
                // 限制9张
                if (len < 9) {
                    // For example, 8 images give 9 entries with the tile last; 9 or more images
                    // get no tile.
                    items.add(this.addItem);
                }
            }
        }
        super.setNewData(items);
    }

    @SuppressLint({"NewApi", "UseCompatLoadingForDrawables", "ClickableViewAccessibility"})
    @Override
    public void convert(@NonNull BaseViewHolder holder, PicVideoItem item) {
        // 圆角
        if (cornerTransform == null) {
            // The radius is read from the first bound holder's resources and reused for every
            // later bind.
            cornerRadius = holder.itemView.getResources().getDimensionPixelOffset(R.dimen.dimen_8);
            cornerTransform = new RoundedCorners(cornerRadius);
        }
        holder.addOnClickListener(R.id.item_img);
        holder.addOnClickListener(R.id.item_delete_layout);
        ImageView imageView = holder.getView(R.id.item_img);
        // Each branch sets delete visibility, scale type and image again, because a recycled
        // holder may have shown the other kind of item.
        if (item.getMediaType() == 4) {
            holder.setVisible(R.id.item_delete_layout, false);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageDrawable(imageView.getResources().getDrawable(item.getImgId()));
            imageView.setBackgroundColor(imageView.getContext().getColor(R.color.f7f7f7));
            // 视图圆角
            imageView.setOutlineProvider(new RoundOutlineProvider(cornerRadius));
        } else {
            holder.setVisible(R.id.item_delete_layout, showDelete);
            // A holder last bound to the add item gets the layout's scale type back.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // 圆角
            ImageLoader.loadWithTransform(imageView, item.getThumbPath(), cornerTransform);
        }
        // 记录位置
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The position is read at touch time. Returning false leaves the event unconsumed,
                // so the click listeners registered above still fire.
                selectedIndex = holder.getAdapterPosition();
                return false;
            }
        });
    }

    /**
     * 新增加项
     */
    public final PicVideoItem createAddItem() {
        // Type 4 is the marker that convert and isSelectableRange use to tell the add tile apart.
        PicVideoItem addTemp = new PicVideoItem();
        addTemp.setMediaType(4);
        addTemp.setImgId(R.mipmap.publish_edit_add);
        return addTemp;
    }
}
