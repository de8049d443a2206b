/*
 * Shows the directory list from the shared PublishMediaViewModel. Tapping a row selects that
 * directory by its key and writes position 0 to the view model. The adapter is created empty in
 * initView and filled in initData from the view model's directory map, so initView has to run
 * first.
 */
package com.pelvabex.cloud.mobile.publish.media;

import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseFragment;
import com.pelvabex.cloud.mobile.viewmodel.PublishMediaViewModel;

import java.util.Map;

public class MediaMenuFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {

    public MediaMenuAdapter menuAdapter;
    public PublishMediaViewModel viewModel;

    @Override
    public void onItemClick(BaseQuickAdapter adapter,
            View view, int position) {
        // The key comes from the adapter's dirKeys, so it matches the tapped row. An out-of-range
        // position passes "".
        viewModel.selectDir(menuAdapter.getDirKeyAt(position));
        viewModel.setCurrentPosition(0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_publish_media_menu;
    }

    @Override
    public void initView(View view) {
        RecyclerView menuRecyclerView = view.findViewById(R.id.menuRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        menuRecyclerView.setLayoutManager(layoutManager);
        menuAdapter = new MediaMenuAdapter(null);
        // Registers this fragment as the item click callback, so onItemClick() runs for rows of this adapter.
        menuAdapter.setOnItemClickListener(this);
        menuRecyclerView.setAdapter(menuAdapter);
    }

    @Override
    public void initData() {
        if (getActivity() == null) {
            return;
        }
        if (viewModel == null) {
            viewModel = new ViewModelProvider(getActivity())
                    .get(PublishMediaViewModel.class);
        }
        // Reads the current map once, so later LiveData changes are not picked up here. A null map
        // leaves the list unchanged.
        menuAdapter.setDirs(viewModel.getDirs().getValue());
    }

}
