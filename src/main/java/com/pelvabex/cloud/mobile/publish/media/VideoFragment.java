/*
 * Shows the video media list in a three-column grid and forwards taps on its items to a view model
 * shared with the host activity. initView builds the grid and its adapter. initData needs the
 * fragment attached to an activity: it gets the activity-scoped PublishMediaViewModel once and
 * pushes each new video list into the adapter with the current multi-select flag. Item child
 * clicks either change the view model's current position or set its current item.
 */
package com.pelvabex.cloud.mobile.publish.media;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseFragment;
import com.pelvabex.cloud.mobile.publish.entity.PicVideoItem;
import com.pelvabex.cloud.mobile.util.view.PicVideoItemDecoration;
import com.pelvabex.cloud.mobile.viewmodel.PublishMediaViewModel;

public class VideoFragment extends BaseFragment implements BaseQuickAdapter.OnItemChildClickListener {
    public PicVideoAdapter picVideoAdapter;
    public RecyclerView recyclerView;
    public PublishMediaViewModel viewModel;

    /** 初始化页面 */
    @Override
    public void initView(View view) {
        recyclerView = view.findViewById(R.id.mediaRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.addItemDecoration(new PicVideoItemDecoration(getResources().getDimensionPixelOffset(R.dimen.dimen_5)));
        picVideoAdapter = new PicVideoAdapter(2);
        // Clicks on child views inside each grid item are reported to onItemChildClick below.
        picVideoAdapter.setOnItemChildClickListener(this);
        recyclerView.setAdapter(picVideoAdapter);
    }

    /** 媒体条目点击处理 */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Positions at or past the adapter's item count are ignored before the item lookup.
        if (position >= adapter.getItemCount()) return;
        PicVideoItem item = (PicVideoItem) adapter.getItem(position);
        if (item != null) {
            // Items of media type 3 set the view model's current position to 3, whichever child
            // was tapped. Other items become the current item only when the tapped child is
            // item_img, and taps on any other child do nothing.
            if (item.getMediaType() == 3) {
                viewModel.setCurrentPosition(3);
            } else if (view.getId() == R.id.item_img) {
                viewModel.setCurrentItem(item);
            }
        } else {
            // A null item at a valid position only shows the not-found toast.
            showToast(getResources().getString(R.string.not_find_media));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_publish_tab;
    }

    /**
     * 初始化PublishMediaViewModel数据
     */
    @Override
    public void initData() {
        if (getActivity() == null) return;
        // The null check stops repeated initData calls from fetching the model again and adding a
        // second observer.
        if (viewModel == null) {
            // The model is scoped to the activity, so other fragments of the same activity get
            // this same instance.
            viewModel = new ViewModelProvider(getActivity()).get(PublishMediaViewModel.class);
            // The owner is this fragment, so updates follow its lifecycle. Each update reapplies
            // the current multi-select flag.
            viewModel.getVideoItems().observe(this, items -> {
                picVideoAdapter.updateItems(items, viewModel.isMultiSelect());
            });
        }
    }
}
