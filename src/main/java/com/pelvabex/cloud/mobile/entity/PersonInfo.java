/*
 * Read-only holder of a user's id, nickname and avatar url. It is Serializable with a fixed
 * serialVersionUID so that serialized copies stay readable, and its toString prints all three
 * fields.
 */
package com.pelvabex.cloud.mobile.entity;

import java.io.Serializable;

/**
 * 用户个人信息，登录后获取并保存在 UserSession 中。
 */
public class PersonInfo implements Serializable {
  private static final long serialVersionUID = 1L;
  private String userId;
  private String nickname;
  private String avatarUrl;

  public String getUserId() {
    return userId;
  }

  public String getNickname() {
    return nickname;
  }

  public String getAvatarUrl() {
    return avatarUrl;
  }

  @Override
  public String toString() {
    return "PersonInfo{" +
        "userId='" + userId + '\'' +
        ", nickname='" + nickname + '\'' +
        ", avatarUrl='" + avatarUrl + '\'' +
        '}';
  }
}
