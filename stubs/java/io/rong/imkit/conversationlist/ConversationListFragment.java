// Stand-in for IMKit's ConversationListFragment: a refresh container around a list bound to the view model (empty without the IM service).
package io.rong.imkit.conversationlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.rong.imkit.conversationlist.model.BaseUiConversation;
import io.rong.imkit.conversationlist.viewmodel.ConversationListViewModel;
import io.rong.imkit.widget.adapter.BaseAdapter;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imkit.widget.refresh.SmartRefreshLayout;

/**
 * Only observes the view model and asks for no load, so the list fills when something calls
 * getConversationList; tapping a row opens nothing, unlike IMKit's fragment, which opens that
 * conversation.
 */
public class ConversationListFragment extends Fragment {
    protected SmartRefreshLayout mRefreshLayout;
    protected RecyclerView mList;
    protected BaseAdapter<BaseUiConversation> mAdapter = new BaseAdapter<>();
    protected ConversationListViewModel mConversationListViewModel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mList = new RecyclerView(inflater.getContext());
        mList.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        mList.setAdapter(mAdapter);
        mRefreshLayout = new SmartRefreshLayout(inflater.getContext());
        mRefreshLayout.addView(mList, -1, -1);
        return mRefreshLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        subscribeUi();
    }

    protected void subscribeUi() {
        mConversationListViewModel = new ViewModelProvider(this).get(ConversationListViewModel.class);
        mConversationListViewModel.getConversationListLiveData().observe(getViewLifecycleOwner(), mAdapter::setDataCollection);
    }

    protected void setEmptyView(View view) {
        mAdapter.setEmptyView(view);
    }

    /** Long press on a conversation row; rows never appear without the IM service. */
    public boolean onItemLongClick(View view, ViewHolder holder, int position) {
        return false;
    }
}
