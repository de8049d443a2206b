/*
 * Lists topics matching the search keyword, loads further pages as the user scrolls to the end,
 * and returns the chosen topic to the caller. initView wires the RecyclerView, the adapter and
 * both click listeners. initData observes the view model's topics before running the first search.
 * Rows flagged showAddTopic respond only through their add button, which passes the row position
 * to the view model.
 */
package com.pelvabex.cloud.mobile.publish.search;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.entity.Topic;
import com.pelvabex.cloud.mobile.util.view.VerticalItemDecoration;

import app.publish.link.LinkSearchIntents;

import java.util.ArrayList;
import java.util.List;

public class TopicFragment extends BaseSearchFragment {

    public RecyclerView recyclerView;
    public TopicAdapter adapter;
    public LinearLayoutManager layoutManager;

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // Updated by onScrolled and checked when scrolling stops.
        public int lastVisiblePosition;

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // Requests the next page only when scrolling settles with the final row visible, for
            // example position 19 of 20 items.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.getItemCount() - 1 == lastVisiblePosition) {
                loadNextPage();
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        }
    };

    public final void loadNextPage() {
        if(viewModel != null) {
            // Incremented before the request so it names the next page; onSearch sets it back to
            // 1.
            pageIndex++;
            viewModel.loadTopics(getKeyword(), pageIndex, pageSize);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public int getHintRes() {
        return R.string.search_topic_hint;
    }

    @Override
    public int getMaxLength() {
        // Overrides the base fragment's maximum length with 20 for topic searches.
        return 20;
    }

    @Override
    public void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.common_recyclerview);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new VerticalItemDecoration(getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_12)));
        recyclerView.addOnScrollListener(scrollListener);
        adapter = bindAdapter(new TopicAdapter(new ArrayList<Topic>()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A detached fragment has no activity to send the result to or finish, so the
                // click is dropped.
                if(getActivity() == null) {
                    return;
                }
                Topic item = (Topic) adapter.getItem(position);
                // Rows with showAddTopic ignore plain clicks; their add button is handled by the
                // child click listener below.
                if (item != null && !item.showAddTopic) {
                    // The chosen topic is sent as Gson JSON tagged edit_topic, and the search
                    // screen is finished.
                    LinkSearchIntents.sendTopicSearch(getActivity(), R.string.edit_topic, new Gson().toJson(item));
                    getActivity().finish();
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.item_add_title) {
                    // Only the add button registered by TopicAdapter reaches here; the adapter
                    // position is handed to the view model unchanged.
                    viewModel.refreshTopic(position);
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        viewModel.getTopics().observe(this, new Observer<List<Topic>>() {
            @Override
            public void onChanged(List<Topic> topics) {
                // Each emitted list replaces the adapter's data, so pages accumulate only if the
                // view model emits the combined list.
                adapter.setNewData(topics);
            }
        });
        onSearch(getKeyword());
    }

    @Override
    public void onSearch(String keyword) {
        // A new keyword restarts paging at page 1.
        pageIndex = 1;
        viewModel.loadTopics(keyword, pageIndex, pageSize);
    }
}
