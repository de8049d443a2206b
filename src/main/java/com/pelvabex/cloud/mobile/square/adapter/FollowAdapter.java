/*
 * Drives a feed with two row types: type 0 is a followed user's post and type 1 is a horizontal
 * strip of suggested users. A post row shows the author, its relative time and a media area. The
 * media area holds a video when a cover URL exists, otherwise a nine-image grid when pictures
 * exist, and otherwise it is hidden. Below that come a title or a 20-character rich-text excerpt,
 * comment and like counts, and a nested list of the latest replies. The suggested-users row gets a
 * new HotUsersAdapter on each bind. Taps are passed to three listener fields, with feed positions
 * reduced by getHeaderLayoutCount() so they index the data, not the views.
 */
package com.pelvabex.cloud.mobile.square.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseMultiItemAdapter;
import com.pelvabex.cloud.mobile.entity.FollowContentItem;
import com.pelvabex.cloud.mobile.entity.ReplyItem;
import com.pelvabex.cloud.mobile.util.media.MediaListVideoView;
import com.pelvabex.cloud.mobile.util.view.HorizontalItemDecoration;
import com.pelvabex.cloud.mobile.util.view.VerticalItemDecoration;
import com.pelvabex.cloud.mobile.util.view.ninegrid.NineGridImageAdapter;
import com.pelvabex.cloud.mobile.util.view.ninegrid.NineGridImageView;

import app.callback.ChildClickListener;
import app.callback.HotUsersItemListener;
import app.callback.ItemSelectListener;
import app.ui.DensityUtils;
import app.ui.ImageLoader;
import app.ui.TextFormatter;
import app.ui.TimeFormatter;
import app.ui.outline.RoundOutlineProvider;
import app.user.TypedItem;

public class FollowAdapter extends BaseMultiItemAdapter<FollowContentItem> {
    /**
     * Shared by every nested reply list: an 8 dp gap between replies and 10 dp before the first
     * and after the last. It is added only once per list.
     */
    public final VerticalItemDecoration verticalDecoration;
    public RoundOutlineProvider outlineProvider;

    /**
     * Supplied by the caller and shared by every suggested-users strip. It is added only when the
     * strip has no decoration yet.
     */
    public HorizontalItemDecoration horizontalDecoration;
    public HotUsersItemListener mHotUsersItemListener;
    public ContentClickListener contentClickListener;
    public ChildClickListener<NineGridImageAdapter> childClickListener;

    public FollowAdapter(Context context, HorizontalItemDecoration itemDecoration) {
        super(null);
        // These view-type numbers must match the cases in convert's switch.
        addItemType(0, R.layout.item_follow_square_content);
        addItemType(1, R.layout.item_follow_square_interested);
        this.horizontalDecoration = itemDecoration;
        verticalDecoration = new VerticalItemDecoration(DensityUtils.dpToPx(context, 8));
        verticalDecoration.setFirstItemOffset(DensityUtils.dpToPx(context, 10));
        verticalDecoration.setLastItemOffset(DensityUtils.dpToPx(context, 10));
        outlineProvider = new RoundOutlineProvider();
    }

