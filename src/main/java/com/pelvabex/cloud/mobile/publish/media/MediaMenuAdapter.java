package com.pelvabex.cloud.mobile.publish.media;

import android.annotation.SuppressLint;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.publish.entity.PicVideoDir;

import d.c.a.b_2;
import d.c.a.k.d_2;
import d.c.a.k.m.d.i_2;
import d.c.a.k.m.d.w;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MediaMenuAdapter extends BaseAdapter<PicVideoDir> {

    public String[] dirKeys;
    public w cornerTransform;
    /**
     * -1 means the radius has not been read yet. It is read from resources on the first bind,
     * where a Context is available.
     */
    public int cornerRadius = -1;

    public MediaMenuAdapter(@Nullable List<PicVideoDir> menus) {
        super(R.layout.item_publish_media_menu, menus);
    }

    /**
     * Pictures plus videos, with null lists counted as 0 and a null directory as 0.
     */
    public final int countMedia(PicVideoDir menu) {
        if (menu == null) {
            return 0;
        }
        int count = menu.getPicList()==null?0:menu.getPicList().size();
        count+=(menu.getVideoList()==null?0:menu.getVideoList().size());
        return count;
    }

    @SuppressLint("NewApi")
    public void setDirs(final Map<String, PicVideoDir> dirs) {
        if (dirs != null) {
            // Orders keys by media count, largest first. dirKeys is taken from the same map as the
            // row list, so row i shows key dirKeys[i].
            final Map<String, PicVideoDir> list = new TreeMap<>(new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    if(countMedia(dirs.get(o1))>countMedia(dirs.get(o2))){
                        return -1;
                    }
                    return 1;
                }
            });
            list.putAll(dirs);
            dirKeys = list.keySet().toArray(new String[]{});
            k0(new ArrayList<>(list.values()));
        }
    }

    @Override
    public void o(BaseViewHolder holder, PicVideoDir baseItem) {
        // Built once and reused for every row.
        if (cornerTransform == null || cornerRadius==-1) {
            cornerRadius = holder.itemView.getResources().getDimensionPixelOffset(R.dimen.dimen_8);
            cornerTransform = new w(cornerRadius);
        }
        int pos = holder.getAdapterPosition();
        ImageView itemImg = (ImageView) holder.getView(R.id.item_menu_image);
        b_2.t(itemImg.getContext())
                .m(baseItem.getThumbPath())
                .d0(new d_2<>(new i_2(), cornerTransform))
                .u0(itemImg);
        // A row past the end of dirKeys keeps whatever name it already had.
        if (dirKeys != null) {
            if (pos < dirKeys.length) {
                holder.k(R.id.item_menu_name, dirKeys[pos]);
            }
        }
        holder.k(R.id.item_menu_size, String.valueOf(countMedia(baseItem)));
    }

    /**
     * Returns "" before setDirs has run or for an out-of-range position.
     */
    public String getDirKeyAt(int position) {
        if (dirKeys == null || position < 0 || position >= dirKeys.length) {
            return "";
        }
        return dirKeys[position];
    }
}
