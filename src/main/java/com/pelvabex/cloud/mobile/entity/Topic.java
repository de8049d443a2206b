package com.pelvabex.cloud.mobile.entity;

public class Topic {
  /**
   * Null until assigned; no constructor sets any field.
   */
  public String id; //话题id
  public String title; //话题名称
  public boolean showAddTopic;//是否是添加话题按钮
}
