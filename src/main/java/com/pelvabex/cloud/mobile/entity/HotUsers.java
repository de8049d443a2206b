/*
 * Describes a suggested user: avatar, motto, name, user ID, whether they are already followed and
 * whether the entry is shown. show starts true, while hasFollowed starts false.
 */
package com.pelvabex.cloud.mobile.entity;

public class HotUsers {
    private String avatarUrl;
    private String motto;
    /**
     * nickName and nickname are two separate fields with their own getters and setters. Setting
     * one leaves the other unchanged, so a reader may need to check both.
     */
    private String nickName;
    private String nickname;
    private String userId;
    private boolean hasFollowed;
    private boolean show = true;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getMotto() {
        return motto;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isHasFollowed() {
        return hasFollowed;
    }

    public boolean isShow() {
        return show;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setHasFollowed(boolean hasFollowed) {
        this.hasFollowed = hasFollowed;
    }

    public void setMotto(String motto) {
        this.motto = motto;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
