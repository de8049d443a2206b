/*
 * Holds one post shown in a circle's feed: the circle it belongs to, the text as plain content and
 * as HTML, its creation time, and its media. Pictures come as small and full-size URL lists plus a
 * list of typed URIs. Video comes as small and full-size cover URLs and HD and SD stream URLs.
 * Every getter and setter stores or returns the reference as given, with no copying or checks.
 */
package com.pelvabex.cloud.mobile.entity;

import app.user.TypedItem;

import java.util.List;

public class CircleDynamicItem {

    /**
     * 圈子头像
     */
    private String circleAvatarUrl;

    /**
     * 圈子id
     */
    private String circleId;

    /**
     * 圈子name
     */
    private String circleName;

    /**
     * 内容
     */
    private String content;

    /**
     * h5格式化内容
     */
    private String contentHtml;

    /**
     * 动态创建时间
     */
    private String createTime;

    /**
     * 图片url列表，小图
     */
    private List<String> pictureSmallUrlList;

    /**
     * 图片url列表，高清
     */
    private List<String> pictureUrlList;

    /**
     * 视频封面url，小图
     */
    private String videoCoverSmallUrl;

    /**
     * 视频封面url，高清
     */
    private String videoCoverUrl;

    /**
     * 视频url，高清
     */
    private String videoHdUrl;

    /**
     * 视频url，标清
     */
    private String videoSdUrl;

    /**
     * 图片uri列表
     */
    public List<TypedItem<String>> newPictureUriList;

    public String getCircleAvatarUrl() {
        return circleAvatarUrl;
    }

    public String getCircleId() {
        return circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public String getContent() {
        return content;
    }

    public String getContentHtml() {
        return contentHtml;
    }

    /**
     * createTime is a string, returned exactly as set, with no parsing or formatting.
     */
    public String getCreateTime() {
        return createTime;
    }

    /**
     * newPictureUriList is public, so callers can also read or replace it directly without this
     * getter.
     */
    public List<TypedItem<String>> getNewPictureUriList() {
        return newPictureUriList;
    }

    /**
     * The small and full-size picture lists are separate fields; nothing here keeps their lengths
     * or order in step.
     */
    public List<String> getPictureSmallUrlList() {
        return pictureSmallUrlList;
    }

    public List<String> getPictureUrlList() {
        return pictureUrlList;
    }

    public String getVideoCoverSmallUrl() {
        return videoCoverSmallUrl;
    }

    public String getVideoCoverUrl() {
        return videoCoverUrl;
    }

    /**
     * The HD and SD video URLs are independent, and either one is null when never set.
     */
    public String getVideoHdUrl() {
        return videoHdUrl;
    }

    public String getVideoSdUrl() {
        return videoSdUrl;
    }

    public void setCircleAvatarUrl(String circleAvatarUrl) {
        this.circleAvatarUrl = circleAvatarUrl;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentHtml(String contentHtml) {
        this.contentHtml = contentHtml;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through this object.
     */
    public void setNewPictureUriList(List<TypedItem<String>> newPictureUriList) {
        this.newPictureUriList = newPictureUriList;
    }

    public void setPictureSmallUrlList(List<String> pictureSmallUrlList) {
        this.pictureSmallUrlList = pictureSmallUrlList;
    }

    public void setPictureUrlList(List<String> pictureUrlList) {
        this.pictureUrlList = pictureUrlList;
    }

    public void setVideoCoverSmallUrl(String videoCoverSmallUrl) {
        this.videoCoverSmallUrl = videoCoverSmallUrl;
    }

    public void setVideoCoverUrl(String videoCoverUrl) {
        this.videoCoverUrl = videoCoverUrl;
    }

    public void setVideoHdUrl(String videoHdUrl) {
        this.videoHdUrl = videoHdUrl;
    }

    public void setVideoSdUrl(String videoSdUrl) {
        this.videoSdUrl = videoSdUrl;
    }
}
