package com.pelvabex.cloud.mobile.circle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.Jzvd;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseFragment;
import com.pelvabex.cloud.mobile.entity.BannerItem;
import com.pelvabex.cloud.mobile.entity.CircleData;
import com.pelvabex.cloud.mobile.entity.CircleDynamicItem;
import com.pelvabex.cloud.mobile.entity.CircleItem;
import com.pelvabex.cloud.mobile.entity.Failure;
import com.pelvabex.cloud.mobile.entity.FailureWithType;
import com.pelvabex.cloud.mobile.entity.LoadType;
import com.pelvabex.cloud.mobile.entity.PersonInfo;
import com.pelvabex.cloud.mobile.entity.PhotoPageInfo;
import com.pelvabex.cloud.mobile.util.LogUtils;
import com.pelvabex.cloud.mobile.util.view.EmptyView;
import com.pelvabex.cloud.mobile.util.view.HorizontalItemDecoration;
import com.pelvabex.cloud.mobile.util.view.VerticalItemDecoration;
import com.pelvabex.cloud.mobile.util.view.ninegrid.NineGridImageAdapter;
import com.pelvabex.cloud.mobile.viewmodel.MainViewModel;
import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import app.callback.ChildClickListener;
import app.ui.ActivityNavigator;
import app.ui.DensityUtils;
import app.ui.JumpHandler;
import app.ui.ScreenUtils;
import app.ui.video.VideoAutoPlayHelper;
import app.web.WebUrls;

import java.util.List;

/**
 * 圈子中心
 */
