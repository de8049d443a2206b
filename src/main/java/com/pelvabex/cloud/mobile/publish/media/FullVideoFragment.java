/*
 * Plays the shared view model's current video with the Jzvd player and lets the user continue with
 * that one video. Playback is set up in initData and again each time the fragment is shown. It
 * pauses when the fragment is hidden or paused, and all Jzvd players are released on destroy. Next
 * wraps the single item in a list and sends its JSON to the edit screen unless the activity
 * handles the click.
 */
package com.pelvabex.cloud.mobile.publish.media;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import cn.jzvd.Jzvd;

import com.google.gson.Gson;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseFragment;
import com.pelvabex.cloud.mobile.publish.entity.PicVideoItem;
import com.pelvabex.cloud.mobile.util.LogUtils;
import com.pelvabex.cloud.mobile.util.media.MediaVideoView;
import com.pelvabex.cloud.mobile.viewmodel.PublishMediaViewModel;

import app.ui.ActivityNavigator;
import app.ui.outline.RoundOutlineProvider;
import app.ui.video.StandardVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class FullVideoFragment extends BaseFragment implements View.OnClickListener {

    public PublishMediaViewModel viewModel;
    public TextView nextButton;
    public MediaVideoView videoPlayer;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_publish_full_video;
    }

    @SuppressLint("NewApi")
    @Override
    public void initView(View view) {
        view.findViewById(R.id.backImg).setOnClickListener(this);
        nextButton = view.findViewById(R.id.next);
        nextButton.setOutlineProvider(new RoundOutlineProvider());
        nextButton.setOnClickListener(this);
        // Sets the listener on the same view again. The second call replaces the first, so a click
        // still reaches onClick once.
        view.findViewById(R.id.next).setOnClickListener(this);
        videoPlayer = view.findViewById(R.id.video_player);
    }

    @Override
    public void initData() {
        if (getActivity() == null) {
            return;
        }
        if (viewModel == null) {
            viewModel = new ViewModelProvider(getActivity()).get(PublishMediaViewModel.class);
        }
        playCurrentItem();
    }

    public final void pausePlayback(){
        // A static Jzvd call that acts on Jzvd's current player rather than on videoPlayer
        // specifically.
        Jzvd.goOnPlayOnPause();
    }

    public final void playCurrentItem(){
        PicVideoItem item = viewModel.getVideoItem(viewModel.getCurrentIndex());
        LogUtils.i("start video : "+item);
        if(item!=null){
            // System media plays from thumbPath, other items from path.
            String url =item.isSysMedia()?item.getThumbPath():item.getPath();
            // URLs ending in .mp4 use the player's default setup. Any other URL is set up with
            // StandardVideoPlayer as the player class.
            if (url.endsWith(".mp4")) {
                videoPlayer.setUp(url, "", Jzvd.SCREEN_NORMAL);
            } else {
                videoPlayer.setUp(url, "", Jzvd.SCREEN_NORMAL, StandardVideoPlayer.class);
            }
            videoPlayer.startVideo();
        }else{
            showToast(getString(R.string.not_find_media));
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backImg) {
            // Back writes position 2 to the view model.
            viewModel.setCurrentPosition(2);
        }else if(id==R.id.next){
            if(dispatchEventToActivity(id)){
                return;
            }
            PicVideoItem item = viewModel.getVideoItem(viewModel.getCurrentIndex());
            if(item!=null){
                // Only the current video is passed on, whereas the picture screen sends the whole
                // selection.
                List<PicVideoItem> list = new ArrayList<>();
                list.add(item);
                ActivityNavigator.startPublishEditActivityOrReturn(getActivity(),new Gson().toJson(list),!viewModel.isMultiSelect());
            }else{
                showToast(getString(R.string.not_find_media));
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the current index is read afresh, so a different item chosen meanwhile
        // is the one that plays.
        if(hidden){
            pausePlayback();
        }else{
            playCurrentItem();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every Jzvd player, not only this fragment's.
        Jzvd.releaseAllVideos();
    }


    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }
}
