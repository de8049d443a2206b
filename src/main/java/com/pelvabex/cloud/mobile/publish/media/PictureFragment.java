/*
 * Shows the image tab as a three-column grid driven by the PublishMediaViewModel shared with the
 * host activity. initData takes that ViewModel from the activity and observes it, so list updates
 * rebuild the adapter and selection changes redraw only the rows they affect. Taps are turned back
 * into ViewModel calls, which the activity observes to open the camera, the full-screen preview or
 * the selection bar. When the activity's mediaType extra is 4 or 5, a second listener replaces
 * this behaviour and starts the clip screen instead.
 */
package com.pelvabex.cloud.mobile.publish.media;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseFragment;
import com.pelvabex.cloud.mobile.publish.entity.PicVideoItem;
import com.pelvabex.cloud.mobile.util.view.PicVideoItemDecoration;
import com.pelvabex.cloud.mobile.viewmodel.PublishMediaViewModel;

import app.ui.ActivityNavigator;

import java.util.List;

public class PictureFragment extends BaseFragment implements BaseQuickAdapter.OnItemChildClickListener {

    private RecyclerView recyclerView;
    private PicVideoAdapter adapter;
    private PublishMediaViewModel viewModel;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_publish_tab;
    }

    @Override
    public void initView(View root) {
        recyclerView = root.findViewById(R.id.mediaRecyclerView);
        // Three columns, with a 5dp gap added by the item decoration.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.addItemDecoration(new PicVideoItemDecoration(getResources().getDimensionPixelOffset(R.dimen.dimen_5)));
        adapter = new PicVideoAdapter(1);
        // For mediaType 4 or 5 the clip listener replaces this fragment's own onItemChildClick, so
        // grid taps never change the ViewModel selection.
        boolean displayOnly = (getMediaType() == 4 || getMediaType() == 5);
        adapter.setOnItemChildClickListener(displayOnly ? clipClickListener : this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // A click can arrive after the data has shrunk, so a stale position is dropped instead of
        // being read.
        if (position >= adapter.getItemCount()) return;
        PicVideoItem item = (PicVideoItem) adapter.getItem(position);
        if (item != null) {
            if (item.getMediaType() == 3) {//拍照拍视频
                // Position 3 is the code the activity's currentPosition observer turns into a tap
                // on its take-photo button.
                viewModel.setCurrentPosition(3);
            } else {
                int id = view.getId();
                if (id == R.id.item_check_location) {
                    //判断选择数量是否能添加
                    if (!item.isUsed() && viewModel.isSelectFull()) {
                        showToast(getResources().getString(R.string.selected_media_full,
                                String.valueOf(viewModel.getMaxCount())));
                        return;//没有添加，且已满，不添加
                    }
                    viewModel.toggleSelect(item);
                } else if (id == R.id.item_img) {
                    // The activity observes currentItem and opens the full picture or full video
                    // overlay that matches the item's media type.
                    viewModel.setCurrentItem(item);
                }
            }
        } else {
            showToast(getResources().getString(R.string.not_find_media));
        }
    }

    @Override
    public void initData() {
        // The ViewModel is scoped to the activity, so it cannot be fetched before the fragment is
        // attached.
        if (getActivity() == null) return;
        // Observers are registered only once, so repeated initData calls do not double them. They
        // follow the fragment's lifecycle.
        if (viewModel == null) {
            // The activity store returns the same instance the host activity uses, so the
            // selection state is shared between the two.
            viewModel = new ViewModelProvider(getActivity()).get(PublishMediaViewModel.class);
            viewModel.getPicItems().observe(this, new Observer<List<PicVideoItem>>() {
                @Override
                public void onChanged(List<PicVideoItem> picVideoItems) {
                    // The camera tile is only added when the activity enabled multi-select.
                    adapter.updateItems(picVideoItems, viewModel.isMultiSelect());
                }
            });
            viewModel.getLastSelectedItem().observe(this, new Observer<PicVideoItem>() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onChanged(PicVideoItem item) {
                    // The last changed item is passed along with the whole selected list, so both
                    // the toggled row and every renumbered row get redrawn.
                    if (adapter != null) adapter.notifyItemsChanged(item, viewModel.getSelectedList());
                }
            });
        }
    }

    public String getImageType() {
        // Reads the launch extra from the host activity's intent; a missing or non-String value
        // gives an empty string.
        Object imageType = ActivityNavigator.getExtraObject(getActivity(), "imageType");
        return imageType instanceof String ? (String) imageType : "";
    }

    public int getMediaType() {
        Object mediaType = ActivityNavigator.getExtraObject(getActivity(), "mediaType");
        // A missing or non-Integer extra gives 0, which selects the normal picking listener in
        // initView.
        return mediaType instanceof Integer ? (Integer) mediaType : 0;
    }

    private BaseQuickAdapter.OnItemChildClickListener clipClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // The host gets the first chance to handle the click; when it reports the event as
            // handled, nothing else runs.
            if (dispatchEventToActivity(view.getId())) return;
            if (position >= adapter.getItemCount()) return;
            PicVideoItem item = (PicVideoItem) adapter.getItem(position);
            if (item != null) {
                // Only mediaType 5 passes "mine"; the other clip mode, 4, passes "details".
                String type = getMediaType() == 5 ? "mine" : "details";
                if (item.getMediaType() == 3) {//拍照
                    // The camera tile has no file, so the clip screen is started with an empty
                    // path.
                    ActivityNavigator.startClipImageActivity(getActivity(), "", getImageType(), type);
                } else {
                    //预览
                    ActivityNavigator.startClipImageActivity(getActivity(), item.getThumbPath(), getImageType(), type);
                }
            }
        }
    };
}
