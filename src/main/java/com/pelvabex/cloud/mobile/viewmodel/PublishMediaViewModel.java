/*
 * Holds the state of a media picker as LiveData: the folder map, the current folder's picture and
 * video lists, the selection, the previewed item and the limit on selections. loadMedia runs a
 * MediaListTask on a new thread pool, and that task calls loadImages, loadVideos and
 * loadSavedVideos to fill a map keyed by folder display name plus an aggregate "全部" entry.
 * selectDir switches between folders already in that map. select and unselect keep each selected
 * item's number equal to its place in the selection. setVideoListFile must be called before the
 * first load for loadSavedVideos to read the saved-video JSON file that appendVideos extends.
 */
package com.pelvabex.cloud.mobile.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvabex.cloud.mobile.base.BaseViewModel;
import com.pelvabex.cloud.mobile.publish.entity.PicVideoDir;
import com.pelvabex.cloud.mobile.publish.entity.PicVideoItem;
import com.pelvabex.cloud.mobile.util.LogUtils;

import app.publish.share.DurationFormat;
import app.publish.ui.MediaPathUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PublishMediaViewModel extends BaseViewModel {
    /**
     * Values 4 and 5 hide check circles in loadVideos and MediaListTask; items are built once, so
     * the value must be set before the first load.
     */
    public int clipType = -1;
    public String imageType;
    public boolean multiSelect;
    /**
     * Joined onto the folder given to setVideoListFile to form videoListPath.
     */
    public final String videoListFileName = "video_list.txt";
    public final String folderName = "示例应用";


    /**
     * 全部目录的信息
     */
    public MutableLiveData<Map<String, PicVideoDir>> dirs = new MutableLiveData<>();
    /**
     * 当前目录所有的图片
     */
    public MutableLiveData<List<PicVideoItem>> picItems = new MutableLiveData<>();
    /**
     * 当前目录所有的视频
     */
    public MutableLiveData<List<PicVideoItem>> videoItems = new MutableLiveData<>();
    /**
     * 选中的item
     */
    public MutableLiveData<List<PicVideoItem>> selectedItems = new MutableLiveData<>();
    /**
     * 上一次被选中的item
     */
    public MutableLiveData<PicVideoItem> lastSelectedItem = new MutableLiveData<>();
    /**
     * image/video preview current item
     */
    public MutableLiveData<PicVideoItem> currentItem = new MutableLiveData<>();
    /**
     * image view pager current position
     */
    public MutableLiveData<Integer> currentPosition = new MutableLiveData<>();
    /**
     * 选择图片的最大数量
     */
    public MutableLiveData<Integer> maxCount = new MutableLiveData<>();
    /**
     * 当前目录名称
     */
    public MutableLiveData<String> currentDirName = new MutableLiveData<>();
    /**
     * 已保存视频列表文件的路径
     */
    public MutableLiveData<String> videoListPath = new MutableLiveData<>();

    public MutableLiveData<Map<String, PicVideoDir>> getDirs() {
        return dirs;
    }

    public MutableLiveData<PicVideoItem> getCurrentItem() {
        return currentItem;
    }

    public MutableLiveData<Integer> getCurrentPosition() {
        return currentPosition;
    }

    public MutableLiveData<String> getCurrentDirName() {
        return currentDirName;
    }

    public MutableLiveData<List<PicVideoItem>> getPicItems() {
        return picItems;
    }

    /**
     * @param position 位置
     * @return 是否被标记
     */
    public boolean isPositionSelected(int position) {
        LogUtils.i("look position : " + position);
        // Positions outside the current picture list, or a missing list, count as not selected.
        PicVideoItem item = getPicItem(position);
        if (item != null) return item.isUsed();
        else return false;
    }

    public PicVideoItem getPicItem(int position) {
        if (picItems.getValue() == null) return null;
        if (position >= 0 && position < picItems.getValue().size()) {
            return picItems.getValue().get(position);
        }
        return null;
    }

    public MutableLiveData<PicVideoItem> getLastSelectedItem() {
        return lastSelectedItem;
    }

    public int getSelectedCount() {
        return getSelectedList().size();
    }

    public MutableLiveData<List<PicVideoItem>> getSelectedItems() {
        return selectedItems;
    }

    public int getMaxCount() {
        // Falls back to 9 when no limit has been set.
        return maxCount.getValue() == null ? 9 : maxCount.getValue();
    }

    @NonNull
    public List<PicVideoItem> getSelectedList() {
        // Hands back a new empty list when nothing is selected, so callers can call size() safely;
        // items added to that list are not stored.
        if (getSelectedItems() == null || getSelectedItems().getValue() == null) {
            return new ArrayList<>();
        }
        return getSelectedItems().getValue();
    }

    /**
     * indexOf matches by equals in the list for the item's media type; a miss gives -1, which
     * Math.max turns into 0, as does a missing list.
     */
    public int getCurrentIndex() {
        PicVideoItem item = currentItem.getValue();
        if (item == null) return 0;
        int index = 0;
        // 1: 图片, 2: 视频
        if (item.getMediaType() == 1 && picItems.getValue() != null) {
            index = picItems.getValue().indexOf(item);
        } else if (item.getMediaType() == 2 && videoItems.getValue() != null) {
            index = videoItems.getValue().indexOf(item);
        }
        return Math.max(index, 0);
    }

    public PicVideoItem getVideoItem(int position) {
        if (videoItems.getValue() == null) return null;
        if (position >= 0 && position < videoItems.getValue().size()) {
            return videoItems.getValue().get(position);
        }
        return null;
    }

    public MutableLiveData<List<PicVideoItem>> getVideoItems() {
        return videoItems;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    /**
     * Uses the same default of 9, so with no limit set, 9 selected items make this true.
     */
    public boolean isSelectFull() {
        if (selectedItems.getValue() == null) return false;
        int max = maxCount.getValue() == null ? 9 : maxCount.getValue();
        return (selectedItems.getValue().size() >= max);
    }

    /**
     * Each call starts a new cached pool for one task; its results arrive later through postValue
     * on picItems, videoItems and currentDirName.
     */
    public void loadMedia(Application application, String dirName) {
        if (application == null) return;
        ExecutorService executors = Executors.newCachedThreadPool();
        executors.execute(new MediaListTask(this, application, dirName));
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setCurrentPosition(int position) {
        this.currentPosition.setValue(position);
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public void setClipType(int clipType) {
        this.clipType = clipType;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount.setValue(maxCount);
    }

    /**
     * Uses setValue, so it must run on the main thread; for example "/a/b" gives
     * "/a/b/video_list.txt".
     */
    public void setVideoListFile(String dir) throws FileNotFoundException {
        if (TextUtils.isEmpty(dir)) {
            throw new FileNotFoundException("The path value is not null");
        }
        String path = dir + File.separator + videoListFileName;
        videoListPath.setValue(path);
    }

    public void setCurrentItem(PicVideoItem item) {
        this.currentItem.setValue(item);
    }

    /**
     * Queries external images whose MIME type starts with "image/", newest first by DATE_ADDED.
     * Each row whose file is still on disk becomes a type-1 item added both to "全部" and to the
     * folder named by its bucket display name.
     */
    public final void loadImages(Context context, @NonNull Map<String, PicVideoDir> tempDirs) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.BUCKET_ID, //分组ID
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, // 分组名称
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.SIZE,
        };
        String selection = MediaStore.Images.Media.MIME_TYPE + " like 'image/%'";
        @SuppressLint("Recycle") Cursor cursor = context.getApplicationContext()
                .getContentResolver()
                .query(uri, projection, selection, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC"); // Descending，降序排列 。 Ascending，升序排列。
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id;
                String originPath;
                String thumbPath;
                String path;
                String dirName;
                long width;
                long height;
                String dirId;
                long fileSize;
                {

                    id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    originPath = cursor
                            .getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                    // The thumbnail path comes from MediaPathUtils when usesIdPath is true;
                    // otherwise it is the file path itself.
                    thumbPath = MediaPathUtils.usesIdPath() ? MediaPathUtils.pathForId(id) : originPath;


                    // Rows whose file is gone are skipped before any other column is read.
                    if (!fileExists(originPath)) {
                        continue;
                    }
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    dirName = cursor
                            .getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    dirId = cursor
                            .getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                    width = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
                    height = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
                    fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                }

                PicVideoItem item = new PicVideoItem(id,
                        1,
                        dirId,
                        dirName,
                        thumbPath,
                        path,
                        width,
                        height,
                        false);
                item.setFileSize(fileSize);
                {

                    // Rows arrive newest first and images load before videos, so a folder created
                    // here takes its newest image as cover.
                    PicVideoDir defaultDir = tempDirs.get("全部");
                    if (defaultDir == null) {
                        defaultDir = createDir(item);
                        tempDirs.put("全部", defaultDir);
                    }
                    defaultDir.getPicList().add(item);
                    // Folders are keyed by display name, not bucket id, so two buckets with the
                    // same display name share one entry.
                    PicVideoDir picDir = tempDirs.get(item.getDirName());
                    if (picDir == null) {
                        picDir = createDir(item);
                        tempDirs.put(item.getDirName(), picDir);
                    }
                    picDir.getPicList().add(item);
                }
            }
            cursor.close();
        }
    }

    /**
     * Loads videos of at most one minute and at most 100 MiB into "全部" and each video's folder, in
     * the same way loadImages loads pictures.
     */
    public final void loadVideos(Context context, @NonNull Map<String, PicVideoDir> tempDirs) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Images.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.SIZE
        };
        //一分钟
        long maxDuration = 60 * 1000;
        String[] selectionArgs = new String[]{
                String.valueOf(maxDuration),
        };

        // The bound argument is "60000", so only rows with DURATION up to 60000 ms match.
        String selection = MediaStore.Video.Media.DURATION + " <= ? and " +
                MediaStore.Video.Media.MIME_TYPE + " like 'video/%'";
        @SuppressLint("Recycle") Cursor cursor = context.getApplicationContext()
                .getContentResolver()
                .query(uri, projection, selection, selectionArgs, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC"); // Descending，降序排列 。 Ascending，升序排列。
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id;
                String originPath;
                String thumbPath;
                String path;
                String dirName;
                String dirId;
                long duration;
                long addDate;
                long fileSize;

                fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

                // 100 * 1024 * 1024 is 104857600 bytes; a file of exactly that size is kept.
                if (fileSize > 100 * 1024 * 1024) continue;
                id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                originPath = cursor
                        .getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                thumbPath = MediaPathUtils.usesIdPath() ? MediaPathUtils.pathForId(id) : originPath;


                if (!fileExists(originPath)) {
                    continue;
                }
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                dirName = cursor
                        .getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                dirId = cursor
                        .getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                addDate = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));

                // Width and height are stored as 0 for videos.
                PicVideoItem item = new PicVideoItem(id,
                        2,
                        dirId,
                        dirName,
                        thumbPath,
                        path,
                        0L,
                        0L,
                        false);
                item.setFormatDuration(DurationFormat.formatDuration(duration));
                item.setDuration(duration);
                item.setAddDate(addDate);
                item.setFileSize(fileSize);

                // 类型 4、5 不显示选择圆圈
                if (this.clipType == 4 || this.clipType == 5) {
                    item.setShowCheckCircle(false);
                } else {
                    item.setShowCheckCircle(true);
                }

                {
                    // "全部" usually exists already from loadImages; with no images it takes the
                    // newest video's thumbnail as cover.
                    PicVideoDir defaultDir = tempDirs.get("全部");
                    if (defaultDir == null) {
                        defaultDir = createDir(item);
                        tempDirs.put("全部", defaultDir);
                    }
                    defaultDir.getVideoList().add(item);
                    PicVideoDir picDir = tempDirs.get(item.getDirName());
                    if (picDir == null) {
                        picDir = createDir(item);
                        tempDirs.put(item.getDirName(), picDir);
                    }
                    picDir.getVideoList().add(item);
                }
            }
            cursor.close();
        }
    }

    /**
     * 从已经保存的记录中加载
     *
     * @param context  上下文
     * @param tempDirs 本地一次性集合
     */
    public final void loadSavedVideos(Context context, @NonNull Map<String, PicVideoDir> tempDirs) {
        try {
            if (videoListPath.getValue() == null) return;
            // read file
            String json = readTextFile(videoListPath.getValue());
            if (TextUtils.isEmpty(json)) return;
            // fromJson
            List<PicVideoItem> items = new Gson().fromJson(json, new TypeToken<List<PicVideoItem>>() {
            }.getType());
            if (items.isEmpty()) return;

            // Sorting by addDate, newest first, makes items.get(0) the newest saved video.
            Collections.sort(items, new Comparator<PicVideoItem>() {
                @Override
                public int compare(PicVideoItem first, PicVideoItem second) {
                    return Long.compare(second.getAddDate(), first.getAddDate());
                }
            });
            // add dir
            PicVideoItem item = items.get(0);
            // All saved items go to the newest item's folder; for example, if items come from
            // folders A and B and the newest is in B, all of them go to B.
            PicVideoDir picDir = tempDirs.get(item.getDirName());
            if (picDir == null) {
                picDir = createDir(item);
                // createDir copied the item's dirName, so this key matches the lookup above.
                tempDirs.put(picDir.getDirName(), picDir);
            }
            picDir.getVideoList().addAll(items);

            PicVideoDir defaultDir = tempDirs.get("全部");
            if (defaultDir == null) {
                defaultDir = createDir(item);
                tempDirs.put("全部", defaultDir);
            }
            defaultDir.getVideoList().addAll(items);

            // "全部" already holds the MediaStore videos, so it is sorted again to place the
            // appended items by addDate among them.
            Collections.sort(defaultDir.getVideoList(), new Comparator<PicVideoItem>() {
                @Override
                public int compare(PicVideoItem first, PicVideoItem second) {
                    return Long.compare(second.getAddDate(), first.getAddDate());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    public final String readTextFile(String path) throws IOException {
        StringBuilder result = new StringBuilder();
        if (TextUtils.isEmpty(path)) return "";
        File file = new File(path);
        if (!file.exists()) return "";

        BufferedReader reader = new BufferedReader(new FileReader(file));

        String line = null;
        while ((line = reader.readLine()) != null) {
            result.append(line);
        }
        reader.close();
        return result.toString();

    }

    /**
     * FileWriter is opened without append, so the whole file is replaced by content.
     */
    public final void writeTextFile(String path, String content) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            file.createNewFile();
        }
        FileWriter out = new FileWriter(file);

        out.write(content);
        out.flush();
        out.close();

    }

    /**
     * Reads the saved list, appends the items parsed from json and writes the whole list back, on
     * a new thread pool. listPath is captured at call time, so a later setVideoListFile does not
     * change the target.
     */
    public void appendVideos(String json) {
        String listPath = this.videoListPath.getValue();
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(listPath)) {
            return;
        }
        ExecutorService executors = Executors.newCachedThreadPool();
        executors.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Gson gson = new Gson();
                    String oldJson = readTextFile(listPath);
                    List<PicVideoItem> outs;
                    // A missing or empty file starts a new list.
                    if (TextUtils.isEmpty(oldJson)) {
                        outs = new ArrayList<>();
                    } else {
                        outs = gson.fromJson(oldJson, new TypeToken<List<PicVideoItem>>() {
                        }.getType());
                    }
                    List<PicVideoItem> ins = gson.fromJson(json, new TypeToken<List<PicVideoItem>>() {
                    }.getType());
                    outs.addAll(ins);
                    writeTextFile(listPath, gson.toJson(outs));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The folder's cover thumbnail, name and id come from the given item; both lists start empty
     * so callers can add to them.
     */
    public final PicVideoDir createDir(PicVideoItem item) {
        PicVideoDir dir = new PicVideoDir(item.getThumbPath(), item.getDirName(), item.getDirId());
        dir.setPicList(new ArrayList<>());
        dir.setVideoList(new ArrayList<>());
        return dir;
    }

    /**
     * Switches to a folder already in dirs without scanning again. An empty name, no map or an
     * unknown name does nothing, and no clip-type handling runs here.
     */
    public void selectDir(String dirName) {
        if (TextUtils.isEmpty(dirName) || dirs.getValue() == null) return;

        PicVideoDir dir = dirs.getValue().get(dirName);
        if (dir == null) {
            return;
        }
        picItems.postValue(dir.getPicList());
        videoItems.postValue(dir.getVideoList());
        currentDirName.postValue(dirName);
    }


    public void toggleSelect(PicVideoItem item) {
        boolean isUsed = item.isUsed();
        if (isUsed) {
            unselect(item);
        } else {
            select(item);
        }
    }

    /**
     * The number given is the list size before adding plus one, so the first selection gets 1; an
     * item already in the list by equals is left unchanged.
     */
    public final void select(PicVideoItem item) {
        List<PicVideoItem> selectItems;

        if (selectedItems.getValue() != null) {
            selectItems = selectedItems.getValue();
        } else {
            selectItems = new ArrayList<>();
        }
        int size = selectItems.size();
        if (!selectItems.contains(item)) {
            item.setUsed(true);
            item.setSelectedNumbers(++size);
            selectItems.add(item);
            // setValue with the same list notifies observers again and must run on the main
            // thread.
            selectedItems.setValue(selectItems);
            lastSelectedItem.setValue(item);
        }
    }

    public final void unselect(PicVideoItem item) {
        List<PicVideoItem> selectItems;

        if (selectedItems.getValue() != null) {
            selectItems = selectedItems.getValue();
        } else {
            return;
        }
        // Decrements every number from the item's index to the end, including the item itself,
        // which is then reset to 0. For example, with A1, B2, C3, unselecting B leaves A1 and C2.
        int start = selectItems.indexOf(item);

        if (start != -1) {
            while (start < selectItems.size()) {
                PicVideoItem picVideoItem = selectItems.get(start);

                picVideoItem.setSelectedNumbers(picVideoItem.getSelectedNumbers()
                        - 1);
                start++;
            }

            item.setUsed(false);
            item.setSelectedNumbers(0);
            if (selectItems.remove(item)) {
                selectedItems.setValue(selectItems);
                lastSelectedItem.setValue(item);
            }
        }

    }

    /**
     * Returns false for a missing file or any exception, such as a null path, so callers skip that
     * row.
     */
    public final boolean fileExists(String path) {
        try {
            File f = new File(path);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }


}
