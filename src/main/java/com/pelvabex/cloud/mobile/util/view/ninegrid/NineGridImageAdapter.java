package com.pelvabex.cloud.mobile.util.view.ninegrid;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseMultiItemAdapter;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.user.TypedItem;
import app.ui.ImageLoader;

/**
 * Types 1, 2 and 4 share one image layout; the type only decides how convert loads the image.
 */
public class NineGridImageAdapter extends BaseMultiItemAdapter<String> {
    public NineGridImageAdapter() {
        super(null);
        addItemType(1, R.layout.item_image);
        addItemType(2, R.layout.item_image);
        addItemType(4, R.layout.item_image);
    }

    @Override
    public void convert(BaseViewHolder helper, TypedItem<String> item) {
        ImageView imageView = helper.getView(R.id.imageView);
        // Type 1 waits for the decoded bitmap so the view height can be set first; types 2 and 4
        // load straight into the view as laid out.
        switch (helper.getItemViewType()) {
            case 1:
                // Size the view to the bitmap's aspect ratio (at most 1.5) before showing it
                com.bumptech.glide.Glide.with(mContext).asBitmap().load(item.value).skipMemoryCache(true).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // A recycled cell may show another image by now; its own load sizes it.
                        if (getItem(helper.getAdapterPosition() - getHeaderLayoutCount()) != item) return;
                        int bWidth =resource.getWidth();
                        int bHeight=resource.getHeight();
                        // If the view has not been laid out yet its width is 0; it then keeps the
                        // layout's size rather than being set to 0 by 0.
                        int viewWidth= imageView.getWidth();
                        // Height over width as a float. For example, a 600x900 bitmap gives 1.5,
                        // so a 400 px wide view gets 600 px. A taller bitmap is capped at 1.5
                        // times the width.
                        float heightScale=Float.valueOf(bHeight)/bWidth;
                        ViewGroup.LayoutParams params=imageView.getLayoutParams();
                        if (viewWidth > 0) {
                            params.width=viewWidth;
                            params.height = (int) (heightScale>1.5?viewWidth*1.5:params.width*heightScale);
                            imageView.setLayoutParams(params);
                        }
                        ImageLoader.loadWithOptions(item.value, imageView, new com.bumptech.glide.load.resource.bitmap.CenterCrop());
                    }
                });
                break;
            case 2:
            case 4:
                ImageLoader.loadImage(item.value, imageView);
                break;
            default:
                break;
        }
    }
}
