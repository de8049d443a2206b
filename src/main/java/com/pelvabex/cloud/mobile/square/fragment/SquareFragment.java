/*
 * Builds the square screen: a horizontal tab list kept in step with a two-page ViewPager (follow
 * and recommend), plus a search icon that opens the search URL. The selected tab index is the same
 * as the pager's current page, and tab select flags are rewritten whenever a page is selected.
 * initData binds a MainViewModel and observes two streams. Each advert id list resets the expected
 * count and the collected set, then calls loadAdvert once per id. Each banner that has pictures is
 * added to the set, and when the set reaches the expected count the banner dialog is shown.
 * onResume and onHiddenChanged ask for fresh advert ids, and both need viewModel to be already
 * set.
 */
package com.pelvabex.cloud.mobile.square.fragment;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseFragment;
import com.pelvabex.cloud.mobile.entity.BannerItem;
import com.pelvabex.cloud.mobile.entity.TabItem;
import com.pelvabex.cloud.mobile.square.adapter.TabAdapter;
import com.pelvabex.cloud.mobile.square.adapter.TabFragmentPagerAdapter;
import com.pelvabex.cloud.mobile.util.view.HorizontalItemDecoration;
import com.pelvabex.cloud.mobile.viewmodel.MainViewModel;

import app.callback.BannerItemCallback;
import app.callback.ClickCallback;
import app.ui.BannerDialog;
import app.ui.DensityUtils;
import app.ui.ActivityNavigator;
import app.ui.JumpHandler;
import app.ui.ScreenUtils;
import app.web.WebUrls;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;

/**
 * 広場タブ
 */
public class SquareFragment extends BaseFragment {


