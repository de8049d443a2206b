/*
 * Binds one map POI search result to a list row that shows its title, its distance and its snippet
 * as the address. Distances are shown in metres below 1000 and in kilometres with one decimal from
 * 1000 up.
 */
package com.pelvabex.cloud.mobile.publish.search;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.services.core.PoiItem;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;

import java.text.DecimalFormat;
import java.util.List;

public class AddressAdapter extends BaseAdapter<PoiItem> {
    /**
     * The pattern 0.0 always prints exactly one decimal digit, so 1000 m shows as 1.0.
     */
    public DecimalFormat decimalFormat;

    public AddressAdapter(@Nullable List<PoiItem> data) {
        super(R.layout.item_search_address, data);
        decimalFormat = new DecimalFormat("0.0");
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, PoiItem item) {
        holder.setText(R.id.item_title, item.getTitle());
        TextView text = holder.getView(R.id.item_distance);
        // For example, a distance of 850 shows as 850m, while 2345 is divided by 1000f to 2.345
        // and formatted as 2.3km.
        if (item.getDistance() < 1000) {
            text.setText(text.getResources().getString(R.string.search_distance, item.getDistance() + "m"));
        } else {
            text.setText(text.getResources().getString(R.string.search_distance, decimalFormat.format(item.getDistance() / 1000f) + "km"));
        }
        holder.setText(R.id.item_address, item.getSnippet());
    }
}