public class CircleFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public CircleDynamicAdapter dynamicAdapter;
    public MainViewModel viewModel;
    public Banner banner;
    public View headerView, mineCircleContainer;
    public ImageBannerAdapter bannerAdapter;
    public CircleItemAdapter hotCircleAdapter, mineCircleAdapter;
    public EmptyView emptyView;
    public LinearLayoutManager layoutManager;
    public TextView dynamicTitle;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_circle;
    }

    /**
     * Builds the status-bar spacer, the list with its spacing, pull-to-refresh, video detach and
     * scroll handling, then the header.
     */
    @Override
    public void initView(View rootView) {
        setStatusBarPadding(rootView);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = rootView.findViewById(R.id.circleDynamicList);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        VerticalItemDecoration itemDecoration = new VerticalItemDecoration(DensityUtils.dpToPx(getContext(), 30.0F));
        itemDecoration.setFirstItemOffset(DensityUtils.dpToPx(getContext(), 25.0F));
        itemDecoration.setLastItemOffset(DensityUtils.dpToPx(getContext(), 24.0F));
        recyclerView.addItemDecoration(itemDecoration);
        //设置下拉刷新
        swipeRefreshLayout.setColorSchemeResources(R.color.color_0069f2);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData();
            }
        });

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {

            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // Acts only for a detached row that holds a video view whose jzDataSource matches CURRENT_JZVD's
                // through containsTheUrl(), and only when the screen and state checks pass. Rows without a video view,
                // or with no CURRENT_JZVD, are ignored.
                Jzvd jzvd = view.findViewById(R.id.videoView);
                if (jzvd != null && Jzvd.CURRENT_JZVD != null && (jzvd.jzDataSource != null &&
                        jzvd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl()))) {
                    Jzvd currentJzvd = Jzvd.CURRENT_JZVD;
                    if (currentJzvd != null && currentJzvd.screen != Jzvd.SCREEN_FULLSCREEN &&
                            jzvd.state == Jzvd.STATE_PLAYING) {
                        Jzvd.releaseAllVideos();
                    }
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Autoplay is chosen only once scrolling settles, not on every scrolled frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滑动停止时检测 Item
                    VideoAutoPlayHelper.playVisibleVideo(recyclerView, R.id.videoView,
                            layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only vertical movement updates the visible-video range. Horizontal-only scrolls
                // skip it.
                if (dy != 0) {
                    VideoAutoPlayHelper.updateVisibleVideos(layoutManager.findFirstVisibleItemPosition(),
                            layoutManager.findLastVisibleItemPosition(), 0.2f);

                }
            }
        });

        // headerView must exist before initDynamicList hands it to the adapter.
        initHeaderView();
    }

    /**
     * Sets up the post list once. A repeat call keeps the existing adapter and listeners, so no
     * second set of callbacks or duplicate first request is made.
     */
    public final void initDynamicList() {
        if (dynamicAdapter != null) return;
        dynamicAdapter = new CircleDynamicAdapter();
        emptyView = new EmptyView(getContext());
        recyclerView.setAdapter(dynamicAdapter);
        dynamicAdapter.setHeaderView(headerView);
        dynamicAdapter.setHeaderAndEmpty(true);
        // 空布局
        dynamicAdapter.setEmptyView(emptyView);
        dynamicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A true result from dispatchEventToActivity consumes the click, so no circle page
                // opens.
                if (dispatchEventToActivity(view.getId())) return;
                CircleDynamicItem item = dynamicAdapter.getItem(position);
                String url = WebUrls.circleDetailUrl(item.getCircleId());
                ActivityNavigator.startDetailsActivity(getActivity(), url);
            }
        });
        dynamicAdapter.setImageClickListener(new ChildClickListener<NineGridImageAdapter>() {
            @Override
            public void onChildClick(NineGridImageAdapter vo, int index, int position) {
                // position has already been reduced by getHeaderLayoutCount() in the adapter, so it indexes the
                // adapter's own items.
                PhotoPageInfo photoPageInfo = new PhotoPageInfo(dynamicAdapter.getItem(position).getPictureUrlList(),
                        index);
                ActivityNavigator.startImagePhotoActivity(getActivity(), new Gson().toJson(photoPageInfo));
            }
        });
        //设置上拉加载
        dynamicAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                LogUtils.d("onLoadMoreRequested111");
                viewModel.loadCircleDynamics(false);
            }
        }, recyclerView);

        // The first request waits until the refresh layout has been laid out, so its loading
        // indicator can show.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                requestData();
            }
        });
    }

    /**
     * Refresh reloads banners, person info and the first page of posts. Circle data follows
     * indirectly, because a person info change triggers loadCircleData.
     */
    public final void requestData() {
        swipeRefreshLayout.setRefreshing(true);
        viewModel.loadBanners(getResources().getInteger(R.integer.banner_circle));
        viewModel.reloadPersonInfo();
        viewModel.loadCircleDynamics(true);
    }


    /**
     * Builds the list header: banner, "check all" links and the two horizontal circle lists, which
     * share spacing and click handling.
     */
    public final void initHeaderView() {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // Inflated without a parent because the adapter attaches it as a header.
        headerView = mInflater.inflate(R.layout.circle_list_head_view, null);
        banner = headerView.findViewById(R.id.banner);
        mineCircleContainer = headerView.findViewById(R.id.mineCircleContainer);
        View mineCircleCheckAll = headerView.findViewById(R.id.mineCircleCheckAll);
        View hotCircleCheckAll = headerView.findViewById(R.id.hotCircleCheckAll);
        dynamicTitle = headerView.findViewById(R.id.circleDynamicTitle);
        mineCircleCheckAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dispatchEventToActivity(v.getId())) return;
                String url = WebUrls.myCircleListUrl();
                ActivityNavigator.startDetailsActivity(getActivity(), url);
            }
        });

        hotCircleCheckAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dispatchEventToActivity(v.getId())) return;
                String url = WebUrls.hotListUrl();
                ActivityNavigator.startDetailsActivity(getActivity(), url);
            }
        });

        RecyclerView mineCircleList = headerView.findViewById(R.id.mineCircleList);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mineCircleList.setLayoutManager(manager);
        HorizontalItemDecoration decoration = new HorizontalItemDecoration(DensityUtils.dpToPx(getContext(),
                17.0F));
        decoration.setFirstItemOffset(DensityUtils.dpToPx(getContext(), 16.0F));
        mineCircleList.addItemDecoration(decoration);
        mineCircleAdapter = new CircleItemAdapter();
        mineCircleList.setAdapter(mineCircleAdapter);
        mineCircleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (dispatchEventToActivity(view.getId())) return;
                CircleItem item = mineCircleAdapter.getItem(position);
                // Tapping clears the unread count locally and redraws only that row, so the badge
                // goes away without a reload.
                if (item != null) {
                    item.setUnreadNum(0);
                    mineCircleAdapter.notifyItemChanged(position);
                    String url = WebUrls.circleDetailUrl(item.getId());
                    ActivityNavigator.startDetailsActivity(getActivity(), url);
                }
            }
        });

        RecyclerView hotCircleList = headerView.findViewById(R.id.hotCircleList);
        LinearLayoutManager hotManager = new LinearLayoutManager(getContext());
        hotManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hotCircleList.setLayoutManager(hotManager);
        HorizontalItemDecoration hotDecoration = new HorizontalItemDecoration(DensityUtils.dpToPx(getContext(),
                17.0F));
        hotDecoration.setFirstItemOffset(DensityUtils.dpToPx(getContext(), 16.0F));
        hotCircleList.addItemDecoration(hotDecoration);
        hotCircleAdapter = new CircleItemAdapter();
        hotCircleList.setAdapter(hotCircleAdapter);
        hotCircleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (dispatchEventToActivity(view.getId())) return;
                CircleItem item = hotCircleAdapter.getItem(position);
                if (item != null) {
                    item.setUnreadNum(0);
                    hotCircleAdapter.notifyItemChanged(position);
                    String url = WebUrls.circleDetailUrl(item.getId());
                    ActivityNavigator.startDetailsActivity(getActivity(), url);
                }
            }
        });
    }

    public final void setStatusBarPadding(View rootView) {
        View view = rootView.findViewById(R.id.viewSpace);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Without a context the height is left as the layout set it, but the params are still
        // reapplied.
        if (getContext() != null) {
            layoutParams.height = ScreenUtils.getStatusBarHeight(getContext());
        }
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void initData() {
        // Nothing is set up while detached from an activity. The view model is scoped to the
        // activity, so other screens of that activity share its state.
        if (getActivity() == null) return;
        viewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        initDynamicList();

        //Banner
        viewModel.bannerTypeThreeList.observe(this, new Observer<List<BannerItem>>() {
            @Override
            public void onChanged(List<BannerItem> list) {
                // An empty banner list hides the banner. A fresh adapter and click listener are
                // built for every emission.
                if (list.size() > 0) {
                    banner.setVisibility(View.VISIBLE);
                } else {
                    banner.setVisibility(View.GONE);
                }
                bannerAdapter = new ImageBannerAdapter(list);
                bannerAdapter.setOnBannerListener(new OnBannerListener<BannerItem>() {
                    @Override
                    public void OnBannerClick(BannerItem data, int position) {
                        JumpHandler.handleJump(getActivity(), data);
                        // The jump is handled before the open is recorded against the banner id.
                        viewModel.openBanner(data.id);
                    }
                });
                banner.addBannerLifecycleObserver(CircleFragment.this)//添加生命周期观察者
                        .setAdapter(bannerAdapter)
                        .setIndicator(new CircleIndicator(getContext()))
                        .setIndicatorGravity(IndicatorConfig.Direction.LEFT)
                        .setIndicatorNormalColor(getResources().getColor((R.color.color_66000)))
                        .setIndicatorSelectedColor(getResources().getColor((R.color.white)))
                        .setIndicatorHeight(DensityUtils.dpToPx(getContext(), 3.0F))
                        .setIndicatorWidth(DensityUtils.dpToPx(getContext(), 3.0F), DensityUtils.dpToPx(getContext(),
                                3.0F))
                        .setIndicatorMargins(new IndicatorConfig.Margins(DensityUtils.dpToPx(getContext(), 32.0F), 0, 0,
                                DensityUtils.dpToPx(getContext(), 16.0F)));
            }
        });

        viewModel.getPersonInfoLiveData().observe(this, new Observer<PersonInfo>() {
            @Override
            public void onChanged(PersonInfo personInfo) {
                // Circle membership depends on the user, so every person info change reloads
                // circle data.
                viewModel.loadCircleData();
            }
        });
        viewModel.circleData.observe(this, new Observer<CircleData>() {
            @Override
            public void onChanged(CircleData circleData) {
                // The refresh indicator stops even when the data is null.
                swipeRefreshLayout.setRefreshing(false);
                if (circleData == null) return;
                // The "mine" list is filled only for a user who has joined circles. Otherwise the
                // section is hidden and its adapter keeps whatever it held.
                if (circleData.isHasJoinFlag()) {
                    mineCircleContainer.setVisibility(View.VISIBLE);
                    mineCircleAdapter.setNewData(circleData.getMyCircleList());
                    dynamicTitle.setText(getResources().getString(R.string.circle_mine_dynamic));
                } else {
                    mineCircleContainer.setVisibility(View.GONE);
                    dynamicTitle.setText(getResources().getString(R.string.circle_recommend_dynamic));
                }
                // A null hot list leaves the previous one on screen.
                if (circleData.getHotCircleList() != null)
                    hotCircleAdapter.setNewData(circleData.getHotCircleList());

            }
        });

        viewModel.circleDynamicList.observe(this, new Observer<List<CircleDynamicItem>>() {
            @Override
            public void onChanged(List<CircleDynamicItem> list) {
                // Autoplay is re-run after the rows change, because the visible set may now
                // differ.
                dynamicAdapter.setNewData(list);
                VideoAutoPlayHelper.playVisibleVideo(recyclerView, R.id.videoView,
                        layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
                swipeRefreshLayout.setRefreshing(false);
                // An empty result also puts the "数据为空" message in the empty view.
                if (list.size() == 0) emptyView.setEmptyView("数据为空");

            }
        });

        viewModel.circleDynamicLoadState.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Only load states 0, 1 and 2 are acted on; other values are ignored.
                switch (integer) {
                    case LoadType.COMPLETE:
                        dynamicAdapter.loadMoreComplete();
                        break;
                    case LoadType.END:
                        dynamicAdapter.loadMoreEnd();
                        break;
                    case LoadType.FAIL:
                        dynamicAdapter.loadMoreFail();
                        break;
                }
            }
        });

        viewModel.getFailureLiveData().observe(this, new Observer<Failure>() {
            @Override
            public void onChanged(Failure failure) {
                swipeRefreshLayout.setRefreshing(false);
                // Only typed failures with type 10 switch the empty view to the network error.
                // Every failure stops the refresh indicator.
                if (failure instanceof FailureWithType && ((FailureWithType) failure).type == 10)
                    emptyView.setNetErrorView(failure);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list and layout manager exist only after initView, hence the null check before
        // autoplay.
        if (recyclerView != null && layoutManager != null)
            VideoAutoPlayHelper.playVisibleVideo(recyclerView, R.id.videoView,
                    layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
    }

}