    /**
     * Child pages in tab order; index i must match tabItems index i because both lists go to the
     * same pager adapter.
     */
    public final List<BaseFragment> fragments = new ArrayList<>();
    /**
     * Tab labels and select flags; at most one flag is true after onPageSelected runs.
     */
    public final List<TabItem> tabItems = new ArrayList<>();
    /**
     * May stay null; it fires only when the tab at index 1 is tapped while it is already the
     * current page.
     */
    public ClickCallback reselectCallback;
    /**
     * Size of the latest advert id list. The banner dialog opens only when bannerItems reaches
     * exactly this size.
     */
    public int expectedBannerCount = 0;
    /**
     * Created lazily and reused by showBannerDialog, then dismissed and set to null in onDestroy.
     */
    public BannerDialog bannerDialog;
    /**
     * Items that BannerItem's equals and hashCode treat as equal are stored once, so two loads
     * that return equal items leave the size below expectedBannerCount.
     */
    public HashSet<BannerItem> bannerItems = new HashSet<>();
    /**
     * Stays null until initData runs; it is scoped to the activity when one is attached.
     */
    public MainViewModel viewModel;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_square;
    }

    @Override
    public void initView(View view) {
        adjustViewSpaceHeight(view);

        RecyclerView tabRecyclerView = view.findViewById(R.id.tabRecyclerview);
        ImageView searchImageView = view.findViewById(R.id.searchImageView);
        ViewPager viewPager = view.findViewById(R.id.viewPager);

        // Index 0 is follow and index 1 is recommend; the true flag on recommend matches
        // setCurrentItem(1) below.
        tabItems.add(new TabItem(getResources().getString(R.string.follow_tab), false));
        tabItems.add(new TabItem(getResources().getString(R.string.recommend_tab), true));

        TabAdapter tabAdapter = new TabAdapter(tabItems);
        // Puts 12dp between tabs and 15dp before the first and after the last tab, converted to
        // pixels for the current context.
        HorizontalItemDecoration hid=new HorizontalItemDecoration(DensityUtils.dpToPx(getContext(),12));
        hid.setFirstItemOffset(DensityUtils.dpToPx(getContext(),15));
        hid.setLastItemOffset(DensityUtils.dpToPx(getContext(),15));
        tabRecyclerView.addItemDecoration(hid);
        tabRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        tabRecyclerView.setAdapter(tabAdapter);

        fragments.add(new FollowFragment());
        fragments.add(new RecommendFragment());
        TabFragmentPagerAdapter adapter = new TabFragmentPagerAdapter(getChildFragmentManager(), fragments, tabItems);
        viewPager.setAdapter(adapter);
        // With two pages, a limit of 2 keeps both child fragments alive while the user switches
        // between them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(1);

        // 選択中のタブを再度タップした場合、おすすめタブならコールバックを呼ぶ
        tabAdapter.setOnItemClickListener((adapter1, view1, position) -> {
            // Tapping the tab that is already shown does not change the page.
            if (viewPager.getCurrentItem() == position) {
                if (position == 1 && reselectCallback != null) {
                    reselectCallback.onClick();
                }
                return;
            }
            // Only changes the page; the tab flags are updated afterwards by onPageSelected.
            viewPager.setCurrentItem(position);
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabRecyclerView.smoothScrollToPosition(position);
                // For position 0 the loop sets item 0 to true and item 1 to false; for position 1
                // it sets the reverse.
                for (int i = 0; i < tabAdapter.getData().size(); i++) {
                    TabItem tabItem = tabAdapter.getItem(i);
                    // A null item returns from the whole method, so later items keep their old
                    // flags and notifyDataSetChanged is skipped.
                    if (tabItem == null)
                        return;
                    if (i != position)
                        tabItem.select = false;
                    else
                        tabItem.select = true;
                }
                tabAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        searchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = WebUrls.searchUrl();
                // Returning here skips opening the search page for clicks that dispatchEventToActivity
                // rejects.
                if (dispatchEventToActivity(view.getId())) {
                    return;
                }
                ActivityNavigator.startDetailsActivity(getActivity(), url);
            }
        });


    }

    @Override
    public void initData() {
        // Guarding on viewModel keeps the observers from being registered twice if initData runs
        // again.
        if (viewModel == null) {
            ViewModelStoreOwner owner;
            // With no activity the model is scoped to this fragment, so it is not shared with the
            // activity's other screens.
            if (getActivity() == null) {
                owner = this;
            } else {
                owner = getActivity();
            }
            viewModel = new ViewModelProvider(owner).get(MainViewModel.class);

            viewModel.advertIdList.observe(this, new Observer<List<String>>() {
                @Override
                public void onChanged(List<String> strings) {
                    // Count and set are reset before loading, so each advert id list starts from
                    // zero. For example, three advert ids start three loads, and the dialog waits
                    // for three items. An empty list starts no loads.
                    expectedBannerCount = strings.size();
                    bannerItems.clear();
                    if (strings.size() > 0) {
                        for (String advertId : strings) {
                            // Duplicate ids are loaded once each and each one counts toward
                            // expectedBannerCount.
                            viewModel.loadAdvert(advertId);
                        }
                    }
                }
            });

            viewModel.bannerDetail.observe(this, new Observer<BannerItem>() {
                @Override
                public void onChanged(BannerItem bannerItem) {
                    // Items without a picture URL are never added. If any advert yields one, the
                    // set stays below the expected count and no dialog opens.
                    if (bannerItem == null || bannerItem.pictureUrlList == null || bannerItem.pictureUrlList.size() == 0) {
                        return;
                    }
                    bannerItems.add(bannerItem);
                    // すべての詳細が揃ったらダイアログを表示
                    if (bannerItems.size() == expectedBannerCount) {
                        showBannerDialog();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that may still be showing, and clears the reference so a later
        // showBannerDialog builds a new one.
        if (bannerDialog != null) {
            bannerDialog.dismiss();
            bannerDialog = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Advert ids are reloaded each time the fragment becomes visible.
        if (!hidden) {
            // viewModel is used here without a null check, so initData must have set it before
            // this path runs with hidden false.
            viewModel.loadAdvertIds();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reuses the visibility path, so a resumed fragment that is not hidden also reloads
        // advert ids.
        onHiddenChanged(isHidden());
    }


    /**
     * The callback is read on each tab tap, so setting it after initView still takes effect.
     */
    public void setReselectCallback(ClickCallback reselectCallback) {
        this.reselectCallback = reselectCallback;
    }

    /**
     * Sets viewSpace to the status bar height. Without a context, the layout height is left
     * unchanged.
     */
    public final void adjustViewSpaceHeight(View parent) {
        View viewSpace = parent.findViewById(R.id.viewSpace);
        ViewGroup.LayoutParams layoutParams = viewSpace.getLayoutParams();
        if (getContext() != null) {
            layoutParams.height = ScreenUtils.getStatusBarHeight(getContext());
        }
        viewSpace.setLayoutParams(layoutParams);
    }

    /**
     * Does nothing while the fragment has no context. Otherwise it reuses one dialog, shows it,
     * and then gives it the items.
     */
    public final void showBannerDialog() {
        if (getContext() == null) {
            return;
        }
        if (bannerDialog == null) {
            bannerDialog = new BannerDialog(getContext());
        }
        bannerDialog.show();

        // パラメータ渡す
        Queue<BannerItem> items = new ArrayDeque<>();
        for (BannerItem bannerItem : bannerItems) {
            items.offer(bannerItem);
        }
        bannerDialog.setItems(items);
        // The listener is replaced on each call. Each tap runs the jump for the item and then
        // reports the open with item.id.
        bannerDialog.setListener(new BannerItemCallback() {
            @Override
            public void onBannerItem(BannerItem item) {
                JumpHandler.handleJump(getActivity(), item);
                viewModel.openAdvert(item.id);
            }
        });
    }
}