    @Override
    public void convert(BaseViewHolder helper, TypedItem<FollowContentItem> typeItem) {
        switch (helper.getItemViewType()) {
            case 0: {
                FollowContentItem item = typeItem.value;
                ImageView avator = helper.getView(R.id.itemAvator);
                avator.setOutlineProvider(outlineProvider);
                ImageLoader.loadCircleImage(item.getAuthor().avatarUrl, avator);
                helper.setText(R.id.itemUserName, item.getAuthor().nickname);
                helper.setText(R.id.itemDate, TimeFormatter.formatTimeAgo(item.getCreateTime()));
                View frameLayoutContainer = helper.getView(R.id.frameLayoutContainer);
                NineGridImageView mNineGrid = helper.getView(R.id.itemPhoto);
                MediaListVideoView videoView = helper.getView(R.id.videoView);
                // A non-empty video cover takes priority, so a post with both a cover and pictures
                // shows the video.
                if (!TextUtils.isEmpty(item.getVideoCoverUrl())) {
                    frameLayoutContainer.setVisibility(View.VISIBLE);
                    mNineGrid.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setUp(item.getVideoHdUrl(), "", 0);
                    // The cover bitmap is fetched here only to size the player, and
                    // skipMemoryCache(true) keeps it out of the memory cache. The poster itself is
                    // loaded again into posterImage afterwards.
                    com.bumptech.glide.Glide.with(mContext).asBitmap().load(item.getVideoCoverUrl()).skipMemoryCache(true).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            // A recycled row may show another item by now; its own load sizes it.
                            if (getItem(helper.getAdapterPosition() - getHeaderLayoutCount()) != typeItem) return;
                            int bitWidth = resource.getWidth();
                            int bitHeight = resource.getHeight();
                            // The width is fixed at 290 dp and the height follows the cover's
                            // aspect ratio, capped at 1.5 times the width. For example, with
                            // itemWidth 870 px, a 1920x1080 cover gives ratio 0.5625 and a height
                            // of 489 px. A 1080x1920 cover gives ratio 1.78, so its height is
                            // capped at 1305 px.
                            int itemWidth = DensityUtils.dpToPx(mContext, 290);
                            // Boxing the height as a Float makes the division floating-point
                            // rather than integer.
                            float ratio = Float.valueOf(bitHeight) / bitWidth;
                            ViewGroup.LayoutParams videoLP = videoView.getLayoutParams();
                            videoLP.width = itemWidth;
                            if (ratio > 1.5) {
                                videoLP.height = (int) (itemWidth * 1.5);
                            } else {
                                videoLP.height = (int) (itemWidth * ratio);
                            }
                            videoView.setLayoutParams(videoLP);
                            ImageLoader.loadImage(item.getVideoCoverUrl(), videoView.posterImage);
                        }
                    });
                } else if (item.getPictureUrlList() != null && item.getPictureUrlList().size() > 0) {
                    frameLayoutContainer.setVisibility(View.VISIBLE);
                    mNineGrid.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);

