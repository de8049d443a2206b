/*
 * Displays up to nine image URLs as a grid inside a rounded container. A 6-span GridLayoutManager
 * takes each item's span from mediaCount, so rows hold one, two or three cells, and
 * NineImageItemDecoration spaces them. setImages records the count and fills the grid. For exactly
 * three images the first goes to a separate ImageView and only the other two go to the adapter.
 * Both click paths turn the tap back into an index in the list given to setImages before calling
 * the listener.
 */
package com.pelvabex.cloud.mobile.util.view.ninegrid;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelvabex.cloud.mobile.R;

import app.user.TypedItem;
import app.callback.ItemSelectListener;
import app.ui.outline.RoundOutlineProvider;
import app.ui.DensityUtils;
import app.ui.ImageLoader;

import java.util.List;

public class NineGridImageView extends FrameLayout {
    private RecyclerView recyclerView;
    private NineGridImageAdapter adapter;
    private ImageView imageView;
    private ItemSelectListener<NineGridImageAdapter> onItemClickListener;
    /**
     * Size of the last list given to setImages, 0 before any. The span lookup and the grid click
     * handler both read it, so it must be current before the grid lays out.
     */
    private int mediaCount = 0;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NineGridImageView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * RequiresApi matches init, which calls setOutlineProvider, a View method added in API 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NineGridImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void init(Context context, @Nullable AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_gride_image_view, this, true);
        View container = view.findViewById(R.id.container);
        imageView = view.findViewById(R.id.imageView);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new NineImageItemDecoration());
        container.setOutlineProvider(new RoundOutlineProvider(DensityUtils.dpToPx(context, 12)));
        // Six spans divide evenly into one, two or three columns: span 6 fills a row, span 3 gives
        // two per row and span 2 gives three per row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 6, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NineGridImageAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                if (onItemClickListener != null) {
                    // with three images the first one is shown in imageView, not in the grid
                    int position = mediaCount == 3 ? i + 1 : i;
                    // With three images, tapping grid item 0 reports 1, the second image; with any
                    // other count the grid index is passed on unchanged.
                    onItemClickListener.onSelect(NineGridImageView.this.adapter, position);
                }
            }
        });
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (mediaCount) {
                    case 1:
                    case 3:
                        return 6;
                    case 2:
                    case 4:
                        return 3;
                    case 5:
                    case 8:
                        // Five images: positions 0 and 1 take half a row each, then positions 2 to
                        // 4 share a row in thirds; eight images add a second row of thirds.
                        return position < 2 ? 3 : 2;
                    case 7:
                        // Seven images: positions 0 to 3 make two rows of halves, then one row of
                        // thirds.
                        return position < 4 ? 3 : 2;
                    case 6:
                    case 9:
                        return 2;
                    default:
                        // Any other count, such as 0 or more than nine, gets span 0.
                        return 0;
                }

            }
        });
    }

    public void setImages(List<TypedItem<String>> images) {
        if (images == null) {
            // A null list leaves the current images and count unchanged.
            return;
        }
        mediaCount = images.size();
        if (images.size() == 3) {
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(images.get(0).value, imageView);
            // The grid receives only images 1 and 2; image 0 is loaded into imageView instead.
            List<TypedItem<String>> list = images.subList(1, images.size());

            adapter.setNewData(list);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onSelect(adapter, 0);
                    }
                }
            });
        } else {
            // Any other count hides imageView and hands the whole list to the grid.
            imageView.setVisibility(GONE);
            adapter.setNewData(images);
        }
    }

    public void setOnItemClickListener(ItemSelectListener<NineGridImageAdapter> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
