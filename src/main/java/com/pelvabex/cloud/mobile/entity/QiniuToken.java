package com.pelvabex.cloud.mobile.entity;

/**
 * 七牛云token
 *
 */
public class QiniuToken {
  public String key; //上传文件名称
  public String upToken; //上传token
  public String domainName; //图片域名
  public String keySm;     //缩略图上传文件名称
  public String smUrl;     //缩略图域名
  /**
   * Held apart from upToken; nothing here links the two values.
   */
  public String noKeyUpToken;  //上传token

}
