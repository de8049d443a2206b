/*
 * Shows the shared view model's pictures as a horizontal pager that snaps one picture per page. A
 * label shows how many items are selected and whether the current picture is one of them. Tapping
 * the label toggles that picture in the selection, within the view model's maximum. Next sends the
 * whole selection as JSON to the edit screen unless the activity handles the click, and back
 * writes position 1 to the view model. The current page comes from the view model's index until
 * the user first scrolls, and from the snapped view after that.
 */
package com.pelvabex.cloud.mobile.publish.media;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseFragment;
import com.pelvabex.cloud.mobile.publish.entity.PicVideoItem;
import com.pelvabex.cloud.mobile.util.view.PicVideoItemDecoration;
import com.pelvabex.cloud.mobile.viewmodel.PublishMediaViewModel;

import app.ui.ActivityNavigator;
import app.ui.outline.RoundOutlineProvider;

import java.util.List;

public class FullPictureFragment extends BaseFragment implements View.OnClickListener {

    public PublishMediaViewModel viewModel;
    public RecyclerView pictureRecycler;
    public PagerSnapHelper snapHelper;
    public TextView selectedStateView;
    public TextView nextButton;

    /**
     * Set on the first scroll state change and never reset. Until then getCurrentPosition uses the
     * view model's current index instead of the snapped view.
     */
    public boolean scrolled;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_publish_full_picture;
    }

    @SuppressLint("NewApi")
    @Override
    public void initView(View view) {
        view.findViewById(R.id.backImg).setOnClickListener(this);
        nextButton = view.findViewById(R.id.next);
        nextButton.setOutlineProvider(new RoundOutlineProvider());
        nextButton.setOnClickListener(this);
        pictureRecycler = view.findViewById(R.id.pictureRecyclerView);

        // A horizontal list combined with the PagerSnapHelper below makes each picture a page that
        // settles at the centre.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        pictureRecycler.setLayoutManager(layoutManager);
        PicVideoItemDecoration itemDecoration = new PicVideoItemDecoration(getResources().getDimensionPixelOffset(R.dimen.dimen_8));
        pictureRecycler.addItemDecoration(itemDecoration);

        pictureRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Any state change, including the start of a drag, counts as scrolled.
                scrolled = true;
                // The label is refreshed only when scrolling stops, so it reflects the page the
                // snap helper landed on.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // viewModel is first assigned in initData, so scroll events before that are
                    // ignored.
                    if (viewModel != null) {
                        updateNumberLabel(viewModel.getSelectedCount(), viewModel.isPositionSelected(getCurrentPosition()));
                    }
                }
            }
        });
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(pictureRecycler);

        selectedStateView = view.findViewById(R.id.selectedState);
        selectedStateView.setOnClickListener(this);
    }

    /**
     * Example: after swiping to the third picture, findSnapView returns that picture's view and
     * getPosition gives 2. With no layout manager or no snapped view it returns 0. Before the
     * first scroll it requires viewModel to be set.
     */
    public final int getCurrentPosition() {
        if (scrolled) {
            RecyclerView.LayoutManager manager = pictureRecycler.getLayoutManager();
            if (manager != null) {
                View snapView = snapHelper.findSnapView(manager);
                if(snapView!=null){
                    return manager.getPosition(snapView);
                }
            }
            return 0;
        } else {
            return viewModel.getCurrentIndex();
        }
    }

    /**
     * number is passed to the format string as text. selected drives the view's selected look.
     */
    public final void updateNumberLabel(int number, boolean selected) {
        selectedStateView.setText(getResources().getString(R.string.look_pic_select_number, String.valueOf(number)));
        selectedStateView.setSelected(selected);
    }

    @Override
    public void initData() {
        if (getActivity() == null) {
            return;
        }
        if (viewModel == null) {
            // Scoped to the activity, so this fragment shares its items, selection and current
            // index with the other media fragments.
            viewModel = new ViewModelProvider(getActivity()).get(PublishMediaViewModel.class);
        }
        // Uses the activity as lifecycle owner, so the callback can fire while this fragment is
        // hidden. The isVisible check keeps the label from updating then.
        viewModel.getSelectedItems().observe(getActivity(), new Observer<List<PicVideoItem>>() {
            @Override
            public void onChanged(List<PicVideoItem> picVideoItems) {
                if (isVisible()) {
                    updateNumberLabel(viewModel.getSelectedCount(), viewModel.isPositionSelected(getCurrentPosition()));
                }
            }
        });
        refreshPictures();
    }

    public final void refreshPictures() {
        // A new adapter is built from the current picture list on each refresh, so view-model
        // changes appear without notify calls.
        FullPictureAdapter adapter = new FullPictureAdapter(viewModel.getPicItems().getValue());
        pictureRecycler.setAdapter(adapter);
        pictureRecycler.scrollToPosition(viewModel.getCurrentIndex());
        // Uses the view model's index directly, because the snapped view does not reflect
        // scrollToPosition until the next layout.
        updateNumberLabel(viewModel.getSelectedCount(), viewModel.isPositionSelected(viewModel.getCurrentIndex()));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged fires on show and hide, so each time the fragment is shown it is rebuilt
        // from current view-model data.
        if (!hidden) {
            refreshPictures();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.selectedState) {
            int pos = getCurrentPosition();
            PicVideoItem item = viewModel.getPicItem(pos);
            if (item != null) {
                // An item marked used can always be toggled. Any other item can be toggled only
                // while the selection is not full; otherwise a toast shows the maximum count.
                if (item.isUsed() || !viewModel.isSelectFull()) {
                    viewModel.toggleSelect(item);
                } else {
                    showToast(getResources().getString(R.string.selected_media_full,String.valueOf(viewModel.getMaxCount())));
                }
            }
        }else if(id == R.id.next){
            // If the activity consumes the click, the default navigation below is skipped.
            if(dispatchEventToActivity(id)){
                return;
            }
            List<PicVideoItem> list = viewModel.getSelectedItems().getValue();
            if(list==null||list.isEmpty()){
                showLongToast(getString(R.string.selecte_empty_hint));
                return;
            }
            // The selected items go as a Gson JSON string. The last argument is true in
            // single-select mode.
            ActivityNavigator.startPublishEditActivityOrReturn(getActivity(),new Gson().toJson(list),!viewModel.isMultiSelect());
        }else if(id == R.id.backImg){
            // Back is expressed as a view-model position value. MediaMenuFragment writes 0 and
            // FullVideoFragment writes 2.
            viewModel.setCurrentPosition(1);
        }
    }

}
