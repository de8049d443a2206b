/*
 * Pairs an icon id and a text id, both set by the only constructor and writable afterwards.
 */
package com.pelvabex.cloud.mobile.entity;

/**
 * 发布动态类型
 *
 */
public class PublishItem {
  public int iconId;
  public int textId;

  public PublishItem(int iconId, int textId) {
    this.iconId = iconId;
    this.textId = textId;
  }
}
