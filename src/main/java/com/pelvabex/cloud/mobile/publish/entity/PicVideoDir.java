/*
 * Holds one media directory: its id, display name, cover thumbnail path, and the picture and video
 * items it contains, plus a flag. Both lists stay null until set. MediaMenuAdapter adds the two
 * list sizes to get a directory's count and loads the thumbnail for its row.
 */
package com.pelvabex.cloud.mobile.publish.entity;

import java.util.List;

public class PicVideoDir {

	private String dirId;
	private String dirName;// 目录名

	private String thumbPath;

	/**
	 * Null until setPicList is called. countMedia in MediaMenuAdapter counts a null list as zero
	 * items.
	 */
	private List<PicVideoItem> picList;

	private List<PicVideoItem> videoList;

	private boolean processClipType;

	/**
	 * The arguments run thumbnail, name, id, the reverse of the field order. All three are
	 * strings, so swapping them still compiles.
	 */
	public PicVideoDir(String thumbPath, String dirName, String dirId) {
		super();
		this.thumbPath = thumbPath;
		this.dirName = dirName;
		this.dirId = dirId;
	}

	public String getDirId() {
		return dirId;
	}

	public String getDirName() {
		return dirName;
	}

	public List<PicVideoItem> getPicList() {
		return picList;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public List<PicVideoItem> getVideoList() {
		return videoList;
	}

	public boolean isProcessClipType() {
		return processClipType;
	}

	public void setDirId(String dirId) {
		this.dirId = dirId;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	public void setPicList(List<PicVideoItem> picList) {
		this.picList = picList;
	}

	public void setProcessClipType(boolean processClipType) {
		this.processClipType = processClipType;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public void setVideoList(List<PicVideoItem> videoList) {
		this.videoList = videoList;
	}

	@Override
	public String toString() {
		// processClipType is not included in the text.
		return "PicVideoDir{" +
				"thumbPath='" + thumbPath + '\'' +
				", dirName='" + dirName + '\'' +
				", dirId='" + dirId + '\'' +
				", picList=" + picList +
				", videoList=" + videoList +
				'}';
	}
}
