/*
 * Message list built on the SDK conversation-list fragment. Its empty view is a horizontal
 * carousel of hot-user cards that snaps one card at a time. subscribeUi creates the
 * ConversationViewModel, requests the conversation list, and observes conversation changes, hot
 * users, follow results and failures. Card taps follow or unfollow a user (unfollowing asks for
 * confirmation first), remove a card, or open the user's home page. The follow observer updates
 * the tapped card and may scroll to the next one. Each time the fragment is shown or resumed, it
 * reloads hot users if none are held and refreshes their follow flags.
 */
package com.pelvabex.cloud.mobile.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.entity.Failure;
import com.pelvabex.cloud.mobile.entity.HotUsers;
import com.pelvabex.cloud.mobile.entity.HotUsersWithContent;
import com.pelvabex.cloud.mobile.entity.LikeResultInfo;
import com.pelvabex.cloud.mobile.util.LogUtils;
import com.pelvabex.cloud.mobile.util.view.HorizontalItemDecoration;

import app.adapter.MessageHotUsersAdapter;
import app.ui.ActivityNavigator;
import app.ui.ClickFilter;
import app.ui.ConfirmDialog;
import app.ui.DensityUtils;
import app.ui.LoadingUtils;
import app.ui.ToastUtils;
import app.web.WebUrls;

import io.rong.imkit.conversationlist.ConversationListFragment;
import io.rong.imkit.conversationlist.model.BaseUiConversation;
import io.rong.imkit.widget.adapter.BaseAdapter;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * 功能描述：消息列表
 */
public class IMListFragment extends ConversationListFragment implements BaseQuickAdapter.OnItemChildClickListener {
    public View emptyView;
    public RecyclerView recyclerView;
    public MessageHotUsersAdapter hotUsersAdapter;
    public ConversationViewModel viewModel;
    public ConversationsListener conversationsListener;
    /**
     * Created in onViewCreated and used to drop rapid repeated taps on card headers.
     */
    public ClickFilter clickFilter;

    @Override
    public boolean onItemLongClick(View v, ViewHolder holder, int position) {
        return false;
    }

    /**
     * 设置下拉刷新相关属性
     */
    public final void setRefreshEnabled(boolean enabled) {
        // Refresh, load-more and nested scrolling are always switched together by the one flag.
        mRefreshLayout.setEnableRefresh(enabled);
        mRefreshLayout.setEnableLoadMore(enabled);
        mRefreshLayout.setEnableNestedScroll(enabled);
    }

    public final View createEmptyView() {
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_msg_empty, null);

        HorizontalItemDecoration spacingDecoration = new HorizontalItemDecoration();
        // Cards are 10 dp apart, with an 83 dp offset before the first card and after the last.
        spacingDecoration.setItemSpacing(DensityUtils.dpToPx(getContext(), 10.0F));

        spacingDecoration.setFirstItemOffset(DensityUtils.dpToPx(getContext(), 83.0F));
        spacingDecoration.setLastItemOffset(DensityUtils.dpToPx(getContext(), 83.0F));

        recyclerView = emptyView.findViewById(R.id.scaleRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(spacingDecoration);
        hotUsersAdapter = new MessageHotUsersAdapter();
        hotUsersAdapter.setOnItemChildClickListener(this);
        recyclerView.setAdapter(hotUsersAdapter);

        // Snapping settles on one card per fling, so scrolling to position + 1 shows exactly the
        // next card.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(recyclerView);

        return emptyView;
    }

    public boolean hasUnreadMessages() {
        BaseAdapter adapter = mAdapter;
        // With no adapter or no data yet, the method reports no unread messages.
        if (adapter == null) {
            return false;
        }
        List<BaseUiConversation> conversations = adapter.getData();
        if (conversations == null || conversations.isEmpty()) {
            return false;
        }
        for (BaseUiConversation conversation : conversations) {
            Conversation core = conversation.mCore;
            // Returns on the first conversation with an unread count above zero. Conversations
            // with no core object are skipped.
            if (core != null && core.getUnreadMessageCount() > 0) {
                return true;
            }
        }
        return false;
    }

