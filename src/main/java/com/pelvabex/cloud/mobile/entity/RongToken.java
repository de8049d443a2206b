/*
 * Holds a user id and token pair; toString prints both, token first.
 */
package com.pelvabex.cloud.mobile.entity;

/**
 * 融云token
 *
 */
public class RongToken {
  public String userId;
  public String token;

  @Override
  public String toString() {
    return "RongToken{" +
        "token='" + token + '\'' +
        ", userId='" + userId + '\'' +
        '}';
  }
}
