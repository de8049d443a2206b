/*
 * Lists hot users for the search keyword and returns the chosen one to the caller. initView builds
 * the list, and initData observes the view model's hot users and runs the first search. Scrolling
 * to the last row requests further pages. pageIndex, pageSize and viewModel come from
 * BaseSearchFragment and are shared by onSearch and loadNextPage.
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
import com.pelvabex.cloud.mobile.entity.HotUsers;
import com.pelvabex.cloud.mobile.util.view.VerticalItemDecoration;

import app.publish.link.LinkSearchIntents;

import java.util.ArrayList;
import java.util.List;

public class LinkUserFragment extends BaseSearchFragment {

    public RecyclerView recyclerView;
    public LinkUserAdapter adapter;
    public LinearLayoutManager layoutManager;

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // Recorded on every scroll and compared with the last adapter index once scrolling stops.
        public int lastVisiblePosition;

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // Loads more only when the list settles with its final row visible: with 20 items, a
            // last visible position of 19 triggers page 2.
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
            // Advanced before the request so the call names the page after the last one loaded;
            // onSearch resets it to 1.
            pageIndex++;
            viewModel.loadHotUsers(getKeyword(), pageIndex, pageSize);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public int getHintRes() {
        return R.string.search_hotuser_hint;
    }

    @Override
    public void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.common_recyclerview);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new VerticalItemDecoration(getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_12)));
        recyclerView.addOnScrollListener(scrollListener);
        adapter = bindAdapter(new LinkUserAdapter(new ArrayList<HotUsers>()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clicks arriving after the fragment has detached are ignored, since a host
                // activity is needed to send the result and finish.
                if(getActivity() == null) {
                    return;
                }
                HotUsers item = (HotUsers) adapter.getItem(position);
                if (item != null) {
                    // The selected user travels as Gson JSON tagged with edit_hotuser, and the
                    // search screen closes right after.
                    LinkSearchIntents.sendTopicSearch(getActivity(), R.string.edit_hotuser, new Gson().toJson(item));
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        viewModel.getHotUsers().observe(this, new Observer<List<HotUsers>>() {
            @Override
            public void onChanged(List<HotUsers> users) {
                // setNewData replaces the whole list, so earlier pages stay visible only if the
                // view model emits them together with the new one.
                adapter.setNewData(users);
            }
        });
        onSearch(getKeyword());
    }

    @Override
    public void onSearch(String keyword) {
        // A new keyword restarts paging at page 1.
        pageIndex = 1;
        viewModel.loadHotUsers(keyword, pageIndex, pageSize);
    }
}
