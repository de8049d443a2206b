/*
 * Address search page with a linear list of POI results and the search box as the adapter header.
 * Typed keywords reach onSearch through the base class's delayed handler and ask the shared search
 * view model for POIs. Results observed in initData replace the list. Tapping a result packs its
 * title and coordinates into a LinkEntity, sends it as JSON with the address label through
 * LinkSearchIntents, and closes the activity.
 */
package com.pelvabex.cloud.mobile.publish.search;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.google.gson.Gson;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.entity.LinkEntity;

import app.publish.link.LinkSearchIntents;

import java.util.ArrayList;

public class AddressFragment extends BaseSearchFragment {
    public RecyclerView recyclerView;
    public AddressAdapter addressAdapter;

    /**
     * 初始化页面控件
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void initView(View view) {
        recyclerView = view.findViewById(R.id.common_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // bindAdapter also stores the adapter in the base class, so the base failure observer can
        // give it an empty view.
        addressAdapter = bindAdapter(new AddressAdapter(new ArrayList<>()));
        recyclerView.setAdapter(addressAdapter);
        addressAdapter.setOnItemClickListener((adapter, v, position) -> {
            if (getActivity() == null) return;
            PoiItem item = addressAdapter.getItem(position);
            if (item != null) {
                LinkEntity linkEntity = new LinkEntity();
                linkEntity.content = item.getTitle();
                LatLonPoint point = item.getLatLonPoint();
                // Coordinates are copied only when the POI has a point; otherwise the entity
                // carries just the title.
                if (point != null) {
                    linkEntity.latitude = point.getLatitude();
                    linkEntity.longitude = point.getLongitude();
                }
                LinkSearchIntents.sendLinkSearch(getActivity(), R.string.publish_address, new Gson().toJson(linkEntity));
                // The search screen closes right after the selection is sent.
                getActivity().finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    /**
     * 查询地址Search结果
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onSearch(String keyword) {
        // This is called from handleMessage, so it runs on the base class's publish_search handler
        // thread, not the main thread.
        viewModel.searchPois(getContext(), keyword);
    }

    @Override
    public int getHintRes() {
        return R.string.search_address_hint;
    }

    /**
     * 初始化PublishSearchViewModel数据
     */
    @Override
    public void initData() {
        // super.initData creates viewModel, so the observers below must be registered after it.
        super.initData();
        viewModel.getPoiResults().observe(this, poiItems -> addressAdapter.setNewData(poiItems));
        // Each time the loading state emits true, the initial POI list is requested again.
        viewModel.getLoadingState().observe(this, isLoading -> {
            if (isLoading) {
                viewModel.loadInitialPois(getContext());
            }
        });
    }
}
