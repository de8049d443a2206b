package app.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;

import d.c.a.k.d_2;
import d.c.a.k.m.d.w;

import java.util.List;

/**
 * One grid cell per picture URL, using the fragment_msg_like_pic_item layout.
 */
public class PictureAdapter extends BaseAdapter<String> {
    public PictureAdapter(@Nullable List<String> data) {
        super(R.layout.fragment_msg_like_pic_item, data);
    }

    /**
     * Each bind loads the URL into item_like_picture through the view's own context.
     */
    @Override
    public void o(BaseViewHolder helper, String url) {
        ((d.c.a.f_2) d.c.a.b_2.t(helper.itemView.getContext())
                .m(url)
                .d0(new d_2<>(new d.c.a.k.m.d.i_2(), new w(1))))
                .u0((ImageView) helper.getView(R.id.item_like_picture));
    }
}