    public void setConversationsListener(ConversationsListener conversationsListener) {
        this.conversationsListener = conversationsListener;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // 获取最新的 Hot Users 数据
            if (viewModel != null && viewModel.isHotUsersEmpty()) {
                viewModel.loadHotUsers();
            }

            // Follow flags are refreshed every time the list reappears, even when the users were
            // not reloaded.
            if (viewModel != null) {
                viewModel.refreshFollowStatus();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 获取最新的 Hot Users 数据
        onHiddenChanged(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The empty view, and with it the carousel and hotUsersAdapter, exists from this point, so
        // later observers and click handlers can use them.
        setEmptyView(createEmptyView());

        // 关闭下拉刷新、上拉加载
        setRefreshEnabled(false);

        clickFilter = new ClickFilter();
    }

    @Override
    public void subscribeUi() {
        super.subscribeUi();

        // The view model is scoped to this fragment, so it survives configuration changes together
        // with its hot-user list.
        viewModel = new ViewModelProvider(this).get(ConversationViewModel.class);

        // 获取会话列表
        mConversationListViewModel.getConversationList(false, false);

        // 监听会话列表的变化
        viewModel.getConversationListLiveData().observe(getViewLifecycleOwner(), new Observer<List<BaseUiConversation>>() {
            @Override
            public void onChanged(List<BaseUiConversation> uiConversations) {
                LogUtils.i("uiConversations :" + uiConversations.size());
                // Refresh is turned on once a conversation exists, and nothing here turns it off
                // again.
                if (uiConversations.size() > 0) {
                    setRefreshEnabled(true);
                }
                if (conversationsListener != null) {
                    conversationsListener.onConversationsUpdated();
                }
            }
        });

        // 获取 热门人物 数据
        viewModel.loadHotUsers();
        // 监听 热门人物 数据的变化
        viewModel.hotUsersLiveData.observe(this, new Observer<List<HotUsersWithContent>>() {
            @Override
            public void onChanged(List<HotUsersWithContent> hotUsers) {
                // Replaces the carousel data with the latest list each time it is published,
                // including after follow flags are refreshed.
                hotUsersAdapter.setNewData(hotUsers);
            }
        });

        viewModel.failureLiveData.observe(this, new Observer<Failure>() {
            @Override
            public void onChanged(Failure error) {
                // Hides the loading indicator that toggleFollow showed before the request.
                LoadingUtils.hide();
                ToastUtils.show(getContext(), error.errMsg);
            }
        });

        viewModel.followResultLiveData.observe(this, new Observer<LikeResultInfo>() {
            @Override
            public void onChanged(LikeResultInfo data) {
                LoadingUtils.hide();
                if (data == null) {
                    return;
                }

                // A negative position carries no card to update.
                if (data.getPosition() >= 0) {
                    int position = data.getPosition();
                    HotUsers item = hotUsersAdapter.getItem(position);
                    if (item != null) {
                        item.setHasFollowed(data.getIsDel());
                        // Only the changed card is rebound, not the whole carousel.
                        hotUsersAdapter.notifyItemChanged(position);
                        if (data.isAutoScrollNext()) {
                            // Scrolls only when a next card exists, so following the last card
                            // leaves the carousel in place.
                            if (hotUsersAdapter.isValidPosition(position + 1)) {
                                recyclerView.smoothScrollToPosition(position + 1);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
        // Ignores taps while the fragment is hidden or before the carousel has been built.
        if (!isVisible() || recyclerView == null || hotUsersAdapter == null) {
            return;
        }
        HotUsersWithContent item = hotUsersAdapter.getItem(position);
        if (item == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.card_like:
                toggleFollow(item, position);
                break;
            case R.id.card_delete:
                // Checked before removal: once the card is gone, the same index points to a
                // different card. Invalidating the decorations then applies the last-card offset
                // to the new last card.
                boolean isLast = hotUsersAdapter.isLastPosition(position);
                // Removes the card from the adapter's own data only; nothing is sent to the
                // server.
                adapter.getData().remove(position);
                adapter.notifyItemRemoved(position);
                if (isLast) {
                    recyclerView.invalidateItemDecorations();
                }
                break;
            case R.id.card_headers:
                // Taps on the same view id that come too quickly are dropped, so only one page
                // opens.
                if (clickFilter.isFastClick(view.getId())) {
                    return;
                }
                String url = WebUrls.personHomeUrl(item.getUserId());
                ActivityNavigator.startDetailsActivity(getActivity(), url);
                break;
            default:
        }
    }

    public final void toggleFollow(HotUsersWithContent content, int position) {
        // An already-followed user is unfollowed only after confirmation. An unfollowed user is
        // followed at once, and the carousel then moves to the next card.
        if (content.isHasFollowed()) {
            new ConfirmDialog.Builder(getContext())
                    .setMessage(getString(R.string.confirm_cancel_follow))
                    .setSureListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The loading shown here is dismissed by the follow-result or failure
                            // observer.
                            LoadingUtils.show(getContext());
                            // Passes false so an unfollow never auto-scrolls.
                            viewModel.toggleFollow(content.getUserId(), position, false);
                        }
                    }).create().show();

        } else {
            LoadingUtils.show(getContext());
            viewModel.followAndScrollNext(content.getUserId(), position);
        }
    }

    /**
     * Called on every change to the conversation list, including an empty one.
     */
    public interface ConversationsListener {
        void onConversationsUpdated();
    }
}
