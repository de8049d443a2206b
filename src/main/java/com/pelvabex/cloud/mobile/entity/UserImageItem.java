/*
 * Holds a single des string as a public field, null until assigned.
 */
package com.pelvabex.cloud.mobile.entity;

public class UserImageItem {

  public String des;

  public UserImageItem() {
  }

}
