/*
 * Drives a social feed screen that shows one of two swipe-refresh lists at a time: the feed of
 * followed content, or a fallback list of suggested users with their latest posts. initView wires
 * both RecyclerViews, their adapters and all click, scroll and load-more callbacks, and most of
 * these forward to the activity-scoped MainViewModel. initData registers observers that turn the
 * view model's LiveData results back into list updates, and the followContents and
 * followContentList observers decide which list is visible. Fields such as currentPosition,
 * popupAnchorView and the two selected users carry state from a click to the later observer or
 * onResume that finishes it, so each is set before its request is sent. Feed video playback is
 * started and released through Jzvd and VideoAutoPlayHelper from scroll, child-detach and
 * lifecycle events.
 */
package com.pelvabex.cloud.mobile.square.fragment;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.Jzvd;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseFragment;
import com.pelvabex.cloud.mobile.entity.Failure;
import com.pelvabex.cloud.mobile.entity.FailureWithType;
import com.pelvabex.cloud.mobile.entity.FollowContentItem;
import com.pelvabex.cloud.mobile.entity.HotUsers;
import com.pelvabex.cloud.mobile.entity.HotUsersWithContent;
import com.pelvabex.cloud.mobile.entity.LikeResultInfo;
import com.pelvabex.cloud.mobile.entity.LoginUser;
import com.pelvabex.cloud.mobile.entity.PhotoPageInfo;
import com.pelvabex.cloud.mobile.entity.QuietFlagBean;
import com.pelvabex.cloud.mobile.square.CommentDialogFragment;
import com.pelvabex.cloud.mobile.square.adapter.FollowAdapter;
import com.pelvabex.cloud.mobile.square.adapter.HotUserContentItemAdapter;
import com.pelvabex.cloud.mobile.square.adapter.HotUsersAdapter;
import com.pelvabex.cloud.mobile.square.adapter.HotUsersWithContentAdapter;
import com.pelvabex.cloud.mobile.util.LogUtils;
import com.pelvabex.cloud.mobile.util.view.EmptyView;
import com.pelvabex.cloud.mobile.util.view.HorizontalItemDecoration;
import com.pelvabex.cloud.mobile.util.view.InputDialogFragment;
import com.pelvabex.cloud.mobile.util.view.VerticalItemDecoration;
import com.pelvabex.cloud.mobile.util.view.ninegrid.NineGridImageAdapter;
import com.pelvabex.cloud.mobile.util.view.popupwindow.PopupWindowAdapter;
import com.pelvabex.cloud.mobile.viewmodel.MainViewModel;

import app.callback.ChildClickListener;
import app.callback.ClickCallback;
import app.callback.HotUsersItemListener;
import app.callback.MessageListener;
import app.mini.AppInfo;
import app.user.TypedItem;
import app.user.UserSession;
import app.share.ShareHelper;
import app.ui.ActivityNavigator;
import app.ui.ConfirmDialog;
import app.ui.DensityUtils;
import app.ui.LoadingUtils;
import app.ui.video.VideoAutoPlayHelper;
import lib.mobile.app.common.ui.widget.popup.ActionPopupMenu;
import app.web.WebUrls;

import java.util.ArrayList;
import java.util.List;

public class FollowFragment extends BaseFragment {

    public FollowAdapter followAdapter;

    /**
     * Holds the nested suggested-users adapter from the most recent click inside a feed row. It
     * stays null until such a click, and while it is null the followResult observer skips the
     * feed-side update.
     */
    public HotUsersAdapter hotUsersAdapter;

    public RecyclerView followRecyclerView;

    public SwipeRefreshLayout followRefresh;

    public SwipeRefreshLayout hotUsersRefresh;

    public HotUsersWithContentAdapter hotUsersWithContentAdapter;

    public MainViewModel viewModel;

    public InputDialogFragment inputDialog;

    /**
     * Adapter position of the feed row whose child view was last clicked. The like and comment
     * observers read it when their results arrive, so if the list changes between the request and
     * its result they act on whatever row is now at that position.
     */
    public int currentPosition;

