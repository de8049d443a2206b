/*
 * Binds one recommended user per row: name and motto text, a round avatar, a follow button styled
 * from isHasFollowed, and a nested three-column grid of picture thumbnails. convert runs on every
 * bind and hands the user's latest contents to showPictures, which rebuilds the grid. Clicks on
 * the avatar, the follow button and the delete card go to the adapter's child-click listener
 * rather than being handled here.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.DensityUtils;
import app.ui.ImageLoader;
import app.ui.outline.RoundOutlineProvider;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.entity.FollowContentItem;
import com.pelvabex.cloud.mobile.entity.HotUsersWithContent;

import java.util.ArrayList;
import java.util.List;

public class MessageHotUsersAdapter extends BaseAdapter<HotUsersWithContent> {

    /**
     * One outline provider is created per adapter and shared by every row's avatar.
     */
    public RoundOutlineProvider outlineProvider;

    /**
     * View.setOutlineProvider needs API 21, so the NewApi lint check is suppressed.
     */
    @SuppressLint("NewApi")
    public MessageHotUsersAdapter() {
        // The row layout is passed to the base adapter, which inflates it for each holder.
        super(R.layout.fragment_msg_like_item);
        this.outlineProvider = new RoundOutlineProvider();
    }

    @SuppressLint("NewApi")
    @Override
    public void convert(BaseViewHolder helper, HotUsersWithContent item) {
        // The child-click ids are registered again on every bind, so clicks on a recycled row
        // still reach the adapter's child-click listener.
        helper.addOnClickListener(R.id.card_headers);
        helper.addOnClickListener(R.id.card_like);
        helper.addOnClickListener(R.id.card_delete);

        helper.setText(R.id.card_nickName, item.getNickname());
        helper.setText(R.id.card_introductions, item.getMotto());

        ImageView header = helper.getView(R.id.card_headers);
        // The shared provider takes its radius from the avatar's own size and turns on clipping
        // itself, so no other call is needed for the round shape.
        header.setOutlineProvider(outlineProvider);
        ImageLoader.loadCircleImage(item.getAvatarUrl(), header);

        Button like = helper.getView(R.id.card_like);
        like.setSelected(item.isHasFollowed());
        // A new drawable on each bind keeps rows from sharing one mutable background.
        GradientDrawable bgDrawable = new GradientDrawable();
        // Both branches set the text, text colour, stroke and fill, so a recycled row never keeps
        // any part of the other state's look.
        if (item.isHasFollowed()) {
            like.setText(R.string.liked);
            like.setTextColor(like.getResources().getColor(R.color.aaaaaa));
            // Followed rows get a half-dp grey border over a transparent fill.
            bgDrawable.setStroke(DensityUtils.dpToPx(mContext, 0.5f),
                    mContext.getResources().getColor(R.color.aaaaaa));
            bgDrawable.setColor(mContext.getResources().getColor(R.color.translate));
        } else {
            like.setText(R.string.like);
            like.setTextColor(like.getResources().getColor(R.color.black));
            // A stroke width of 0 draws no border.
            bgDrawable.setStroke(0, mContext.getResources().getColor(R.color.translate));
            // Unfollowed rows get the color_ffc303 fill with black text and no border.
            bgDrawable.setColor(mContext.getResources().getColor(R.color.color_ffc303));
        }
        // Half the fixed layout height gives fully rounded ends, e.g. 64px gives radius 32. The
        // layout must set an exact height, because WRAP_CONTENT and MATCH_PARENT are negative.
        bgDrawable.setCornerRadius(like.getLayoutParams().height / 2);
        like.setBackground(bgDrawable);

        // The grid is rebuilt on every bind from item.getLatestContents(), which may be null.
        RecyclerView pictureRecyclerView = helper.getView(R.id.pictureRecyclerView);
        showPictures(pictureRecyclerView, item.getLatestContents());
    }

    // Shows the first picture of each of the latest three contents in a 3-column grid
    public final void showPictures(RecyclerView pictureRecyclerView, List<FollowContentItem> latestContents) {
        // On null the grid gets an empty adapter, so a recycled row shows none of the previous
        // user's pictures.
        if (latestContents == null) latestContents = new ArrayList<>();

        List<String> pictures = new ArrayList<>();
        List<FollowContentItem> list = latestContents;
        // For five contents that all have pictures, only contents 0, 1 and 2 are read and the grid
        // shows three cells.
        if (latestContents.size() > 3) {
            // subList is a view of the original list. It is only read here and caps the grid at
            // three cells.
            list = latestContents.subList(0, 3);
        }
        for (FollowContentItem item : list) {
            // Contents without pictures are skipped, so three contents with one empty list give
            // two cells.
            if (item.getPictureUrlList() != null
                    && item.getPictureUrlList().size() > 0) {
                pictures.add(item.getPictureUrlList().get(0));
            }
        }

        // A new layout manager and adapter are built on every bind.
        GridLayoutManager manager = new GridLayoutManager(pictureRecyclerView.getContext(), 3,
                RecyclerView.VERTICAL, false);
        manager.setSmoothScrollbarEnabled(false);
        // Setting a fresh layout manager and adapter replaces whatever the recycled row's grid
        // showed before.
        pictureRecyclerView.setLayoutManager(manager);
        // Nested scrolling is off, so the grid does not scroll separately inside the outer list.
        pictureRecyclerView.setNestedScrollingEnabled(false);
        PictureAdapter adapter = new PictureAdapter(pictures);
        pictureRecyclerView.setAdapter(adapter);
    }


}
