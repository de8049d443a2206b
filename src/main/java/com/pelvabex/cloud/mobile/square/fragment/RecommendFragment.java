/*
 * Shows the recommendation feed: a banner header above a two-column staggered grid, backed by an
 * activity-scoped MainViewModel. initView wires the views, then initData creates the adapter and
 * observes the view model's LiveData for banners, list pages, load-more state, like results and
 * failures. A list page is not added directly: preloadImages hands it to a ThumbnailTask, whose
 * Glide targets measure each cover and post the sized item back to the adapter on the UI thread.
 * Scrolling to the last row requests the next page, and pull-to-refresh reloads the banners and
 * the list.
 */
package com.pelvabex.cloud.mobile.square.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseFragment;
import com.pelvabex.cloud.mobile.circle.ImageBannerAdapter;
import com.pelvabex.cloud.mobile.entity.BannerItem;
import com.pelvabex.cloud.mobile.entity.Failure;
import com.pelvabex.cloud.mobile.entity.FailureWithType;
import com.pelvabex.cloud.mobile.entity.LikeResultInfo;
import com.pelvabex.cloud.mobile.entity.RecommendContentItem;
import com.pelvabex.cloud.mobile.square.adapter.RecommendAdapter;
import com.pelvabex.cloud.mobile.util.LogUtils;
import com.pelvabex.cloud.mobile.util.view.EmptyView;
import com.pelvabex.cloud.mobile.util.view.StaggeredItemDecoration;
import com.pelvabex.cloud.mobile.viewmodel.MainViewModel;
import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import app.callback.ClickCallback;
import app.ui.ActivityNavigator;
import app.ui.DensityUtils;
import app.ui.JumpHandler;
import app.ui.ScreenUtils;
import app.user.UserSession;
import app.web.WebUrls;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecommendFragment extends BaseFragment {

    public MainViewModel viewModel;

    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public StaggeredGridLayoutManager layoutManager;
    public RecommendAdapter adapter;
    public EmptyView emptyView;
    public Banner banner;
    public View bannerHeadView;
    public View goToLoginView;
    /**
     * Adapter data index of the last like tap; the like-result observer updates whichever item
     * sits there when the result arrives.
     */
    public int clickedPosition;

    public ImageBannerAdapter bannerAdapter;

    /**
     * These static accessors let the Glide target and update classes reach the adapter and start
     * cover loads; getAdapter returns null until initAdapter has run.
     */
    public static RecommendAdapter getAdapter(RecommendFragment fragment) {
        return fragment.adapter;
    }

    public static void loadItemImage(RecommendFragment fragment, RecommendContentItem item, int placeholderHeight, int columnWidth, int position) {
        fragment.loadImage(item, placeholderHeight, columnWidth, position);
    }

    /**
     * Used for the first load and for pull-to-refresh; it asks for the list with true, while the
     * scroll listener passes false when it reaches the end.
     */
    public final void loadData() {
        viewModel.loadBanners(getResources().getInteger(R.integer.banner_square));
        viewModel.loadRecommendContents(true);
    }

    public final void initBannerHead() {
        // Inflated with no parent, so the layout's root layout params are not applied here.
        bannerHeadView = LayoutInflater.from(getContext()).inflate(R.layout.recommend_list_head_view, null);
        banner = bannerHeadView.findViewById(R.id.banner);
    }

    public final void initAdapter() {
        // The early return keeps a repeated initData from adding listeners again, setting a second
        // header or starting another first load.
        if (adapter != null) {
            return;
        }
        adapter = new RecommendAdapter();
        emptyView = new EmptyView(getContext());
        adapter.setEmptyView(emptyView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // If dispatchEventToActivity returns true, the tap is consumed and no page opens.
                if (dispatchEventToActivity(view.getId())) {
                    return;
                }
                String url = WebUrls.contentDetailUrl(RecommendFragment.this.adapter.getItem(position).getId());
                // A "-1" result from contentDetailUrl sends the user to login instead of the
                // detail page.
                if (TextUtils.equals("-1", url)) {
                    ActivityNavigator.startLoginActivityWithComponent(getActivity());
                } else {
                    ActivityNavigator.startDetailsActivity(getActivity(), url);
                }
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.itemLikeCount:
                    case R.id.itemLikeIcon:
                        //登录才可收藏
                        if (!UserSession.getInstance().isLoggedIn()) {
                            ActivityNavigator.startLoginActivityWithComponent(getActivity());
                        } else {
                            // Saved before the request so the like-result observer applies the
                            // answer to this row.
                            clickedPosition = position;
                            viewModel.likeContent("recommend_page", RecommendFragment.this.adapter.getItem(position).getId());
                        }
                        break;

                    default:
                        break;
                }
            }
        });
        initBannerHead();
        adapter.setHeaderView(bannerHeadView);
        // Keeps the banner header shown together with the empty view when the list has no items.
        adapter.setHeaderAndEmpty(true);
        // The first load is posted to the refresh layout's message queue, so it runs after the
        // current setup returns rather than inside initData.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recommend;
    }

    @Override
    public void initView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        goToLoginView = view.findViewById(R.id.goToLogin);
        swipeRefreshLayout.setColorSchemeResources(R.color.ff864a);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        recyclerView.addOnScrollListener(scrollListener);
        // Two vertical spans; GAP_HANDLING_NONE stops the layout manager from moving items between
        // columns to fill gaps.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        // The 16 dp and 12 dp spacings here are the same values preloadImages subtracts (16 + 12 +
        // 16) when it works out the column width.
        StaggeredItemDecoration itemDecoration = new StaggeredItemDecoration(DensityUtils.dpToPx(getContext(), 16), DensityUtils.dpToPx(getContext(), 12));
        recyclerView.addItemDecoration(itemDecoration);
        //防止item刷新闪烁问题
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        goToLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startLoginActivityWithComponent(getActivity());
            }
        });
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof SquareFragment) {
            ((SquareFragment) parentFragment).setReselectCallback(new ClickCallback() {
                @Override
                public void onClick() {
                    if (adapter == null) {
                        return;
                    }
                    if (adapter.getData().size() > 0) {
                        recyclerView.scrollToPosition(0);
                    }
                }
            });
        }
    }

    /**
     * Detects a stop at the end of the list: onScrolled records the last visible position of each
     * column, and the idle state compares the largest of them with the adapter's last position.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        private int[] lastVisiblePositions;

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Null until the first onScrolled call, so a stop before any scroll only logs.
                if (lastVisiblePositions != null) {
                    // 拿到最后一个 ItemPosition
                    int lastPosition = Integer.MIN_VALUE;
                    for (int lastVisiblePosition : lastVisiblePositions) {
                        // For example, columns ending at 9 and 10 give 10; if getItemCount() is
                        // 11, that is the last row and the next page is requested.
                        lastPosition = Math.max(lastPosition, lastVisiblePosition);
                    }
                    LogUtils.i("lastPosition : " + lastPosition);
                    // The view model is set in initData; until then, reaching the end requests
                    // nothing.
                    if (viewModel == null) {
                        return;
                    }
                    // 判断是不是最后一个 Position
                    if (lastPosition == adapter.getItemCount() - 1) {
                        // 请求新的数据
                        viewModel.loadRecommendContents(false);
                    }
                } else {
                    LogUtils.i("recommend net list data had append");
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // 拿到所有列的位置信息
            if (layoutManager != null) {
                // A new array sized to the span count is filled on every scroll event.
                lastVisiblePositions = layoutManager.findLastVisibleItemPositions(new int[layoutManager.getSpanCount()]);
            }
        }
    };

    @Override
    public void initData() {

        if (getActivity() == null) {
            return;
        }

        // Scoped to the activity, so this fragment gets the same MainViewModel instance as any
        // other caller that uses this activity as the owner.
        viewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);

        // Must run before the observers below, which use adapter and emptyView; it relies on
        // swipeRefreshLayout and recyclerView already set by initView.
        initAdapter();

        viewModel
                .bannerTypeTwoList
                .observe(this, new Observer<List<BannerItem>>() {

                    @Override
                    public void onChanged(List<BannerItem> bannerList) {
                        // An empty list hides only the banner; the header view itself stays in the
                        // adapter.
                        if (bannerList.size() > 0) {
                            banner.setVisibility(View.VISIBLE);
                        } else {
                            banner.setVisibility(View.GONE);
                        }
                        // Each emission builds a new banner adapter and applies the indicator
                        // setup again.
                        bannerAdapter = new ImageBannerAdapter(bannerList);
                        bannerAdapter.notifyDataSetChanged();
                        bannerAdapter.setOnBannerListener(new OnBannerListener<BannerItem>() {
                            @Override
                            public void OnBannerClick(BannerItem data, int position) {
                                // A banner tap performs its jump and also reports the opened
                                // banner id to the view model.
                                JumpHandler.handleJump(getActivity(), data);
                                viewModel.openBanner(data.id);
                            }
                        });
                        banner
                                .addBannerLifecycleObserver(RecommendFragment.this)//添加生命周期观察者
                                .setAdapter(bannerAdapter)
                                .setIndicator(new CircleIndicator(getContext()))
                                .setIndicatorGravity(IndicatorConfig.Direction.LEFT)
                                .setIndicatorNormalColor(getResources().getColor(R.color.color_66000))
                                .setIndicatorSelectedColor(getResources().getColor(R.color.white))
                                .setIndicatorHeight(DensityUtils.dpToPx(getContext(), 3))
                                .setIndicatorWidth(DensityUtils.dpToPx(getContext(), 3), DensityUtils.dpToPx(getContext(), 3))
                                .setIndicatorMargins(new IndicatorConfig.Margins(DensityUtils.dpToPx(getContext(), 32), 0, 0, DensityUtils.dpToPx(getContext(), 16)));
                    }
                });

        viewModel.recommendList.observe(this, new Observer<List<RecommendContentItem>>() {
            @Override
            public void onChanged(List<RecommendContentItem> data) {

                // The login prompt and the refresh spinner are updated before the null check, so
                // even a null emission ends the refresh.
                goToLoginView.setVisibility(UserSession.getInstance().isLoggedIn() ? View.GONE : View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                if (data == null) {
                    return;
                }
                // The adapter is cleared only when getRecommendPage() minus one equals 1, that is
                // when it returns 2; for other pages the current items stay.
                if (viewModel.getRecommendPage() - 1 == 1) {
                    //清除原数据
                    adapter.clearItems();
                }
                // An empty page shows the empty message; otherwise items are not added here but
                // sized through preloadImages, starting at the view model's cursor.
                if (data.size() == 0) {
                    emptyView.setEmptyView("暂无数据");
                } else {
                    preloadImages(data, viewModel.getRecommendCursor());
                }
            }
        });

        viewModel.recommendLoadState.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer loadState) {
                // The values 0, 1 and 2 map to load-more complete, end and fail; any other value
                // is ignored.
                switch (loadState) {
                    case 0:
                        adapter.loadMoreComplete();
                        break;
                    case 1:
                        adapter.loadMoreEnd();
                        break;
                    case 2:
                        adapter.loadMoreFail();
                        break;
                    default:
                        break;
                }
            }
        });

        viewModel.recommendLikeResult.observe(this, new Observer<LikeResultInfo>() {
            @Override
            public void onChanged(LikeResultInfo data) {
                // Uses the position saved on the tap; a null item there is ignored.
                RecommendContentItem item = adapter.getItem(clickedPosition);
                if (item != null) {
                    // getIsDel sets the liked flag; true adds one to the count and false subtracts
                    // one, so 5 becomes 6 or 4.
                    item.setHasLiked(data.getIsDel());
                    int count = item.getLikeCount();
                    if (data.getIsDel()) {
                        item.setLikeCount(++count);
                    } else {
                        item.setLikeCount(--count);
                    }
                    // Header rows come before the data rows, so the data index is shifted by the
                    // header count.
                    adapter.notifyItemChanged(clickedPosition+adapter.getHeaderLayoutCount());
                }
            }
        });

        viewModel.getFailureLiveData().observe(this, new Observer<Failure>() {
            @Override
            public void onChanged(Failure failure) {
                swipeRefreshLayout.setRefreshing(false);

                // A typed failure changes the UI only for type 8, which shows the network error
                // view; other typed failures are dropped, and untyped ones show errMsg as a long
                // toast.
                if (failure instanceof FailureWithType) {
                    if (((FailureWithType) failure).type == 8) {
                        emptyView.setNetErrorView(failure);
                    }
                } else {
                    showLongToast(failure.errMsg);
                }
            }
        });

    }

    public final void preloadImages(List<RecommendContentItem> items, int startIndex) {
        // Without a context no sizing is started.
        if (getContext() == null) {
            return;
        }
        // Worked example: on a 1080 px screen where 44 dp converts to 132 px, (1080 - 132) / 2 =
        // 474 px per column, and the placeholder height becomes (int) (474 × 0.4) = 189.
        int columnWidth = (ScreenUtils.getScreenWidth(getContext()) - DensityUtils.dpToPx(getContext(), (16 + 12 + 16))) / 2;
        // Each call creates a new cached thread pool and runs a single ThumbnailTask on it for
        // this page.
        ExecutorService taskPool = Executors.newCachedThreadPool();
        taskPool.execute(new ThumbnailTask(this, startIndex, items, (int) (columnWidth * 0.4), columnWidth));
    }

    /**
     * Create a Glide request for loading the given item.
     */
    public final void loadImage(RecommendContentItem item, int placeholderHeight, int columnWidth, int position) {

        // Loads the first full-size picture URL (ThumbnailTarget checks that this list is
        // non-empty before calling here), and passes the same position on to the adapter through
        // CoverTarget.
        Glide.with(getContext())
                .asBitmap()
                .load(item.getPictureUrlList().get(0))
                .into(new CoverTarget(this, item, placeholderHeight, columnWidth, position));
    }

}
