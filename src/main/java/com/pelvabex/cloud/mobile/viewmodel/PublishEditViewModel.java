/*
 * Holds the media list for a publish screen, loads it from JSON or saved items, and uploads each
 * picture, video or video cover to Qiniu before sending the post. uploadAllMedia asks
 * RequestManager for a token per item. The token handlers set each item's QN key and URL and hand
 * the file, or compressed bytes, to the shared QiniuUploader. The uploader reports back through
 * progress and onUploadState, and progress at 100 triggers submitPhotoPublish or
 * submitVideoPublish, chosen by the first item's type. Outcomes reach the UI through
 * stateLiveData: 0 to 100 while uploading, -1 on failure and 101 after a successful publish.
 */
package com.pelvabex.cloud.mobile.viewmodel;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvabex.cloud.mobile.base.BaseViewModel;
import com.pelvabex.cloud.mobile.entity.DraftBoxContent;
import com.pelvabex.cloud.mobile.entity.Failure;
import com.pelvabex.cloud.mobile.entity.PhotoPageInfo;
import com.pelvabex.cloud.mobile.entity.PublishEntity;
import com.pelvabex.cloud.mobile.entity.QiniuToken;
import com.pelvabex.cloud.mobile.publish.entity.PicVideoItem;
import com.pelvabex.cloud.mobile.util.LogUtils;

