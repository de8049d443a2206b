/*
 * Binds BusinessList rows with name, sale price, first image and a countdown, and runs that
 * countdown itself. setNewData starts one repeating one-second task once the list is non-empty.
 * Each tick lowers every item's remainingTime by one. It then asks only the visible rows to rebind
 * with the "update" payload, which convertPayloads routes to updateTimeViews so images are not
 * reloaded. onAttachedToRecyclerView supplies the LinearLayoutManager that makes this partial
 * refresh possible, and release stops the ticks and drops that reference.
 */
package com.pelvabex.cloud.mobile.publish.search;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.entity.BusinessList;
import com.pelvabex.cloud.mobile.entity.BusinessMedia;
import com.pelvabex.cloud.mobile.util.LogUtils;

import app.ui.ImageLoader;
import app.ui.outline.RoundOutlineProvider;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter for BusinessList rows with a per-row countdown. While there is data, one shared Handler
 * ticks once a second, and release stops it.
 */
public class LinkGroupAdapter extends BaseAdapter<BusinessList> {

    /**
     * Created by setNewData with the no-argument constructor, so ticks run on the Looper of the
     * thread that set the data; null means no countdown is running.
     */
    public Handler timerHandler;
    public Runnable timerTask;
    /**
     * Built lazily on the first bind because the corner radii come from resources reached through
     * a row view; every later row reuses it.
     */
    public RoundOutlineProvider cardOutline;
    public RoundOutlineProvider imageOutline;
    public Set<Integer> selectedIds;
    /**
     * While this is null, each tick falls back to a full notifyDataSetChanged instead of per-row
     * payload updates.
     */
    public LinearLayoutManager layoutManager;

    public LinkGroupAdapter(@Nullable List<BusinessList> data) {
        super(R.layout.item_link_group, data);
        selectedIds = new HashSet<>();
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, BusinessList item) {
        LogUtils.i("convert position : " + helper.getAdapterPosition());
        // Both providers are assigned together, so checking cardOutline alone covers imageOutline
        // too.
        if (cardOutline == null) {
            cardOutline = new RoundOutlineProvider(helper.itemView.getResources().getDimensionPixelOffset(R.dimen.dimen_12));
            imageOutline = new RoundOutlineProvider(helper.itemView.getResources().getDimensionPixelOffset(R.dimen.dimen_6));
        }
        helper.itemView.setOutlineProvider(cardOutline);
        helper.setText(R.id.item_link_name, item.name);
        helper.setText(R.id.item_link_price, String.valueOf(item.salePrice));
        updateTimeViews(helper, item);
        ImageView imageView = helper.getView(R.id.item_link_image);
        imageView.setOutlineProvider(imageOutline);
        imageView.setImageDrawable(null); // a recycled row keeps no picture of the item bound before
        List<BusinessMedia> list = item.mediaList;
        // Shows the first media entry with a non-empty url, skipping empty ones before it; a null
        // list or one with no usable url leaves the image cleared.
        if(list != null) {
            for (BusinessMedia media : list) {
                if (!TextUtils.isEmpty(media.url)) {
                    ImageLoader.loadImageIntoView(imageView, media.url);
                    break;
                }
            }
        }
    }

    @Override
    public void convertPayloads(@NonNull BaseViewHolder helper, BusinessList item, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind was requested; the timer's "update" payload
        // refreshes only the two time views and leaves name, price and image untouched.
        if (payloads.isEmpty()) {
            convert(helper, item);
        } else {
            updateTimeViews(helper, item);
        }
    }

    public final void updateTimeViews(BaseViewHolder helper, BusinessList item) {
        // Zero or negative time switches the hint to link_group_shopp_end and shows "00:00:00";
        // positive time shows the link_group_shopping hint.
        if (item.remainingTime <= 0) {
            helper.setText(R.id.item_link_time_hint, R.string.link_group_shopp_end);
            helper.setText(R.id.item_link_time, formatRemaining(item.remainingTime));
        } else {
            helper.setText(R.id.item_link_time_hint, R.string.link_group_shopping);
            helper.setText(R.id.item_link_time, formatRemaining(item.remainingTime));
        }
    }

    /**
     * Treats the value as whole seconds: 3725 splits into 1 hour, 2 minutes and 5 seconds, giving
     * "01:02:05". %02d only sets a minimum width, so 360000 prints as "100:00:00".
     */
    public final String formatRemaining(long remainingTime) {
        if (remainingTime <= 0) {
            return "00:00:00";
        }
        long hour = remainingTime / 3600;
        long min = (remainingTime % 3600) / 60;
        long sec = remainingTime % 60;
        return String.format("%02d:%02d:%02d", hour, min, sec);
    }

    public Runnable createTimerTask() {
        return new Runnable() {
            @Override
            public void run() {
                // Count every item down by one second, refresh the visible rows and schedule the next tick
                List<BusinessList> list = getData();
                // Every item is decremented, visible or not, so rows scrolled into view later are
                // bound with the current time.
                if (list.size() > 0) {
                    for (int i = 0, size = list.size(); i < size; i++) {
                        BusinessList item = list.get(i);
                        item.remainingTime = item.remainingTime - 1;
                    }
                }
                // Notifying only the visible positions with a payload keeps each tick cheap; the
                // fallback rebinds every row through convert, images included.
                if (layoutManager != null) {
                    int firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPos = layoutManager.findLastVisibleItemPosition();
                    for (int i = firstVisibleItemPos; i <= lastVisibleItemPos; i++) {
                        notifyItemChanged(i, "update");
                    }
                } else {
                    notifyDataSetChanged();
                }
                // Reposting from inside run is what makes the task repeat; removeCallbacks in
                // release breaks this chain.
                timerHandler.postDelayed(timerTask, 1000);
            }
        };
    }

    @Override
    public void setNewData(@Nullable List<BusinessList> data) {
        super.setNewData(data);
        // The null check stops a later setNewData from starting a second chain, which would make
        // counters drop two seconds per second.
        if (getData().size() > 0) {
            if (timerHandler == null) {
                timerHandler = new Handler();
                timerTask = createTimerTask();
                timerHandler.postDelayed(timerTask, 1000);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only the first LinearLayoutManager seen is kept; any other layout manager leaves the
        // field null.
        if (layoutManager == null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }
    }

    @Override
    public void release() {
        // Nulling the handler lets a later setNewData with data start a fresh timer.
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerTask);
            timerTask = null;
            timerHandler = null;
        }
        layoutManager = null;
    }
}
