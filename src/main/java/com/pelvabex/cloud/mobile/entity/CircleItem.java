/*
 * Holds one circle's summary: its ID, name, avatar, owner ID, latest comment, fan count and unread
 * count. Each private field has a plain getter and setter with no checks.
 */
package com.pelvabex.cloud.mobile.entity;

public class CircleItem {
    /**
     * 圈子头像
     */
    private String avatarUrl;

    /**
     * 最新评论
     */
    private String comment;

    /**
     * 粉丝数量
     */
    private int fansNum;

    /**
     * 圈子id
     */
    private String id;

    /**
     * 圈主
     */
    private String masterId;

    /**
     * 圈子名字
     */
    private String name;


    /**
     * 未读数
     */
    private int unreadNum;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getComment() {
        return comment;
    }

    /**
     * fansNum and unreadNum default to 0 when never set, so a zero can't be told apart from
     * missing data.
     */
    public int getFansNum() {
        return fansNum;
    }

    public String getId() {
        return id;
    }

    /**
     * masterId holds the owner's user ID as a string, separate from the circle's own id.
     */
    public String getMasterId() {
        return masterId;
    }

    public String getName() {
        return name;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }
}
