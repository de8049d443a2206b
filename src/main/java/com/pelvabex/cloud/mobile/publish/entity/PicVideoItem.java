/*
 * Describes one picture or video: its ids, media type, file and thumbnail paths, size, duration,
 * directory, display flags and an upload key and URL. The picture screen's selection toggles these
 * items through the view model. The fragments serialize lists of them to JSON with Gson before
 * passing them on to the edit screen. A video can carry another item as its cover. Once set
 * through setDirName or the full constructor, the directory name is never empty.
 */
package com.pelvabex.cloud.mobile.publish.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class PicVideoItem implements Serializable {

    public String draftId;
    public String sourceType;
    private int id;
    private int mediaType;
    private long fileSize;
    private String formatDuration;
    private int selectedNumbers;
    private String dirName;
    /**
     * FullVideoFragment plays thumbPath when this is true and path when it is false, so this flag
     * decides which string is used as the playback URL.
     */
    private boolean sysMedia = true;
    /**
     * showCheckCircle, showDelete, preview and uploadQN also start true. Items built by either
     * constructor keep them on until a setter turns them off.
     */
    private boolean showCheckCircle = true;
    private boolean showDelete = true;
    private long duration;
    private long addDate;
    /**
     * A nested item of the same type. Gson in the fragments serializes it inside its parent's
     * JSON.
     */
    private PicVideoItem videoCoverItem;
    private String linkCoverUrl;
    /**
     * FullPictureFragment lets an item with this set be toggled even when the selection is at its
     * maximum. toString prints it under the label state.
     */
    private boolean used;
    private String path;
    private String thumbPath;
    private long width;
    private long height;
    private int imgId;
    private boolean preview = true;
    private String dirId;
    private boolean uploadQN = true;
    /**
     * Gson, as used in the fragments, names JSON keys after fields, so these two appear as mQNKey
     * and mQNUrl rather than after their accessors.
     */
    private String mQNKey;
    private String mQNUrl;

    /**
     * Every field keeps its declared default: the flags true, numbers zero, strings null. dirName
     * stays null because setDirName is not called here.
     */
    public PicVideoItem() {
    }

    /**
     * dirName goes through setDirName, so an empty name gets the fallback label.
     */
    public PicVideoItem(int id, int mediaType, String dirId, String dirName, String path, String thumbPath,
            long width, long height, boolean used) {
        this.id = id;
        this.mediaType = mediaType;
        this.path = path;
        this.thumbPath = thumbPath;
        this.width = width;
        this.height = height;
        this.used = used;
        this.dirId = dirId;
        setDirName(dirName);
    }

    public int getId() {
        return id;
    }

    public int getMediaType() {
        return mediaType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getPath() {
        return path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getFormatDuration() {
        return formatDuration;
    }

    public boolean isUsed() {
        return used;
    }

    public int getSelectedNumbers() {
        return selectedNumbers;
    }

    public String getDirName() {
        return dirName;
    }

    public String getDirId() {
        return dirId;
    }

    public boolean isSysMedia() {
        return sysMedia;
    }

    public boolean isShowCheckCircle() {
        return showCheckCircle;
    }

    public boolean isPreview() {
        return preview;
    }

    public long getDuration() {
        return duration;
    }

    public long getAddDate() {
        return addDate;
    }

    public long getWidth() {
        return width;
    }

    public int getImgId() {
        return imgId;
    }

    public long getHeight() {
        return height;
    }

    public PicVideoItem getVideoCoverItem() {
        return videoCoverItem;
    }

    public String getLinkCoverUrl() {
        return linkCoverUrl;
    }

    public boolean isShowDelete() {
        return showDelete;
    }

    public boolean isUploadQN() {
        return uploadQN;
    }

    public String getQNKey() {
        return mQNKey;
    }

    public String getQNUrl() {
        return mQNUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setFormatDuration(String formatDuration) {
        this.formatDuration = formatDuration;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public void setSelectedNumbers(int selectedNumbers) {
        this.selectedNumbers = selectedNumbers;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either becomes the fixed fallback label.
     * A name made only of spaces is kept unchanged.
     */
    public void setDirName(String dirName) {
        if (TextUtils.isEmpty(dirName)) {
            this.dirName = "其它";
        } else {
            this.dirName = dirName;
        }
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public void setSysMedia(boolean sysMedia) {
        this.sysMedia = sysMedia;
    }

    public void setShowCheckCircle(boolean showCheckCircle) {
        this.showCheckCircle = showCheckCircle;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public void setVideoCoverItem(PicVideoItem coverItem) {
        this.videoCoverItem = coverItem;
    }

    public void setLinkCoverUrl(String linkCoverUrl) {
        this.linkCoverUrl = linkCoverUrl;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    public void setUploadQN(boolean uploadQN) {
        this.uploadQN = uploadQN;
    }

    public void setQNKey(String mQNKey) {
        this.mQNKey = mQNKey;
    }

    public void setQNUrl(String mQNUrl) {
        this.mQNUrl = mQNUrl;
    }


    @Override
    public String toString() {
        // Some labels differ from the field names: duration shows formatDuration, state shows used
        // and position shows selectedNumbers. The cover item prints through its own toString.
        return "PicVideoItem{" +
                "imgId=" + imgId +
                ", id=" + id +
                ", mediaType=" + mediaType+
                ", fileSize=" + fileSize+
                ", path='" + path + '\'' +
                ", thumbPath='" + thumbPath + '\'' +
                ", duration=" + formatDuration +
                ", state=" + used+
                ", position=" + selectedNumbers +
                ", dirName=" + dirName +
                ", dirId=" + dirId +
                ", sysMedia=" + sysMedia +
                ", showCheckCircle=" + showCheckCircle +
                ", videoCoverItem=" + videoCoverItem +
                '}';
    }
}
