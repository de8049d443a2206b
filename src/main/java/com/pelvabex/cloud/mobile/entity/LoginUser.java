/*
 * Holds a signed-in session's tokens, login method, request id and profile data, and is
 * Serializable; every string field starts empty rather than null.
 */
package com.pelvabex.cloud.mobile.entity;

import java.io.Serializable;

public class LoginUser implements Serializable{
  /**
   * Changing this value makes previously serialized instances fail to deserialize.
   */
  private static final long serialVersionUID = 1788863250353923471L;
  public String accessToken = "";
  public String refreshToken = "";
  /**
   * Stays NONE until a login sets a method.
   */
  public LoginType loginType = LoginType.NONE;
  public String reqId = "";

  public String userName = "";
  public String avatarUrl = "";
  public boolean bindTelephone;
  public String wechatUnionId = "";
  public String wechatOpenId = "";
  public String distinctId = "";

  public enum LoginType {
    PHONE_NUMBER,  // 手机号
    UM_QUICK_FAST, // 友盟快捷登录
    WECHAT, // 微信
    NONE,
  }

  @Override
  public String toString() {
    // Prints only the tokens, login type and distinct id; profile fields are left out.
    return "LoginUser{" +
      "accessToken='" + accessToken + '\'' +
      ", refreshToken='" + refreshToken + '\'' +
      ", loginType=" + loginType +
      ", distinctId=" + distinctId +
      '}';
  }
}
