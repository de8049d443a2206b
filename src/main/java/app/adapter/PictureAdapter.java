/*
 * Binds each string URL in the list to one cell laid out from fragment_msg_like_pic_item: Glide
 * loads the URL, center-crops it, rounds its corners, and shows it in that cell's ImageView.
 */
package app.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.List;

public class PictureAdapter extends BaseAdapter<String> {
    public PictureAdapter(@Nullable List<String> data) {
        super(R.layout.fragment_msg_like_pic_item, data);
    }

    @Override
    public void convert(BaseViewHolder helper, String url) {
        // The crop runs before the rounding, so the 1-pixel corner radius is applied to the
        // already cropped bitmap. The load is tied to the item view's context.
        Glide.with(helper.itemView.getContext())
                .load(url)
                .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(1)))
                .into((ImageView) helper.getView(R.id.item_like_picture));
    }
}