    /**
     * The view that last opened the more menu. It is stored before loadQuietFlag is called, so
     * showMoreMenu, run later from the quietFlag observer, can anchor the popup under it.
     */
    public View popupAnchorView;

    /**
     * Row of the fallback list whose home page was opened. onResume uses it once to refresh that
     * user's follow state with type 1 and then clears it.
     */
    public HotUsersWithContent selectedHotUsersWithContent;

    /**
     * User from a feed row's nested list whose home page was opened. onResume refreshes it with
     * type 2 and then clears it.
     */
    public HotUsers selectedHotUser;

    public View goToLoginView;

    public EmptyView hotUsersEmptyView;

    public EmptyView followEmptyView;

    /**
     * Vertical delta from the latest onScrolled call. When scrolling goes idle, a zero here means
     * the last callback reported no vertical movement, and autoplay is skipped.
     */
    public int scrollDy;

    /**
     * Shared by the scroll listener, the followContentList observer and onResume to compute the
     * visible range for video autoplay.
     */
    public LinearLayoutManager linearLayoutManager;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_follow;
    }

    @Override
    public void initView(View rootView) {
        goToLoginView = rootView.findViewById(R.id.goToLogin);
        goToLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When dispatchEventToActivity returns true the click is treated as handled and
                // the login screen is not opened; the same check guards most of the click handlers
                // below.
                if (dispatchEventToActivity(v.getId())) {
                    return;
                }
                ActivityNavigator.startLoginActivityWithComponent(getActivity());
            }
        });
        // Hidden for a signed-in user. The login-user observer in initData recomputes this each
        // time the view model emits a login user.
        goToLoginView.setVisibility(UserSession.getInstance().isLoggedIn() ? View.GONE : View.VISIBLE);
        followRefresh = rootView.findViewById(R.id.followContentSwipeRefresh);
        followRecyclerView = rootView.findViewById(R.id.followContentList);
        // Turning off change animations makes notifyItemChanged, used for like and follow updates,
        // rebind a row in place instead of cross-fading it.
        SimpleItemAnimator animator = (SimpleItemAnimator) followRecyclerView.getItemAnimator();
        if (animator != null) {
            animator.setSupportsChangeAnimations(false);
        }
        // A pull on the feed does not reload it directly. loadAllHotUsers is called, and the
        // hotUsersList observer answers with loadFollowPage(true), which delivers a new
        // followContentList.
        followRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Jzvd.releaseAllVideos(); //stop play by refreshing
                viewModel.loadAllHotUsers();
            }
        });
        linearLayoutManager = new LinearLayoutManager(getContext());
        followRecyclerView.setLayoutManager(linearLayoutManager);
        HorizontalItemDecoration decoration = new HorizontalItemDecoration();
        // This horizontal decoration, 15dp at both ends, is handed to FollowAdapter instead of
        // being added to this RecyclerView. The vertical decoration below spaces the feed rows
        // themselves.
        decoration.setLastItemOffset(DensityUtils.dpToPx(getContext(), 15f));
        decoration.setFirstItemOffset(DensityUtils.dpToPx(getContext(), 15f));
        followAdapter = new FollowAdapter(getContext(), decoration);
        followRecyclerView.setAdapter(followAdapter);
        followEmptyView = new EmptyView(getContext());
        followAdapter.setEmptyView(followEmptyView);
        VerticalItemDecoration verticalDecoration = new VerticalItemDecoration(DensityUtils.dpToPx(getContext(), 32f));
        verticalDecoration.setFirstItemOffset(DensityUtils.dpToPx(getContext(), 25f));
        verticalDecoration.setLastItemOffset(DensityUtils.dpToPx(getContext(), 25f));
        followRecyclerView.addItemDecoration(verticalDecoration);
        followAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows of item type 1 never open the content detail page. Every other type opens
                // it for the item's id, unless the activity consumed the click.
                TypedItem<FollowContentItem> typedItem = followAdapter.getItem(position);
                if (!dispatchEventToActivity(view.getId()) && typedItem.getItemType() != 1) {
                    String url = WebUrls.contentDetailUrl(typedItem.value.getId());
                    ActivityNavigator.startDetailsActivity(getActivity(), url);
                }
            }
        });
        followAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            @SuppressLint("NonConstantResourceId")
            public void onItemChildClick(BaseQuickAdapter adapter, View v, int position) {
                if (dispatchEventToActivity(v.getId())) {
                    return;
                }
                TypedItem<FollowContentItem> typedItem = followAdapter.getItem(position);
                if (typedItem == null) {
                    return;
                }
                FollowContentItem item = typedItem.value;
                // Recorded before the switch so the like and comment results, which come back
                // later through observers, know which row to update.
                currentPosition = position;
                switch (v.getId()) {
                    case R.id.itemAvator:
                        String url = WebUrls.personHomeUrl(typedItem.value.getUserId());
                        ActivityNavigator.startDetailsActivity(getActivity(), url);
                        break;
                    case R.id.hotUsersMore:
                        // The anchor has to be stored first, because the menu only appears once
                        // loadQuietFlag's result reaches the quietFlag observer.
                        popupAnchorView = v;
                        viewModel.loadQuietFlag();
                        break;
                    case R.id.itemLike:
                        // The result comes back through followLikeResult, which updates and
                        // redraws the row at currentPosition.
                        viewModel.likeContent("follow_content_page", item.getId());
                        break;
                    case R.id.itemComment:
                        // With no replies yet, the plain input box opens, and a posted comment
                        // makes the commentId observer switch to the full comment dialog. With
                        // replies, the comment dialog opens straight away.
                        if (item.getLatestReplyList() == null || item.getLatestReplyList().size() == 0) {
                            showCommentInputDialog(item.getId());
                        } else {
                            showCommentDialog(item);
                        }
                        break;
                    case R.id.itemShare:
                        shareContent(item);
                        break;
                }
            }
        });
        followAdapter.setContentClickListener(new FollowAdapter.ContentClickListener() {
            @Override
            public void onContentClick(FollowContentItem item) {
                showCommentDialog(item);
            }
        });
        followAdapter.setHotUserListener(new HotUsersItemListener() {
            @Override
            public void onItemClick(HotUsersAdapter adapter, int position) {
                // Unlike the other handlers, this check passes the root view's id, not the clicked
                // view's id.
                if (dispatchEventToActivity(rootView.getId())) {
                    return;
                }
                // This is kept so the followResult observer can update this nested adapter's row.
                hotUsersAdapter = adapter;
                HotUsers hotUsers = adapter.getItem(position);
                // Remembered so onResume can refresh this user's follow state after the home page,
                // started with request code 20, returns.
                selectedHotUser = hotUsers;
                if (hotUsers != null) {
                    String url = WebUrls.personHomeUrl(hotUsers.getUserId());
                    ActivityNavigator.startDetailsActivityForResult(getActivity(), url, 20);
                }
            }

            @Override
            public void onFollowClick(HotUsersAdapter adapter, int position) {
                // hotUsersAdapter is replaced before the request so the followResult observer
                // updates the row in the adapter that was actually tapped.
                hotUsersAdapter = adapter;
                toggleHotUserFollow(adapter, position);
            }

            @Override
            public void onDeleteClick(HotUsersAdapter adapter, int position, int parentPosition) {
                HotUsers hotUsers = adapter.getItem(position);
                if (hotUsers != null) {
                    hotUsers.setShow(false);
                }
                // Once the last shown user in the nested list is hidden, the whole parent row is
                // passed to followAdapter.remove. Until then, only the hidden cell is redrawn.
                boolean hasSelectedHotUsers = false;
                // Example with three users: hiding one still leaves two shown, so only that cell
                // is redrawn. Hiding the last remaining one finds no shown user, and the row at
                // parentPosition is removed from followAdapter. A null item is left untouched, but
                // the scan still runs.
                for (HotUsers item : adapter.getData()) {
                    if (item.isShow()) {
                        hasSelectedHotUsers = true;
                        break;
                    }
                }
                if (!hasSelectedHotUsers) {
                    followAdapter.remove(parentPosition);
                } else {
                    adapter.notifyItemChanged(position);
                }
            }
        });
        followAdapter.setImageClickListener(new ChildClickListener<NineGridImageAdapter>() {
            @Override
            public void onChildClick(NineGridImageAdapter adapter, int position, int grandPosition) {
                // grandPosition is the feed row and position is the tapped picture inside its
                // nine-grid. The row's url list and the index go to the photo viewer as one
                // Gson-encoded JSON string.
                TypedItem<FollowContentItem> typedItem = followAdapter.getItem(grandPosition);
                if (typedItem != null) {
                    PhotoPageInfo info = new PhotoPageInfo(typedItem.getValue().getPictureUrlList(), position);
                    String json = new Gson().toJson(info);
                    ActivityNavigator.startImagePhotoActivity(getActivity(), json);
                }
            }
        });
        followRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                Jzvd videoView = view.findViewById(R.id.videoView);
                if (videoView != null) {
                    Jzvd jzvd = Jzvd.CURRENT_JZVD;
                    // release playback when the detached item holds the currently playing video
                    if (jzvd != null && videoView.jzDataSource != null && videoView.jzDataSource.containsTheUrl(jzvd.jzDataSource.getCurrentUrl())) {
                        Jzvd currentJzvd = Jzvd.CURRENT_JZVD;
                        // A fullscreen player keeps running when its row leaves the screen. Only
                        // an in-list player in STATE_PLAYING triggers the release, and
                        // releaseAllVideos stops every player, not only this one.
                        if (currentJzvd != null && currentJzvd.screen != Jzvd.SCREEN_FULLSCREEN && videoView.state == Jzvd.STATE_PLAYING) {
                            Jzvd.releaseAllVideos();
                        }
                    }
                }
            }
        });
        followRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, the video in the visible range is started, unless the last
                // onScrolled reported a dy of zero.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (scrollDy != 0) {
                        VideoAutoPlayHelper.playVisibleVideo(recyclerView, R.id.videoView,
                                linearLayoutManager.findFirstVisibleItemPosition(), linearLayoutManager.findLastVisibleItemPosition());
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollDy = dy;
                LogUtils.d("dy = " + dy);
                if (dy != 0) {
                    // While the list moves vertically, visible players are updated for the first
                    // and last visible positions, passing the factor 0.2f to VideoAutoPlayHelper.
                    VideoAutoPlayHelper.updateVisibleVideos(
                            linearLayoutManager.findFirstVisibleItemPosition(),
                            linearLayoutManager.findLastVisibleItemPosition(), 0.2f);
                }
            }
        });
        followAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more passes false, while every refresh path passes true. The outcome
                // arrives through followLoadState.
                viewModel.loadFollowPage(false);
            }
        }, followRecyclerView);
        hotUsersRefresh = rootView.findViewById(R.id.hotUsersSwipeRefresh);
        RecyclerView hotUsersList = rootView.findViewById(R.id.hotUsersList);
        SimpleItemAnimator hotUserAnimator = (SimpleItemAnimator) hotUsersList.getItemAnimator();
        if (hotUserAnimator != null) {
            hotUserAnimator.setSupportsChangeAnimations(false);
        }
        hotUsersRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling the fallback list calls loadFollowFeed instead of reloading this list.
                // The spinner is cleared by the hotUsersWithContentList observer, or by a failure
                // of type 7 or 11.
                viewModel.loadFollowFeed();
            }
        });
        hotUsersList.setLayoutManager(new LinearLayoutManager(getContext()));
        hotUsersWithContentAdapter = new HotUsersWithContentAdapter(getContext());
        hotUsersList.setAdapter(hotUsersWithContentAdapter);
        hotUsersEmptyView = new EmptyView(getContext());
        hotUsersWithContentAdapter.setEmptyView(hotUsersEmptyView);
        hotUsersWithContentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (dispatchEventToActivity(view.getId())) {
                    return;
                }
                // The row is stored before navigation so onResume can refresh its follow state
                // with type 1 after the home page returns.
                selectedHotUsersWithContent = hotUsersWithContentAdapter.getData().get(position);
                HotUsersWithContent item = hotUsersWithContentAdapter.getItem(position);
                String url = WebUrls.personHomeUrl(item.getUserId());
                ActivityNavigator.startDetailsActivityForResult(getActivity(), url, 20);
            }
        });
        hotUsersWithContentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the follow button is handled here. A signed-out user is sent to login
                // instead of toggling.
                if (view.getId() == R.id.itemFollowBtn) {
                    if (!UserSession.getInstance().isLoggedIn()) {
                        ActivityNavigator.startLoginActivityWithComponent(getActivity());
                    } else {
                        toggleHotUsersWithContentFollow(position);
                    }
                }
            }
        });
        hotUsersWithContentAdapter.setChildClickListener(new ChildClickListener<HotUserContentItemAdapter>() {
            @Override
            public void onChildClick(HotUserContentItemAdapter adapter, int position, int parentPosition) {
                // position indexes the parent's latestContents, and parentPosition indexes the
                // outer list. A null or empty content list makes the tap do nothing.
                HotUsersWithContent hotUser = hotUsersWithContentAdapter.getData().get(parentPosition);
                List<FollowContentItem> list = hotUser.getLatestContents();
                if (list != null && list.size() > 0) {
                    FollowContentItem item = list.get(position);
                    if (dispatchEventToActivity(rootView.getId())) {
                        return;
                    }
                    String url = WebUrls.contentDetailUrl(item.getId());
                    ActivityNavigator.startDetailsActivity(getActivity(), url);
                }
            }
        });
        hotUsersWithContentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Same load-more pattern as the feed. The outcome arrives through
                // hotUsersWithContentLoadState.
                viewModel.loadHotUsersWithContent(false);
            }
        }, hotUsersList);
    }

    /**
     * Unfollowing needs a confirmation, while following is sent at once. The position goes with
     * the request so the followResult observer can find the row.
     */
    public final void toggleHotUsersWithContentFollow(int position) {
        // The row is read when the method is called. The dialog listener captures hotUser and
        // position, so confirming sends the id that was shown when the dialog opened, even if the
        // list changed in between.
        List<HotUsersWithContent> list = hotUsersWithContentAdapter.getData();
        HotUsersWithContent hotUser = list.get(position);
        if (hotUser.isHasFollowed()) {
            new ConfirmDialog.Builder(getContext())
                    .setMessage(getString(R.string.confirm_cancel_follow))
                    .setSureListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewModel.toggleFollow(hotUser.getUserId(), position);
                        }
                    })
                    .create()
                    .show();
        } else {
            viewModel.toggleFollow(hotUser.getUserId(), position);
        }
    }

    /**
     * Follows the same confirm-before-unfollow rule as toggleHotUsersWithContentFollow, but reads
     * the user from the nested adapter that is passed in and does nothing for a position with no
     * item. The position sent to toggleFollow is the index in that nested list, and the
     * followResult observer applies it to hotUsersAdapter.
     */
    public final void toggleHotUserFollow(HotUsersAdapter adapter, int position) {
        HotUsers hotUsers = adapter.getItem(position);
        if (hotUsers != null) {
            if (hotUsers.isHasFollowed()) {
                new ConfirmDialog.Builder(getContext())
                        .setMessage(getString(R.string.confirm_cancel_follow))
                        .setSureListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                viewModel.toggleFollow(hotUsers.getUserId(), position);
                            }
                        })
                        .create()
                        .show();
            } else {
                viewModel.toggleFollow(hotUsers.getUserId(), position);
            }
        }
    }

    /**
     * 评论或回复，评论框
     */
    public final void showCommentDialog(FollowContentItem item) {
        // Shown through the child fragment manager, so the dialog's lifecycle is tied to this
        // fragment.
        CommentDialogFragment fragment = new CommentDialogFragment(item);
        fragment.show(getChildFragmentManager(), "commentDialog");
    }

    /**
     * Offers the reduce-show option only when quietFlag is false; change-interest is always
     * listed. Choices are matched by comparing the title with the string resources, and any other
     * title just closes the menu. Example: with quietFlag true the list has one entry,
     * change-interest, and picking it calls loadHotUsers before dismissing.
     */
    public final void showMoreMenu(QuietFlagBean flag) {
        List<String> list = new ArrayList<>();
        if (!flag.quietFlag) {
            list.add(getResources().getString(R.string.square_reduce_show));
        }
        list.add(getResources().getString(R.string.square_change_interest));
        ActionPopupMenu popupMenu = new ActionPopupMenu(getContext(), list);
        popupMenu.setOnItemClickListener(new ActionPopupMenu.OnItemClickListener() {
            @Override
            public void onItemClick(PopupWindowAdapter adapter, int position) {
                String title = adapter.getItem(position);
                if (title.equals(getResources().getString(R.string.square_reduce_show))) {
                    viewModel.updateQuietStatus();
                } else if (title.equals(getResources().getString(R.string.square_change_interest))) {
                    viewModel.loadHotUsers();
                }
                popupMenu.dismiss();
            }
        });
        popupMenu.showAsDropDown(popupAnchorView);
    }

    /**
     * 评论，评论框
     */
    public final void showCommentInputDialog(String id) {
        // Each call replaces the field with a new dialog. The commentId observer dismisses only
        // the dialog stored here, which is the most recent one.
        inputDialog = new InputDialogFragment();
        inputDialog.show(getChildFragmentManager(), "inputDialog");
        inputDialog.setListener(new MessageListener() {
            @Override
            public void onMessage(String text) {
                // The content id is captured when the dialog opens. The result returns through
                // commentId.
                viewModel.postComment(id, text);
            }
        });
    }

    public final void shareContent(FollowContentItem item) {
        // The share target is a mini-program page path built from the content id.
        String url = "pages/content/detail/index?id=" + item.getId();
        String iconUrl = "";
        // A null or empty picture list throws here. The exception is only logged, and the share
        // continues with the icon url assigned just above.
        try {
            List<String> list = item.getPictureUrlList();
            iconUrl = list.get(0);
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
        // The loading indicator stays up until ShareHelper calls back through onClick, which is
        // the only place here that hides it.
        LoadingUtils.showLoading(getContext(), R.string.loading);
        ShareHelper.shareMiniProgram(getActivity(), item.getTitle(), item.getContent(), url,
                AppInfo.getMiniAppId(), iconUrl, "0", new ClickCallback() {
                    @Override
                    public void onClick() {
                        LoadingUtils.hide();
                    }
                });
    }

    @Override
    public void initData() {
        // The null check makes this block run once per fragment instance, so a repeated initData
        // call does not add duplicate observers. The view model comes from the activity's
        // provider, so it outlives this fragment and is the same instance for anything using that
        // provider.
        if (viewModel == null) {
            viewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
            // The feed is requested before any observer is registered. LiveData gives each
            // observer the latest value once it becomes active, so an early result still reaches
            // the observers below.
            viewModel.loadFollowFeed();
            //获取关注内容列表
            viewModel.followContentList.observe(this, new Observer<List<TypedItem<FollowContentItem>>>() {
                @Override
                public void onChanged(List<TypedItem<FollowContentItem>> list) {
                    // A non-empty result replaces the adapter data and then starts the video in
                    // the visible range. An empty one switches the screen to the fallback list.
                    followRefresh.setRefreshing(false);
                    if (list.size() == 0) { //获取不到关注列表，展示热点接口
                        followRefresh.setVisibility(View.GONE);
                        hotUsersRefresh.setVisibility(View.VISIBLE);
                        viewModel.loadHotUsersWithContent(true);
                    } else {
                        followAdapter.setNewData(list);
                        VideoAutoPlayHelper.playVisibleVideo(followRecyclerView, R.id.videoView,
                                linearLayoutManager.findFirstVisibleItemPosition(), linearLayoutManager.findLastVisibleItemPosition());
                        if (list.size() == 0) {
                            followEmptyView.setEmptyView("数据为空");
                        }
                    }
                }
            });
            //加载关注内容浏览
            viewModel.followLoadState.observe(this, new Observer<Integer>() {
                @Override
                public void onChanged(Integer state) {
                    // 0 completes a load-more, 1 ends loading because there is no more data, and 2
                    // shows a load failure; any other value is ignored.
                    switch (state) {
                        case 0:
                            followAdapter.loadMoreComplete();
                            break;
                        case 1:
                            followAdapter.loadMoreEnd();
                            break;
                        case 2:
                            followAdapter.loadMoreFail();
                            break;
                    }
                }
            });
            viewModel.commentId.observe(this, new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    // The input dialog exists only after showCommentInputDialog has run. The comment
                    // dialog then reopens for currentPosition, the last row whose child view was
                    // clicked.
                    if (inputDialog != null) {
                        inputDialog.dismiss();
                    }
                    TypedItem<FollowContentItem> typedItem = followAdapter.getItem(currentPosition);
                    if (typedItem != null) {
                        showCommentDialog(typedItem.value);
                    }
                }
            });
            //用户对象：点赞，返回用户点赞状态和...
            viewModel.followLikeResult.observe(this, new Observer<LikeResultInfo>() {
                @Override
                public void onChanged(LikeResultInfo likeResultInfo) {
                    // Example: a row with likeCount 5 and a result whose getIsDel is true ends
                    // with hasLiked true and likeCount 6. A false result gives hasLiked false and
                    // likeCount 4. Only the row at currentPosition changes and is redrawn.
                    TypedItem<FollowContentItem> typedItem = followAdapter.getItem(currentPosition);
                    if (typedItem != null) {
                        FollowContentItem item = typedItem.value;
                        item.setHasLiked(likeResultInfo.getIsDel());
                        int likeCount = item.getLikeCount();
                        if (likeResultInfo.getIsDel()) {
                            item.setLikeCount(++likeCount);
                        } else {
                            item.setLikeCount(--likeCount);
                        }
                        followAdapter.notifyItemChanged(currentPosition);
                    }
                }
            });
            viewModel.hotUsersList.observe(this, new Observer<List<HotUsers>>() {
                @Override
                public void onChanged(List<HotUsers> list) {
                    // Each delivery of this list triggers loadFollowPage(true), whatever the list
                    // contains; the list itself is not read here.
                    viewModel.loadFollowPage(true);
                }
            });
            //热点用户: 点赞，返回用户点赞状态和...
            viewModel.followResult.observe(this, new Observer<LikeResultInfo>() {
                @Override
                public void onChanged(LikeResultInfo likeResultInfo) {
                    // This is the position that was passed to toggleFollow. While the feed is
                    // visible it indexes the nested adapter from the last click; while the
                    // fallback list is visible it indexes hotUsersWithContentAdapter. Each
                    // visibility is checked on its own.
                    int position = likeResultInfo.getPosition();
                    if (followRefresh.getVisibility() == View.VISIBLE && hotUsersAdapter != null) {
                        HotUsers hotUsers = hotUsersAdapter.getItem(position);
                        if (hotUsers != null) {
                            hotUsers.setHasFollowed(likeResultInfo.getIsDel());
                            hotUsersAdapter.notifyItemChanged(position);
                        }
                    }
                    if (hotUsersRefresh.getVisibility() == View.VISIBLE) {
                        HotUsersWithContent hotUsersWithContent = hotUsersWithContentAdapter.getItem(position);
                        if (hotUsersWithContent != null) {
                            hotUsersWithContent.setHasFollowed(likeResultInfo.getIsDel());
                        }
                        hotUsersWithContentAdapter.notifyItemChanged(position);
                    }
                }
            });
            //请求反馈
            viewModel.getFailureLiveData().observe(this, new Observer<Failure>() {
                @Override
                public void onChanged(Failure failure) {
                    // Typed failures are routed by type. 1 stops the feed spinner and shows its
                    // error view; 2 still goes on to loadFollowPage(true); 7 and 11 stop the
                    // fallback spinner and show its error view; other types are ignored. An
                    // untyped Failure is shown as a long toast.
                    if (failure instanceof FailureWithType) {
                        int type = ((FailureWithType) failure).type;
                        switch (type) {
                            case 1:
                                followRefresh.setRefreshing(false);
                                followEmptyView.setNetErrorView(failure);
                                break;
                            case 2:
                                viewModel.loadFollowPage(true);
                                break;
                            case 7:
                            case 11:
                                hotUsersRefresh.setRefreshing(false);
                                hotUsersEmptyView.setNetErrorView(failure);
                                break;
                        }
                    } else {
                        showLongToast(failure.errMsg);
                    }
                }
            });
            //监听取消静默标志，成功时显示popupMenu列表
            viewModel.quietFlag.observe(this, new Observer<QuietFlagBean>() {
                @Override
                public void onChanged(QuietFlagBean bean) {
                    showMoreMenu(bean);
                }
            });
            // The fallback list is requested here as well, before the followContents observer
            // decides which list to show, so its data may already be in place if the feed turns
            // out empty.
            viewModel.loadHotUsersWithContent(true);
            viewModel.followContents.observe(this, new Observer<List<FollowContentItem>>() {
                @Override
                public void onChanged(List<FollowContentItem> list) {
                    // A non-empty list shows the feed and starts its load through loadAllHotUsers,
                    // whose hotUsersList observer calls loadFollowPage(true). A null or empty list
                    // shows and reloads the fallback list.
                    if (list != null && list.size() != 0) {
                        followRefresh.setVisibility(View.VISIBLE);
                        hotUsersRefresh.setVisibility(View.GONE);
                        viewModel.loadAllHotUsers();
                    } else { //展示热贴接口
                        viewModel.loadHotUsersWithContent(true);
                        followRefresh.setVisibility(View.GONE);
                        hotUsersRefresh.setVisibility(View.VISIBLE);
                    }
                }
            });

            viewModel.hotUsersWithContentList.observe(this, new Observer<List<HotUsersWithContent>>() {
                @Override
                public void onChanged(List<HotUsersWithContent> list) {
                    // setNewData replaces the whole list. An empty result also sets the empty-view
                    // text.
                    hotUsersRefresh.setRefreshing(false);
                    hotUsersWithContentAdapter.setNewData(list);
                    if (list.size() == 0)
                        hotUsersEmptyView.setEmptyView("暂无数据");
                }
            });

            viewModel.hotUsersWithContentLoadState.observe(this, new Observer<Integer>() {
                @Override
                public void onChanged(Integer state) {
                    // Uses the same state codes as followLoadState: 0 complete, 1 end, 2 fail.
                    switch (state) {
                        case 0:
                            hotUsersWithContentAdapter.loadMoreComplete();
                            break;
                        case 1:
                            hotUsersWithContentAdapter.loadMoreEnd();
                            break;
                        case 2:
                            hotUsersWithContentAdapter.loadMoreFail();
                            break;
                    }
                }
            });

            viewModel.getLoginUserLiveData().observe(this, new Observer<LoginUser>() {
                @Override
                public void onChanged(LoginUser loginUser) {
                    // The null check covers a delivery that arrives before initView has assigned
                    // the view.
                    if (goToLoginView != null) {
                        goToLoginView.setVisibility(UserSession.getInstance().isLoggedIn() ? View.GONE : View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        // Every Jzvd player is released when the fragment pauses. onResume restarts only the video
        // in the visible range.
        super.onPause();
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded because both fields are assigned only in initView.
        if (followRecyclerView != null && linearLayoutManager != null) {
            VideoAutoPlayHelper.playVisibleVideo(followRecyclerView, R.id.videoView,
                    linearLayoutManager.findFirstVisibleItemPosition(), linearLayoutManager.findLastVisibleItemPosition());
        }
        // After a home page opened from either list returns, that user's follow state is refreshed
        // once: type 2 for a user from the feed's nested list, type 1 for a row of the fallback
        // list. Only the selection that matches the visible list is refreshed and cleared; the
        // other one is kept.
        if (followRefresh.getVisibility() == View.VISIBLE) {
            if (selectedHotUser != null) {
                viewModel.refreshFollowStatus(2, selectedHotUser.getUserId());
                selectedHotUser = null;
            }
        }
        if (hotUsersRefresh.getVisibility() == View.VISIBLE) {
            if (selectedHotUsersWithContent != null) {
                viewModel.refreshFollowStatus(1, selectedHotUsersWithContent.getUserId());
                selectedHotUsersWithContent = null;
            }
        }
    }
}
