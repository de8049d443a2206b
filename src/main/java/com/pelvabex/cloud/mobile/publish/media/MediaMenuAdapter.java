/*
 * Lists media directories ordered by item count, largest first, each with a rounded thumbnail, its
 * map key as name, and its picture-plus-video count. setDirs copies the map into a count-ordered
 * TreeMap and stores the keys in dirKeys in the same order as the rows, so row n is named by
 * dirKeys[n]. getDirKeyAt gives MediaMenuFragment the key of a tapped row.
 */
package com.pelvabex.cloud.mobile.publish.media;

import android.annotation.SuppressLint;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.publish.entity.PicVideoDir;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MediaMenuAdapter extends BaseAdapter<PicVideoDir> {

    /**
     * Parallel to the adapter data, so dirKeys[i] is the key of row i.
     */
    public String[] dirKeys;
    public RoundedCorners cornerTransform;
    /**
     * -1 means not yet read. The first bind reads the dimension and builds the transform, which
     * later binds reuse.
     */
    public int cornerRadius = -1;

    public MediaMenuAdapter(@Nullable List<PicVideoDir> menus) {
        super(R.layout.item_publish_media_menu, menus);
    }

    /**
     * Example: 3 pictures and a null video list give 3.
     */
    public final int countMedia(PicVideoDir dir) {
        if (dir == null) {
            return 0;
        }
        int count = dir.getPicList()==null?0:dir.getPicList().size();
        count+=(dir.getVideoList()==null?0:dir.getVideoList().size());
        return count;
    }

    @SuppressLint("NewApi")
    public void setDirs(final Map<String, PicVideoDir> dirs) {
        if (dirs != null) {
            // The comparator never returns 0, so directories with equal counts are all kept as
            // separate entries. Example: A with 5 items and B with 9 sort as B, then A.
            final Map<String, PicVideoDir> sortedDirs = new TreeMap<>(new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    if(countMedia(dirs.get(o1))>countMedia(dirs.get(o2))){
                        return -1;
                    }
                    return 1;
                }
            });
            sortedDirs.putAll(dirs);
            // Keys and values come from the same map, so both arrays follow the row order.
            dirKeys = sortedDirs.keySet().toArray(new String[]{});
            setNewData(new ArrayList<>(sortedDirs.values()));
        }
    }

    @Override
    public void convert(BaseViewHolder holder, PicVideoDir dir) {
        if (cornerTransform == null || cornerRadius==-1) {
            cornerRadius = holder.itemView.getResources().getDimensionPixelOffset(R.dimen.dimen_8);
            cornerTransform = new RoundedCorners(cornerRadius);
        }
        // The row's adapter position selects its name from dirKeys.
        int pos = holder.getAdapterPosition();
        ImageView itemImg = holder.getView(R.id.item_menu_image);
        Glide.with(itemImg.getContext())
                .load(dir.getThumbPath())
                .transform(new MultiTransformation<>(new CenterCrop(), cornerTransform))
                .into(itemImg);
        if (dirKeys != null) {
            // A position past the key array leaves the name view unchanged.
            if (pos < dirKeys.length) {
                holder.setText(R.id.item_menu_name, dirKeys[pos]);
            }
        }
        holder.setText(R.id.item_menu_size, String.valueOf(countMedia(dir)));
    }

    public String getDirKeyAt(int position) {
        // Returns "" rather than null when there are no keys or the position is out of range.
        if (dirKeys == null || position < 0 || position >= dirKeys.length) {
            return "";
        }
        return dirKeys[position];
    }
}
