/*
 * Paged circle search page. onSearch restarts at page 1, and the scroll listener asks for the next
 * page once scrolling stops with the last item visible; both call viewModel.loadCircleItems with
 * the current keyword and pageSize. Results observed in initData replace the adapter data, and an
 * empty result installs an empty view whose button opens a web page unless the activity consumes
 * the click. Tapping a circle sends its name and id as a JSON LinkEntity and closes the activity.
 * onStart searches again while the view model reports an empty list.
 */
package com.pelvabex.cloud.mobile.publish.search;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.entity.CircleItem;
import com.pelvabex.cloud.mobile.entity.LinkEntity;
import com.pelvabex.cloud.mobile.util.view.VerticalItemDecoration;

import app.publish.link.LinkSearchIntents;
import app.ui.ActivityNavigator;
import app.ui.outline.RoundOutlineProvider;
import app.web.WebUrls;

import java.util.ArrayList;

public class FriendCircleFragment extends BaseSearchFragment {
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public FriendCircleAdapter circleAdapter;
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // onScrolled updates this, so it holds the last visible position as of the most recent
        // scroll.
        public int lastVisiblePosition;
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // getItemCount includes the search header. With the header and 10 rows the count is
            // 11, so the next page loads when scrolling stops with position 10 visible.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.getItemCount() - 1 == lastVisiblePosition) {
                loadNextPage();
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        }
    };

    /** 加载下一页数据 */
    public final void loadNextPage() {
        if (viewModel != null) {
            // Pre-increment: after a search leaves pageIndex at 1, this asks for page 2, then page
            // 3, and so on.
            viewModel.loadCircleItems(getKeyword(), ++pageIndex, pageSize);
        }
    }

    @Override
    public void initView(View view) {
        recyclerView = view.findViewById(R.id.common_recyclerview);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new VerticalItemDecoration(getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_12)));
        recyclerView.addOnScrollListener(scrollListener);
        // bindAdapter stores the adapter for the base class and adds the search box as its header.
        circleAdapter = bindAdapter(new FriendCircleAdapter(new ArrayList<>()));
        recyclerView.setAdapter(circleAdapter);
        circleAdapter.setOnItemClickListener((adapter, v, position) -> {
            if (getActivity() == null) return;
            CircleItem item = circleAdapter.getItem(position);
            if (item != null) {
                LinkEntity linkEntity = new LinkEntity();
                linkEntity.content = item.getName();
                linkEntity.bizId = item.getId();
                LinkSearchIntents.sendLinkSearch(getActivity(), R.string.publish_friends, new Gson().toJson(linkEntity));
                getActivity().finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public void initData() {
        super.initData();
        viewModel.getCircleItems().observe(this, circleItems -> {
            // The empty view is installed only for an empty result while getEmptyViewCount() is 0.
            if (circleItems.isEmpty() && circleAdapter.getEmptyViewCount() == 0) {
                circleAdapter.setEmptyView(createEmptyView());
            }
            // Each emission replaces the adapter's whole list with the emitted one.
            circleAdapter.setNewData(circleItems);
        });
        // Searches once with the current keyword, which stays null until something is typed.
        onSearch(getKeyword());
    }

    @Override
    public void onStart() {
        super.onStart();
        // A list the view model reports as empty is fetched again each time the fragment starts.
        if (viewModel != null && viewModel.isCircleListEmpty()) {
            onSearch(getKeyword());
        }
    }

    @Override
    public int getHintRes() {
        return R.string.search_link_hint;
    }

    @Override
    public View createEmptyView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.publish_friend_empty_view, null);
        TextView joinButton = view.findViewById(R.id.join_circle_btn);
        joinButton.setOutlineProvider(new RoundOutlineProvider());
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When dispatchEventToActivity returns true, the click ends here. Otherwise the
                // hot list web page opens in the details activity.
                if (dispatchEventToActivity(v.getId())) return;
                String url = WebUrls.hotListUrl();
                ActivityNavigator.startDetailsActivity(getActivity(), url);
            }
        });
        return view;
    }

    /**
     * 发送查询关键词请求数据，并初始化pageIndex
     */
    @Override
    public void onSearch(String keyword) {
        // Resetting to initialIndex 0 and pre-incrementing requests page 1 and leaves pageIndex at
        // 1 for loadNextPage. This runs on the main thread from initData and onStart, and on the
        // search thread from the debounce handler.
        pageIndex = initialIndex;
        viewModel.loadCircleItems(keyword, ++pageIndex, pageSize);
    }
}
