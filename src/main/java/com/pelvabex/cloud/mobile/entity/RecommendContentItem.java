/*
 * Describes one recommended content entry as private fields behind getter and setter pairs. The
 * fields cover ids, title, plain and HTML text, picture lists with their small-scale counterparts,
 * size, author, timestamps kept as strings, location, business type codes, edit metadata and like
 * state. Nothing is derived or checked: each setter stores its argument as given and each getter
 * returns it unchanged. Fields left unset stay null, 0, 0.0 or false.
 */
package com.pelvabex.cloud.mobile.entity;

import java.util.List;

/**
 * 推荐实体类
 *
 */


public class RecommendContentItem {

  private String id;
  private String title;
  private String content;
  private String contentHtml;
  /**
   * Width and height are plain ints with no link to the picture lists; both stay 0 until set.
   */
  private int width;
  private int height;
  /**
   * This class only stores the AuthorBean reference and reads nothing from it.
   */
  private AuthorBean author;
  /**
   * The full-size and small-scale URL lists are stored separately, so nothing here keeps their
   * sizes or order in step.
   */
  private List<String> pictureUrlList;
  private List<String> pictureScaleSmallUrlList;

  /**
   * Times are kept as raw strings; this class does no parsing or formatting.
   */
  private String createTime;
  private String updateTime;
  private String publishLocation;
  private int type;
  private int bizType;
  private String bizId;
  private String updateUserId;
  private String updateUserName;
  private int version;
  /**
   * Nothing here enforces a meaning for this int flag; it is 0 until set.
   */
  private int deleteFlag;
  /**
   * likeCount and hasLiked are set separately: setHasLiked(true) does not change likeCount, so a
   * like toggle must update both.
   */
  private int likeCount;
  private boolean hasLiked;
  /**
   * The name openess is used as is by getOpeness and setOpeness.
   */
  private int openess;
  /**
   * Both coordinates stay 0.0 when never set.
   */
  private double latitude;
  private double longitude;
  private String subjectId;

  public AuthorBean getAuthor() {
    return author;
  }

  public String getBizId() {
    return bizId;
  }

  public int getBizType() {
    return bizType;
  }

  public String getContent() {
    return content;
  }

  public String getContentHtml() {
    return contentHtml;
  }

  public String getCreateTime() {
    return createTime;
  }

  public int getDeleteFlag() {
    return deleteFlag;
  }

  public int getHeight() {
    return height;
  }

  public String getId() {
    return id;
  }

  public double getLatitude() {
    return latitude;
  }

  public int getLikeCount() {
    return likeCount;
  }

  public double getLongitude() {
    return longitude;
  }

  public int getOpeness() {
    return openess;
  }

  public List<String> getPictureScaleSmallUrlList() {
    // Returns the stored list itself, so changes made through it show up in this item.
    return pictureScaleSmallUrlList;
  }

  public List<String> getPictureUrlList() {
    return pictureUrlList;
  }

  public String getPublishLocation() {
    return publishLocation;
  }

  public String getSubjectId() {
    return subjectId;
  }

  public String getTitle() {
    return title;
  }

  public int getType() {
    return type;
  }

  public String getUpdateTime() {
    return updateTime;
  }

  public String getUpdateUserId() {
    return updateUserId;
  }

  public String getUpdateUserName() {
    return updateUserName;
  }

  public int getVersion() {
    return version;
  }

  public int getWidth() {
    return width;
  }

  public boolean isHasLiked() {
    return hasLiked;
  }

  public void setAuthor(AuthorBean author) {
    this.author = author;
  }

  public void setBizId(String bizId) {
    this.bizId = bizId;
  }

  public void setBizType(int bizType) {
    this.bizType = bizType;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setContentHtml(String contentHtml) {
    this.contentHtml = contentHtml;
  }

  public void setCreateTime(String createTime) {
    this.createTime = createTime;
  }

  public void setDeleteFlag(int deleteFlag) {
    this.deleteFlag = deleteFlag;
  }

  public void setHasLiked(boolean hasLiked) {
    this.hasLiked = hasLiked;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public void setLikeCount(int likeCount) {
    this.likeCount = likeCount;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public void setOpeness(int openess) {
    this.openess = openess;
  }

  public void setPictureScaleSmallUrlList(List<String> pictureScaleSmallUrlList) {
    this.pictureScaleSmallUrlList = pictureScaleSmallUrlList;
  }

  public void setPictureUrlList(List<String> pictureUrlList) {
    this.pictureUrlList = pictureUrlList;
  }

  public void setPublishLocation(String publishLocation) {
    this.publishLocation = publishLocation;
  }

  public void setSubjectId(String subjectId) {
    this.subjectId = subjectId;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setUpdateTime(String updateTime) {
    this.updateTime = updateTime;
  }

  public void setUpdateUserId(String updateUserId) {
    this.updateUserId = updateUserId;
  }

  public void setUpdateUserName(String updateUserName) {
    this.updateUserName = updateUserName;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public void setWidth(int width) {
    this.width = width;
  }


}
