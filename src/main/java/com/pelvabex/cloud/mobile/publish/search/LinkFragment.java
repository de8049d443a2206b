/*
 * Link search page with four tabs, each a LinkTabBase that has its own adapter, item decoration
 * and search type. Selecting a tab calls switchTab, which moves the RecyclerView to that tab's
 * decoration and adapter. It loads the first page on the first visit, or later whenever a keyword
 * exists. Keyword searches and end-of-list scrolling are delegated to currentTab with the shared
 * view model. Results arrive as a map keyed by search type, so each update fills only the current
 * tab's adapter, and tabs that were opened release their adapters in onDestroy.
 */
package com.pelvabex.cloud.mobile.publish.search;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.entity.BusinessList;

import app.publish.link.LinkGroupTab;
import app.publish.link.LinkJdTab;
import app.publish.link.LinkServiceTab;
import app.publish.link.LinkStoreTab;
import app.publish.link.LinkTabBase;

import java.util.List;

public class LinkFragment extends BaseSearchFragment {
    public LinkTabBase currentTab;
    public LinkTabBase[] tabs;
    public AppBarLayout appBarLayout;
    public RecyclerView recyclerView;
    public TabLayout tabLayout;
    public LinearLayoutManager layoutManager;

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // onScrolled updates this with the last visible position from the most recent scroll.
        public int lastVisiblePosition;
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // currentTab stays null until initData's first switchTab, so scrolls before that load
            // nothing.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && currentTab != null
                    && layoutManager.getItemCount() - 1 == lastVisiblePosition) {
                currentTab.loadNextPage(viewModel, getKeyword());
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        }
    };

    /**
     * 初始化要显示的Tab对象
     */
    public final void createTabs() {
        // The array index is the TabLayout position passed to switchTab, so this order decides
        // which tab object each tab title opens.
        tabs = new LinkTabBase[4];
        tabs[0] = new LinkServiceTab();
        tabs[1] = new LinkStoreTab();
        tabs[2] = new LinkGroupTab();
        tabs[3] = new LinkJdTab();
    }

    /**
     * 释放已初始化的Tab
     */
    public final void releaseTabs() {
        // Only tabs already opened, which have isOpened set by switchTab, have release called on their
        // adapter.
        for (LinkTabBase tab : tabs) {
            if (tab.isOpened) {
                tab.getAdapter().release();
            }
        }
    }

    /**
     * 展示空View
     */
    public final void showEmptyState() {
        // The empty view is set at most once per tab, only while that tab's adapter has none.
        if (currentTab != null && currentTab.getAdapter().getEmptyView() == null) {
            currentTab.getAdapter().setEmptyView(createEmptyView());
        }
    }

    /**
     * 切换Tab
     * 1、移除上一个Tab的RecyclerView.ItemDecoration，添加当前Tab的ItemDecoration
     * 2、更新当前页面数据列表
     * 3、如果未加载，则重新查询，否则判断是否已存在关键词，已存在则重新查询
     */
    public final void switchTab(int index) {
        // Returns early when the tabs have not been created yet or the index is negative.
        if (tabs == null || index < 0 || index > tabs.length) return;
        if (currentTab != null) {
            recyclerView.removeItemDecoration(currentTab.getItemDecoration(getContext()));
        }
        currentTab = tabs[index];
        recyclerView.addItemDecoration(currentTab.getItemDecoration(getContext()));
        // Each tab keeps its data in its own adapter, so swapping the adapter also swaps the
        // visible list.
        recyclerView.setAdapter(currentTab.getAdapter());
        // isOpened marks a tab as opened. The first visit binds the activity and loads page one.
        // Later visits reload only when there is a keyword, otherwise the earlier list is kept.
        if (!currentTab.isOpened) {
            currentTab.isOpened = true;
            currentTab.setActivity(getActivity());
            currentTab.reloadFirstPage(viewModel, getKeyword());
        } else if (!TextUtils.isEmpty(getKeyword())) {
            currentTab.reloadFirstPage(viewModel, getKeyword());
        }
    }

    /**
     * 初始化UI控件
     * 1、创建Tab对象
     * 2、关闭长按Tab名称展示Tooltip
     * 3、切换Tab事件处理
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void initView(View view) {
        createTabs();
        appBarLayout = view.findViewById(R.id.app_bar_layout);

        ((LinearLayout) view.findViewById(R.id.ll_content_root)).addView(createSearchEditText(), 0);
        tabLayout = view.findViewById(R.id.link_tablayout);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // Long press is turned off, and from API 26, where setTooltipText exists, the
                // tooltip is cleared, so holding a tab shows no title tooltip.
                tab.view.setLongClickable(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    tab.view.setTooltipText(null);
                }
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only a change of tab calls switchTab; reselecting the current tab does nothing.
                switchTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        recyclerView = view.findViewById(R.id.link_recyclerview);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_link_tablayout;
    }

    @Override
    public int getHintRes() {
        return R.string.search_link_hint;
    }

    /**
     * 监听页面数据变化
     * 1、发布页面Tab初次创建时初始化切换Tab
     * 2、监听发送查询请求返回的数据
     * 3、监听数据返回异常，展示空View
     */
    @Override
    public void initData() {
        super.initData();
        // The first tab switch is made here rather than in initView because reloadFirstPage needs
        // viewModel, which super.initData has just obtained.
        switchTab(tabLayout.getSelectedTabPosition());
        viewModel.getBusinessLists().observe(this, businessListMap -> {
            if (currentTab == null) return;
            // Only the entry for the current tab's search type is applied, and only to the current
            // tab's adapter.
            List<BusinessList> list = businessListMap.get(currentTab.getSearchType());
            currentTab.getAdapter().setNewData(list);
            showEmptyState();

        });

        // This second failure observer adds the empty view for the current tab; the base class's
        // observer also runs for the same failure.
        viewModel.getFailureLiveData().observe(this, failure -> {
            if (!isVisible()) return;
            showEmptyState();
        });
    }

    @Override
    public void onDestroy() {
        // Tab adapters are released before the base class quits the search thread.
        releaseTabs();
        super.onDestroy();
    }

    /**
     * 触发search请求
     */
    @Override
    public void onSearch(String keyword) {
        // Before the first switchTab there is no current tab, and the search is dropped. When it
        // comes from typing, this runs on the search thread.
        if (currentTab != null) {
            currentTab.reloadFirstPage(viewModel, keyword);
        }
    }
}