import app.api.request.ResultCallback;
import app.api.request.RequestManager;
import app.ui.BitmapUtils;
import app.shared.core.module.upload.QiniuUploader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class PublishEditViewModel extends BaseViewModel implements QiniuUploader.UploadListener {
    /**
     * Value posted to stateLiveData. percent is an upload percentage or one of the markers -1 and
     * 101, and message carries a failure's errMsg or is empty.
     */
    public static class ProgressState {
        public int percent;
        public String message;

        public ProgressState() {
        }

        public ProgressState(int percent, String message) {
            this.percent = percent;
            this.message = message;
        }
    }

    /**
     * Media type codes compared against PicVideoItem.getMediaType(). They are instance fields, so
     * they are read through an instance rather than the class.
     */
    public final int TYPE_NONE = 0;
    public final int TYPE_IMAGE = 1;
    public final int TYPE_VIDEO = 2;
    public PublishEntity publishEntity;

    /**
     * Set by replaceMedia, appendMedia and restoreMedia from the items they load; getHintMessage
     * uses it to pick the empty-list prompt.
     */
    public int mediaType = TYPE_IMAGE;

    /**
     * One instance reused by progress(): its percent is overwritten and the same object is posted
     * each time, while failure and success post new instances.
     */
    public ProgressState progressState = new ProgressState();
    public MutableLiveData<List<PicVideoItem>> mediaList = new MutableLiveData<>();
    public MutableLiveData<PublishEditViewModel.ProgressState> stateLiveData;
    public MutableLiveData<PublishEntity> publishLiveData;
    public QiniuUploader uploader;
    /**
     * Cached request token; once buildReqToken sets it, every later submit by this view model
     * reuses it.
     */
    public String uuid;

    /**
     * The view model registers itself as the uploader's listener, so progress and onUploadState
     * are called for every upload started here; publishLiveData starts with an empty
     * PublishEntity.
     */
    public PublishEditViewModel() {
        uploader = new QiniuUploader();
        uploader.setUploadListener(this);
        stateLiveData = new MutableLiveData<>();
        publishLiveData = new MutableLiveData<>();
        publishLiveData.setValue(new PublishEntity());
    }

    /**
     * Shorthand for notifyFailure without a Failure, so a cancel posts -1 with an empty message.
     */
    public final void notifyError(boolean cancel) {
        notifyFailure(cancel, null);
    }

    /**
     * The cancel flag also goes to uploader.setCancelled. Only when it is true is a state
     * posted, with percent -1 as the failure marker. Success posts 101, so both markers fall
     * outside the 0–100 upload range.
     */
    public final void notifyFailure(boolean cancel, Failure failure) {
        uploader.setCancelled(cancel);
        if (cancel) {
            if (failure == null) {
                postState(new PublishEditViewModel.ProgressState(-1, ""));
            } else {
                postState(new PublishEditViewModel.ProgressState(-1, failure.errMsg));
            }
        }
    }

    /**
     * When the list is missing or empty, returns a prompt asking for one video or at least one
     * picture, chosen by mediaType. When there is media it returns the marker string "_ok_$".
     */
    public String getHintMessage() {
        if (mediaList == null || mediaList.getValue() == null || mediaList.getValue().isEmpty()) {
            if (getMediaType() == TYPE_VIDEO) {
                return "请选择一个视频";
            }
            return "请至少选择一张图片";
        }
        return "_ok_$";
    }

    /**
     * Runs on a new cached pool: computes a byte target, decodes the thumb path to a bitmap,
     * compresses it to JPEG and uploads the bytes under the item's QN key. The QN key must already
     * be set, as the token handlers do before calling this. Null or empty output cancels the round
     * with a -1 state.
     */
    public final void compressAndUpload(final PicVideoItem item, final String uploadToken, final long maxSize) {
        if (item == null) {
            return;
        }
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                long compressSize = computeCompressSize(item.getThumbPath(), item.getFileSize(), maxSize);
                byte[] data = BitmapUtils.compressJpegToBytes(BitmapFactory.decodeFile(item.getThumbPath()), compressSize);
                LogUtils.i("file compressSize : " + compressSize + " maxSize : " + maxSize);
                if (data != null && data.length > 0) {
                    uploader.uploadBytes(data, item.getQNKey(), uploadToken);
                } else {
                    notifyError(true);
                }
            }
        });
    }

    /**
     * Shrinks the size by a quarter until it fits. Example: 20,971,520 bytes with maxSize
     * 10,485,760 becomes 15,728,640, then 11,796,480, then 8,847,360, which is returned. A size of
     * 0 is first replaced by the file's length; if the file is missing, 0 is returned.
     */
    public final long computeCompressSize(String localPath, long fileSize, long maxSize) {
        if (fileSize == 0) {
            File file = new File(localPath);
            if (file.exists()) {
                fileSize = file.length();
            }
        }
        while (fileSize > maxSize) {
            // The compound assignment converts the product back to long, dropping the fraction at
            // each step.
            fileSize *= 0.75;
        }
        return fileSize;
    }

    /**
     * Fills in missing width and height of image items on a background thread, changing the items
     * in place. Callers post or set the list without waiting, so sizes can arrive after observers
     * first see it.
     */
    public final void loadImageSizes(final List<PicVideoItem> items) {
        if (items == null || items.isEmpty())
            return;
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                try {
                    // Only the bounds are decoded, so no pixel memory is allocated; the same
                    // options object is reused for each item.
                    options.inJustDecodeBounds = true;
                    for (PicVideoItem item : items) {
                        // Video items, and images whose width and height are both already known,
                        // are left unchanged.
                        if (item.getMediaType() == TYPE_IMAGE && (item.getWidth() == 0 || item.getHeight() == 0)) {
                            BitmapFactory.decodeFile(item.getThumbPath(), options);
                            item.setWidth(options.outWidth);
                            item.setHeight(options.outHeight);
                        }
                        LogUtils.i("picSize w=" + item.getWidth() + " h=" + item.getHeight());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates a draft when none is passed and stores the current media list in it.
     */
    public DraftBoxContent fillDraft(DraftBoxContent draftBoxContent) {
        if (draftBoxContent == null) {
            draftBoxContent = new DraftBoxContent();
        }
        draftBoxContent.setMedias(mediaList.getValue());
        return draftBoxContent;
    }

    /**
     * Builds JSON for the photo viewer from every item's thumb path plus the index to open, or
     * returns an empty string when there is no media. The lint suppression covers the stream call.
     */
    @SuppressLint("NewApi")
    public String toPhotoPageJson(int curIndex) {
        List<PicVideoItem> items = mediaList.getValue();
        if (items == null || items.isEmpty()) {
            return "";
        }
        List<String> photos = items.stream().map(PicVideoItem::getThumbPath).collect(Collectors.toList());
        PhotoPageInfo pageInfo = new PhotoPageInfo(photos, curIndex);
        return new Gson().toJson(pageInfo);
    }

    /**
     * Derives a name-based UUID from the given text only when none is cached. Later calls ignore
     * their argument and return the first value, so a repeated submit sends the same reqToken.
     */
    public final String buildReqToken(String str) {
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.nameUUIDFromBytes(str.getBytes(StandardCharsets.UTF_8)).toString();
        }
        return uuid;
    }

    public int getMediaType() {
        return mediaType;
    }

    public MutableLiveData<List<PicVideoItem>> getMediaListLive() {
        return mediaList;
    }


    /**
     * Sets the denominator for upload progress. A video item can count twice: once for itself when
     * isUploadQN, and once for a cover marked isUploadQN, the only covers uploadAllMedia uploads.
     */
    public final int countItemsToUpload() {
        if (mediaList.getValue() == null || mediaList.getValue().isEmpty()) {
            return 0;
        }

        int count = 0;
        for (PicVideoItem item : mediaList.getValue()) {
            if (item.isUploadQN()) {
                count++;
            }
            if (item.getVideoCoverItem() != null && item.getVideoCoverItem().isUploadQN()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Fetches an upload token for a timestamped .png key (token type 0) and passes it to the cover
     * or photo handler; a token failure cancels with the server message. Used for every image item
     * and for video covers.
     */
    public final void uploadThumbnail(final PicVideoItem item, final boolean isVideoCover) {
        if (item == null) return;
        String key = System.currentTimeMillis() + ".png";
        RequestManager.getInstance().getQiniuToken(0, key, new ResultCallback<QiniuToken>() {
            @Override
            public void onSuccess(QiniuToken qiniuToken) {
                if (isVideoCover) {
                    handleCoverToken(item, qiniuToken);
                } else {
                    handlePhotoToken(item, qiniuToken);
                }
            }

            @Override
            public void onFailure(Failure failure) {
                notifyFailure(true, failure);
            }
        });
    }

    /**
     * notifyError(false) passes false to uploader.setCancelled before a new round and posts
     * nothing. Each finished upload advances progress by 1/countItemsToUpload(). Submission then
     * happens from progress() at 100, except for a video that needs no upload, which is submitted
     * at once.
     */
    public final void uploadAllMedia() {
        if (mediaList.getValue() == null || mediaList.getValue().isEmpty()) {
            return;
        }

        String ext;
        boolean isVideo;
        notifyError(false);
        int uploadTotal = countItemsToUpload();
        if (uploadTotal > 0)
            uploader.setProgressStep(1D / uploadTotal);
        for (final PicVideoItem item : mediaList.getValue()) {
            isVideo = item.getMediaType() == TYPE_VIDEO;
            if (isVideo) {
                ext = "mp4";
                String name = System.currentTimeMillis() + "." + ext;
                // Stays true only when neither the video nor its cover needs uploading. Then
                // nothing will drive progress to 100, so the post is submitted right here.
                boolean uploadQNComplete = true;
                if (item.isUploadQN()) {
                    uploadQNComplete = false;
                    // Video tokens are requested with type 2 and a timestamped .mp4 name.
                    RequestManager.getInstance().getVideoQiniuToken(2, name, ext, new ResultCallback<QiniuToken>() {
                        @Override
                        public void onSuccess(QiniuToken qiniuToken) {
                            handleVideoToken(item, qiniuToken);
                        }

                        @Override
                        public void onFailure(Failure failure) {
                            notifyFailure(true, failure);
                        }
                    });
                }

                if (item.getVideoCoverItem() != null && item.getVideoCoverItem().isUploadQN()) {
                    uploadQNComplete = false;
                    uploadThumbnail(item, true);
                }

                if (uploadQNComplete) {
                    submitVideoPublish();
                }
            } else {
                // Image items go through uploadThumbnail whatever their isUploadQN flag.
                uploadThumbnail(item, false);
            }
        }
    }

    public MutableLiveData<ProgressState> getStateLiveData() {
        return stateLiveData;
    }

    /**
     * Removes an in-range position and sets the same list again so observers are notified;
     * out-of-range positions are ignored.
     */
    public void removeItem(int position) {
        List<PicVideoItem> items = mediaList.getValue();
        if (items != null && position >= 0 && position < items.size()) {
            items.remove(position);
            mediaList.setValue(items);
        }
    }

    /**
     * On the main thread setValue delivers at once. From upload and executor threads postValue is
     * used, which hands the value to the main thread.
     */
    public final void postState(ProgressState state) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            stateLiveData.setValue(state);
        } else {
            stateLiveData.postValue(state);
        }
    }

    /**
     * At most nine items are allowed: 4 items leave 5 slots, a null list leaves 9, and 12 items
     * give 0 rather than a negative count.
     */
    public int getRemainingSlots() {
        List<PicVideoItem> items = mediaList.getValue();
        if (items == null) {
            return 9;
        } else {
            return Math.max(9 - items.size(), 0);
        }
    }

    /**
     * A null or empty string yields a new empty list; otherwise Gson builds a list of PicVideoItem
     * from the JSON array.
     */
    public final List<PicVideoItem> parseItems(String jsonArray) {
        if (TextUtils.isEmpty(jsonArray)) {
            return new ArrayList<>();
        } else {
            return new Gson().fromJson(jsonArray, new TypeToken<List<PicVideoItem>>() {
            }.getType());
        }
    }

    /**
     * Entry point for publishing: keeps the entity that the submit methods fill, then starts
     * uploading. A null entity posts -1 at once.
     */
    public void startUpload(PublishEntity publishEntity) {
        if (publishEntity == null) {
            notifyError(true);
            return;
        }
        this.publishEntity = publishEntity;
        LogUtils.i("mPublishEntity : " + this.publishEntity);
        uploadAllMedia();
    }

    /**
     * Each item must already carry the QN URL that handlePhotoToken set.
     */
    public final void submitPhotoPublish() {
        if (publishEntity == null || mediaList.getValue() == null) {
            notifyError(true);
            return;
        }
        StringBuilder photos = new StringBuilder();
        int size = mediaList.getValue().size();
        int last = size - 1;
        // Joins the URLs with commas and no trailing separator: three items give "a,b,c", and an
        // empty list leaves an empty string.
        for (int i = 0; i <= last; i++) {
            photos.append(mediaList.getValue().get(i).getQNUrl());
            if (i != last) {
                photos.append(",");
            }
        }
        publishEntity.pictureUrlList = photos.toString();
        // The token is built after pictureUrlList is set, so the contents at the first submit
        // decide the cached UUID.
        publishEntity.reqToken = buildReqToken(publishEntity.toString());
        RequestManager.getInstance().publishPost(publishEntity, new ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // 101 signals a finished publish, distinct from the 100 that upload progress
                // reaches.
                postState(new PublishEditViewModel.ProgressState(101, ""));
            }

            @Override
            public void onFailure(Failure failure) {
                notifyFailure(true, failure);
            }
        });
    }

    /**
     * Fills the entity from every item. The same comma-joined video URLs go into both the HD and
     * SD fields, and the covers go into both videoCoverUrl and pictureUrlList.
     */
    public final void submitVideoPublish() {
        if (publishEntity == null || mediaList.getValue() == null) {
            notifyError(true);
            return;
        }
        StringBuilder videos = new StringBuilder();
        StringBuilder videoCovers = new StringBuilder();
        StringBuilder sourceTypes = new StringBuilder();
        StringBuilder resourceIds = new StringBuilder();

        int size = mediaList.getValue().size();
        PicVideoItem item;
        String qnUrl;
        int last = size - 1;
        for (int i = 0; i <= last; i++) {
            item = mediaList.getValue().get(i);
            sourceTypes.append(item.sourceType);
            resourceIds.append(item.draftId);
            qnUrl = item.getQNUrl();
            videos.append(qnUrl);

            // An uploaded cover is used only when it has a QN URL.
            if (item.getVideoCoverItem() != null && !TextUtils.isEmpty(item.getVideoCoverItem().getQNUrl())) {
                videoCovers.append(item.getVideoCoverItem().getQNUrl());
            } else {
                // 没有封面，以seconds=0为封面
                videoCovers.append(qnUrl);
                // Appends a query to the video URL that requests a JPEG frame at offset 0.
                videoCovers.append("?vframe/jpg/offset/0");
            }
            if (i != last) {
                videos.append(",");
                videoCovers.append(",");
            }
        }

        publishEntity.videoHdUrl = videos.toString();
        publishEntity.videoSdUrl = videos.toString();
        publishEntity.videoCoverUrl = videoCovers.toString();
        publishEntity.pictureUrlList = publishEntity.videoCoverUrl;
        publishEntity.sourceType = sourceTypes.toString();
        publishEntity.resourceId = resourceIds.toString();
        // As on the photo path, the UUID comes from the entity text at the first submit.
        publishEntity.reqToken = buildReqToken(publishEntity.toString());
        RequestManager.getInstance().publishVideo(publishEntity, new ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                postState(new PublishEditViewModel.ProgressState(101, ""));
            }

            @Override
            public void onFailure(Failure failure) {
                notifyFailure(true, failure);
            }
        });
    }

    /**
     * Rebuilds the list from saved items on a background thread and posts it with postValue. A
     * null list sets TYPE_NONE and an empty one TYPE_VIDEO; otherwise mediaType ends as the last
     * item's type. Items are kept only when their path exists as a local file or starts with
     * "http".
     */
    public void restoreMedia(List<PicVideoItem> items) {
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                List<PicVideoItem> fileItems = new ArrayList<>();
                if (items == null) {
                    mediaType = TYPE_NONE;
                } else if (items.isEmpty()) {
                    mediaType = TYPE_VIDEO;
                } else {
                    for (PicVideoItem item : items) {
                        mediaType = item.getMediaType();
                        String path = item.getThumbPath();
                        PicVideoItem cover;
                        if (mediaType == TYPE_VIDEO) {

                            // Videos not from the system library are checked by their path, system
                            // ones by the thumb path.
                            path = item.isSysMedia() ? item.getThumbPath() : item.getPath();
                            cover = item.getVideoCoverItem();
                            // A cover awaiting upload whose local file is gone falls back to its
                            // link cover URL, so the later upload reads from that path.
                            if (cover != null && cover.isUploadQN() && !new File(cover.getThumbPath()).exists()) {
                                String localCoverPath = cover.getLinkCoverUrl();
                                if (!TextUtils.isEmpty(localCoverPath)) {
                                    cover.setThumbPath(localCoverPath);
                                    cover.setPath(localCoverPath);
                                } else {// 不得已抹去封面
                                    item.setVideoCoverItem(null);
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(path)) {
                            if (new File(path).exists() || path.startsWith("http")) {
                                fileItems.add(item);
                            }
                        }
                    }
                    // Sizes are filled in on another executor, possibly after this list is posted.
                    loadImageSizes(fileItems);
                }
                mediaList.postValue(fileItems);
            }
        });
    }

    /**
     * Swaps in place without setting the value again, so observers are not notified; indexes at or
     * past the list size are ignored.
     */
    public void swapItems(int fromPosition, int toPosition) {
        List<PicVideoItem> items = mediaList.getValue();
        if (items != null) {
            if (fromPosition < items.size() && toPosition < items.size()) {
                Collections.swap(items, fromPosition, toPosition);
            }
        }
    }

    /**
     * The first parsed item becomes the cover of the first media item and is flagged isUploadQN,
     * so countItemsToUpload counts it and uploadAllMedia uploads it.
     */
    public void setVideoCover(String json) {
        List<PicVideoItem> items = mediaList.getValue();
        if (items == null || items.isEmpty())
            return;
        List<PicVideoItem> covers = parseItems(json);
        if (covers != null && covers.size() > 0) {
            PicVideoItem coverItem = covers.get(0);
            coverItem.setUploadQN(true);
            items.get(0).setVideoCoverItem(coverItem);
            mediaList.setValue(items);
        }
    }

    /**
     * A token missing its key or upToken cancels with -1.
     */
    public final void handlePhotoToken(final PicVideoItem item, QiniuToken token) {
        if (token == null || TextUtils.isEmpty(token.key) || TextUtils.isEmpty(token.upToken)) {
            notifyError(true);
        } else {
            item.setQNKey(token.key);
            String path = item.getThumbPath();
            // The QN URL embeds the width and height found by loadImageSizes, so it carries 0 if
            // they were not loaded yet.
            item.setQNUrl(String.format("%s/%s?width=%d&height=%d", token.domainName, token.key, item.getWidth(), item.getHeight()));
            // Only a known size under 10 MiB (10,485,760 bytes) is uploaded as-is. A size of 0, or
            // 10 MiB and above, goes through JPEG compression toward that limit.
            if (item.getFileSize() > 0 && item.getFileSize() < 10 * 1024 * 1024) {
                uploader.uploadFile(path, token.key, token.upToken);
            } else {
                compressAndUpload(item, token.upToken, 10 * 1024 * 1024);
            }
        }
    }

    /**
     * Only failures act here. Success is left to progress(), which submits once all uploads add up
     * to 100.
     */
    @Override
    public void onUploadState(String key, boolean success) {
        LogUtils.e("uploadState qiniu key : " + key + "  state : " + success);
        if (!success) {
            notifyError(true);
        }
    }

    /**
     * Works like handlePhotoToken but on the item's cover, which must be non-null; uploadAllMedia
     * asks for a cover token only when it is.
     */
    public final void handleCoverToken(final PicVideoItem item, QiniuToken token) {
        if (token == null || TextUtils.isEmpty(token.key) || TextUtils.isEmpty(token.upToken)) {
            notifyError(true);
        } else {
            PicVideoItem cover = item.getVideoCoverItem();
            String path = cover.getThumbPath();
            cover.setQNKey(token.key);
            cover.setQNUrl(String.format("%s/%s?width=%d&height=%d", token.domainName, token.key, cover.getWidth(), cover.getHeight()));
            if (cover.getFileSize() > 0 && cover.getFileSize() < 10 * 1024 * 1024) {
                uploader.uploadFile(path, token.key, token.upToken);
            } else {
                compressAndUpload(cover, token.upToken, 10 * 1024 * 1024);
            }
        }
    }

    /**
     * Videos are uploaded uncompressed, and their URL carries no size query.
     */
    public final void handleVideoToken(PicVideoItem item, QiniuToken token) {
        if (token == null || TextUtils.isEmpty(token.key) || TextUtils.isEmpty(token.upToken)) {
            notifyError(true);
        } else {
            item.setQNKey(token.key);
            String path = item.isSysMedia() ? item.getThumbPath() : item.getPath();
            item.setQNUrl(String.format("%s/%s", token.domainName, token.key));
            uploader.uploadFile(path, token.key, token.upToken);
        }
    }

    /**
     * percent arrives as a fraction, so 0.5 becomes 50. The cast truncates, so 0.999 gives 99 and
     * does not submit; only exactly 100 does.
     */
    @Override
    public void progress(String key, double percent) {
        int progress = (int) (percent * 100);
        progressState.percent = progress;
        postState(progressState);
        if (progress == 100) {
            // An empty list at completion is treated as a failed upload and posts -1.
            if (mediaList.getValue() == null || mediaList.getValue().isEmpty()) {
                onUploadState(key, false);
            } else {
                // The whole list is submitted as one kind, taken from its first item.
                PicVideoItem item = mediaList.getValue().get(0);
                if (item != null) {
                    if (item.getMediaType() == TYPE_VIDEO) {
                        submitVideoPublish();
                    } else {
                        submitPhotoPublish();
                    }
                }
            }
        }
    }

    /**
     * Replaces the list. An empty parse sets TYPE_IMAGE; otherwise mediaType becomes the first
     * item's type.
     */
    public void replaceMedia(String jsonArray) {
        List<PicVideoItem> items = parseItems(jsonArray);
        if (items.isEmpty()) {
            mediaType = TYPE_IMAGE;
        } else {
            mediaType = items.get(0).getMediaType();
        }
        loadImageSizes(items);
        mediaList.setValue(items);
    }

    /**
     * Adds the parsed items in place to the current list when one exists. An empty result sets
     * TYPE_NONE.
     */
    public void appendMedia(String jsonArray) {
        List<PicVideoItem> items = parseItems(jsonArray);
        List<PicVideoItem> value = mediaList.getValue();
        if (value != null) {
            value.addAll(items);
            items = value;
        }
        if (items.isEmpty()) {
            mediaType = TYPE_NONE;
        } else {
            mediaType = items.get(0).getMediaType();
        }
        loadImageSizes(items);
        mediaList.setValue(items);
    }
}