                    mNineGrid.setImages(item.getNewPictureUriList());
                    mNineGrid.setOnItemClickListener(new ItemSelectListener<NineGridImageAdapter>() {
                        @Override
                        public void onSelect(NineGridImageAdapter adapter, int position) {
                            if (childClickListener != null) {
                                // The row position is read when the image is tapped, not at bind
                                // time, and is offset by getHeaderLayoutCount().
                                childClickListener.onChildClick(adapter, position, helper.getAdapterPosition() - getHeaderLayoutCount());
                            }
                        }
                    });
                } else {
                    frameLayoutContainer.setVisibility(View.GONE);
                    mNineGrid.setVisibility(View.GONE);
                    videoView.setVisibility(View.GONE);
                }
                CharSequence content;
                // A non-empty title is shown as is. Otherwise the HTML body is parsed, and
                // anything over 20 characters is cut to its first 20. subSequence keeps the spans
                // of that part.
                if (!TextUtils.isEmpty(item.getTitle())) {
                    content = item.getTitle();
                } else {
                    SpannableStringBuilder contentSpan = TextFormatter.parseRichText(item.getContentHtml());
                    if (contentSpan.length() > 20) {
                        content = contentSpan.subSequence(0, 20);
                    } else {
                        content = contentSpan;
                    }
                }
                helper.setText(R.id.itemContent, content);
                helper.setText(R.id.itemComment, TextFormatter.formatCount(item.getCommentCount()));
                TextView likeView = helper.getView(R.id.itemLike);
                likeView.setText(TextFormatter.formatCount(item.getLikeCount()));
                // The liked state picks which drawable appears to the left of the like count.
                likeView.setCompoundDrawablesWithIntrinsicBounds(item.isHasLiked() ? mContext.getResources().getDrawable(R.mipmap.square_follow_like) : mContext.getResources().getDrawable(R.mipmap.square_follow_like_defalut), null, null, null);
                RecyclerView mCommentList = helper.getView(R.id.recyclerComment);
                // A new reply adapter is built on every bind. Tapping any reply reports the whole
                // post through contentClickListener, not the reply itself.
                FollowCommentAdapter mFollowCommentAdapter = new FollowCommentAdapter(item.getLatestReplyList());
                mCommentList.setAdapter(mFollowCommentAdapter);
                if (mCommentList.getItemDecorationCount() == 0) {
                    mCommentList.addItemDecoration(verticalDecoration);
                }

                // These views report through this adapter's item-child click listener, which the
                // caller registers. The same goes for hotUsersMore below.
                helper.addOnClickListener(R.id.itemAvator);
                helper.addOnClickListener(R.id.itemShare);
                helper.addOnClickListener(R.id.itemComment);
                helper.addOnClickListener(R.id.itemLike);
                mFollowCommentAdapter.setItemClickListener(new ItemSelectListener<ReplyItem>() {
                    @Override
                    public void onSelect(ReplyItem replyItem, int position) {
                        if (contentClickListener != null) {
                            contentClickListener.onContentClick(item);
                        }
                    }
                });
            }
            break;
            case 1: {
                //感兴趣的人
                RecyclerView mHotUsersRecyclerView = helper.getView(R.id.hotUsersRV);
                // The layout manager and adapter are replaced on every bind of this row.
                mHotUsersRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                if (mHotUsersRecyclerView.getItemDecorationCount() == 0) {
                    mHotUsersRecyclerView.addItemDecoration(horizontalDecoration);
                }
                // With change animations off, notifying a changed card rebinds it in place without
                // the default cross-fade.
                SimpleItemAnimator animator = (SimpleItemAnimator) mHotUsersRecyclerView.getItemAnimator();
                if (animator != null) animator.setSupportsChangeAnimations(false);
                HotUsersAdapter mHotUsersAdapter = new HotUsersAdapter();
                mHotUsersRecyclerView.setAdapter(mHotUsersAdapter);
                mHotUsersAdapter.setNewData(typeItem.value.hotUsers);

                helper.addOnClickListener(R.id.hotUsersMore);
                // The follow and delete buttons are registered as child clicks in
                // HotUsersAdapter.convert. Their position is an index in mHotUsersAdapter.
                mHotUsersAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        switch (view.getId()) {
                            // Only the delete button also reports the feed row, offset by getHeaderLayoutCount(). The
                            // follow button is routed to onFollowClick, and a plain card tap to
                            // onItemClick.
                            case R.id.hotUserDelete: {
                                //不感兴趣
                                if (mHotUsersItemListener != null)
                                    mHotUsersItemListener.onDeleteClick(mHotUsersAdapter, position, helper.getAdapterPosition() - getHeaderLayoutCount());
                            }
                            break;
                            case R.id.hotUserFollowBtn:
                                if (mHotUsersItemListener != null)
                                    mHotUsersItemListener.onFollowClick(mHotUsersAdapter, position);
                                break;
                            default:
                        }
                    }
                });

                // A tap on the card outside those buttons.
                mHotUsersAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        if (mHotUsersItemListener != null)
                            mHotUsersItemListener.onItemClick(mHotUsersAdapter, position);
                    }
                });
            }
            break;
        }
    }

    /**
     * Each callback checks this field for null, so it may be left unset.
     */
    public void setHotUserListener(HotUsersItemListener listener) {
        this.mHotUsersItemListener = listener;
    }

    public void setImageClickListener(ChildClickListener<NineGridImageAdapter> childListener) {
        this.childClickListener = childListener;
    }

    public void setContentClickListener(ContentClickListener listener) {
        this.contentClickListener = listener;
    }

    /**
     * Receives the whole post when any of its preview replies is tapped.
     */
    public interface ContentClickListener {
        void onContentClick(FollowContentItem item);
    }

}
