/*
 * Holds a post author's avatar URL, nickname and user ID.
 */
package com.pelvabex.cloud.mobile.entity;

public class AuthorBean {
    /** 头像 */
    public String avatarUrl;
    /** 昵称 */
    public String nickname;
    /** 用户ID */
    public String userId;
}
