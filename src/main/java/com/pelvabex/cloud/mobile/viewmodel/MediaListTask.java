/*
 * Loads the media picker's folder map on a worker thread and publishes one folder's pictures,
 * videos and name through the view model's LiveData. The first run, when the view model has no
 * folder map yet, scans images, then videos, then saved videos into a fresh map and posts it;
 * later runs reuse the cached map. For clip types 4 and 5 it also hides the check circle on that
 * folder's pictures, once per folder.
 */
package com.pelvabex.cloud.mobile.viewmodel;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.pelvabex.cloud.mobile.publish.entity.PicVideoDir;
import com.pelvabex.cloud.mobile.publish.entity.PicVideoItem;
import com.pelvabex.cloud.mobile.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MediaListTask implements Runnable {
    private final Application application;
    private final PublishMediaViewModel viewModel;
    private final String dirName;

    /**
     * 加载媒体文件task
     * @param viewModel viewModel
     * @param application application
     * @param dirName 选中的目录 null 查询所有
     */
    public MediaListTask(PublishMediaViewModel viewModel, Application application, String dirName) {
        this.viewModel = viewModel;
        this.application = application;
        this.dirName = dirName;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void run() {
        Map<String, PicVideoDir> tempDirs;

        // A null value means no scan has been posted yet, so a full scan runs.
        if (viewModel.getDirs().getValue() == null) {
            tempDirs = new HashMap<>();
            viewModel.loadImages(application.getApplicationContext(), tempDirs);
            viewModel.loadVideos(application.getApplicationContext(), tempDirs);
            viewModel.loadSavedVideos(application.getApplicationContext(), tempDirs);
            // postValue hands the map to the main thread later, so observers see it after this
            // task continues.
            viewModel.getDirs().postValue(tempDirs);
        } else {
            tempDirs = viewModel.getDirs().getValue();
        }
        LogUtils.i("all media list :" + tempDirs.toString());

        String name;
        // A null or empty dirName selects the "全部" entry, which holds every loaded item.
        if (!TextUtils.isEmpty(dirName)) {
            name = dirName;
        } else {
            name = "全部";
        }
        PicVideoDir dir = tempDirs.get(name);
        // An unknown folder name posts nothing, leaving the current lists as they were.
        if (dir == null) return;
        if (viewModel.clipType == 5 || viewModel.clipType == 4) {
            // The flag stops repeat runs on the cached map from mapping the same folder again.
            if (!dir.isProcessClipType()) {
                List<PicVideoItem> collect = dir.getPicList().stream()
                        .map(MediaListTask::hideCheckCircle)
                        .collect(Collectors.toList());
                dir.setPicList(collect);
                dir.setProcessClipType(true);
            }
        }
        viewModel.getPicItems().postValue(dir.getPicList());
        viewModel.getVideoItems().postValue(dir.getVideoList());
        viewModel.getCurrentDirName().postValue(name);
    }

    /**
     * Changes the item in place and returns the same instance so it fits in a stream map; every
     * list holding this item sees the change.
     */
    public static PicVideoItem hideCheckCircle(PicVideoItem picVideoItem) {
        picVideoItem.setShowCheckCircle(false);
        return picVideoItem;
    }

}
