/*
 * Holds one feed post: its author, business id and type, text as plain and HTML content, creation
 * time, location, visibility and points flags, topics, mentioned people, like and comment counts,
 * latest replies, and its pictures and video. It also carries a list of hot users, which starts as
 * an empty list rather than null. The other fields are private, with plain getters and setters
 * that store or return references unchanged.
 */
package com.pelvabex.cloud.mobile.entity;

import app.user.TypedItem;

import java.util.ArrayList;
import java.util.List;

public class FollowContentItem {

    /**
     * @人员列表
     */
    private List<String> atPersonList;

    /**
     * 作者信息
     */
    private AuthorBean author;

    /**
     * 业务id
     */
    private String bizId;

    /**
     * 业务类型
     */
    private int bizType;

    /**
     * 评论数量
     */
    private int commentCount;

    /**
     * 内容
     */
    private String content;

    /**
     * h5格式化内容
     */
    private String contentHtml;

    /**
     * 创建时间
     */
    private String createTime;

    /**
     * 县区级地址编码
     */
    private String districtId;

    /**
     * 是否已赞
     */
    private boolean hasLiked;

    /**
     * 广场主键id
     */
    private String id;

    /**
     * 最新评论列表
     */
    private List<ReplyItem> latestReplyList;

    /**
     * 纬度
     */
    private double latitude;

    /**
     * 点赞数量
     */
    private int likeCount;

    /**
     * 经度
     */
    private double longitude;

    /**
     * 图片url列表
     */
    private List<String> pictureSmallUrlList;
    /**
     * Full-size picture URLs, kept apart from pictureSmallUrlList; nothing here keeps the two
     * lists the same length or order.
     */
    private List<String> pictureUrlList;
    /**
     * Public, like hotUsers, so callers may read or replace it without the getter and setter.
     */
    public List<TypedItem<String>> newPictureUriList;

    /**
     * 公开等级
     */
    private int openess;

    /**
     * 发布地点
     */
    private String publishLocation;

    /**
     * 积分标记
     */
    private int pointsFlag;

    /**
     * 话题列表
     */
    private List<String> subjectIdList;

    /**
     * 标题
     */
    private String title;

    /**
     * 帖子类型
     */
    private int type;

    /**
     * 用户Id
     */
    private String userId;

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
     * 热门用户
     */
    public List<HotUsers> hotUsers = new ArrayList<>();

    public List<String> getAtPersonList() {
        return atPersonList;
    }

    /**
     * Returns null when no author was set, so callers reading the nickname or avatar must check
     * first.
     */
    public AuthorBean getAuthor() {
        return author;
    }

    public String getBizId() {
        return bizId;
    }

    /**
     * bizType and type are separate int codes, and both default to 0 when never set.
     */
    public int getBizType() {
        return bizType;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getContent() {
        return content;
    }

    public String getContentHtml() {
        return contentHtml;
    }

    /**
     * createTime is a string, returned exactly as set, with no parsing.
     */
    public String getCreateTime() {
        return createTime;
    }

    public String getDistrictId() {
        return districtId;
    }

    /**
     * id is the post's own key, distinct from bizId and userId.
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the stored list itself, so edits made through it change this item.
     */
    public List<ReplyItem> getLatestReplyList() {
        return latestReplyList;
    }

    /**
     * Latitude and longitude are doubles that default to 0.0, so an unset location reads as 0, 0.
     */
    public double getLatitude() {
        return latitude;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public double getLongitude() {
        return longitude;
    }

    public List<TypedItem<String>> getNewPictureUriList() {
        return newPictureUriList;
    }

    public int getOpeness() {
        return openess;
    }

    public List<String> getPictureSmallUrlList() {
        return pictureSmallUrlList;
    }

    public List<String> getPictureUrlList() {
        return pictureUrlList;
    }

    /**
     * pointsFlag is an int code returned as stored, and it is 0 when never set.
     */
    public int getPointsFlag() {
        return pointsFlag;
    }

    public String getPublishLocation() {
        return publishLocation;
    }

    /**
     * Topic ids as strings; the list is returned as stored and may be null.
     */
    public List<String> getSubjectIdList() {
        return subjectIdList;
    }

    /**
     * title is null when never set; no default is assigned.
     */
    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getVideoCoverSmallUrl() {
        return videoCoverSmallUrl;
    }

    public String getVideoCoverUrl() {
        return videoCoverUrl;
    }

    public String getVideoHdUrl() {
        return videoHdUrl;
    }

    public String getVideoSdUrl() {
        return videoSdUrl;
    }

    /**
     * Returns false when hasLiked was never set.
     */
    public boolean isHasLiked() {
        return hasLiked;
    }

    /**
     * Stores the caller's list itself, not a copy.
     */
    public void setAtPersonList(List<String> atPersonList) {
        this.atPersonList = atPersonList;
    }

    public void setAuthor(AuthorBean author) {
        this.author = author;
    }

    /**
     * 业务id
     */
    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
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

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    /**
     * Only changes the flag; likeCount stays unchanged.
     */
    public void setHasLiked(boolean hasLiked) {
        this.hasLiked = hasLiked;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLatestReplyList(List<ReplyItem> latestReplyList) {
        this.latestReplyList = latestReplyList;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Replaces the public list reference directly; passing null clears it.
     */
    public void setNewPictureUriList(List<TypedItem<String>> newPictureUriList) {
        this.newPictureUriList = newPictureUriList;
    }

    public void setOpeness(int openess) {
        this.openess = openess;
    }

    public void setPictureSmallUrlList(List<String> pictureSmallUrlList) {
        this.pictureSmallUrlList = pictureSmallUrlList;
    }

    /**
     * Replaces only the full-size list; the small list and the typed URI list keep their old
     * values.
     */
    public void setPictureUrlList(List<String> pictureUrlList) {
        this.pictureUrlList = pictureUrlList;
    }

    public void setPointsFlag(int pointsFlag) {
        this.pointsFlag = pointsFlag;
    }

    public void setPublishLocation(String publishLocation) {
        this.publishLocation = publishLocation;
    }

    public void setSubjectIdList(List<String> subjectIdList) {
        this.subjectIdList = subjectIdList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The covers and video streams are set one at a time, and no setter fills in any of the
     * others.
     */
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
