/*
 * Collects everything a publish request carries: type codes, business ids, title, plain and HTML
 * content, and mention, picture and subject lists stored as strings. It also holds video URLs, a
 * location with coordinates, a request token, a circle id and a source type. All fields are public
 * and unset until a caller fills them.
 */
package com.pelvabex.cloud.mobile.entity;

public class PublishEntity {

  public int type;

  public int bizType;

  public String bizId;
  public String bizUserId;
  public String bizOrderId;
  public String title;
  public String content; //纯文本
  public String contentHtml;
  public String atPersonList;
  public String pictureUrlList;

  public String subjectIdList;
  public String videoCoverUrl;
  public String videoSdUrl;
  public String videoHdUrl;
  public String publishLocation;
  public double latitude;
  public double longitude;
  public String contentExt;
  public String resourceId;
  public String reqToken;
  public String circleId;
  public String sourceType;


  @Override
  public String toString() {
    // Leaves out bizUserId, bizOrderId, resourceId and sourceType, so log output from it does not
    // show those fields.
    return "PublishEntity{" +
        "type=" + type +
        ", bizType=" + bizType +
        ", bizId='" + bizId + '\'' +
        ", title='" + title + '\'' +
        ", content='" + content + '\'' +
        ", contentHtml='" + contentHtml + '\'' +
        ", atPersonList='" + atPersonList + '\'' +
        ", pictureUrlList='" + pictureUrlList + '\'' +
        ", subjectIdList='" + subjectIdList + '\'' +
        ", videoCoverUrl='" + videoCoverUrl + '\'' +
        ", videoSdUrl='" + videoSdUrl + '\'' +
        ", videoHdUrl='" + videoHdUrl + '\'' +
        ", publishLocation='" + publishLocation + '\'' +
        ", latitude=" + latitude +
        ", longitude=" + longitude +
        ", contentExt='" + contentExt + '\'' +
        ", circleId='" + circleId + '\'' +
        ", reqToken='" + reqToken + '\'' +
        '}';
  }
}
