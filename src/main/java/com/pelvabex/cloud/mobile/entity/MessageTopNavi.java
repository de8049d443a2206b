package com.pelvabex.cloud.mobile.entity;

import android.text.TextUtils;

public class MessageTopNavi {

  private int imageId;
  private String title;
  private String content;
  private int count;
  private boolean hasNotRead;
  private int type;
  private SystemInfoList messageBusinessListRespDTO;

  public MessageTopNavi(int imageId, String title, int type) {
    this.imageId = imageId;
    this.title = title;
    this.type = type;
  }

  public String getContent() {
    // An attached DTO takes precedence; the local content is used only when no DTO is set.
    if (messageBusinessListRespDTO == null) {
      return content;
    }
    return messageBusinessListRespDTO.messageContext;
  }

  public int getCount() {
    return count;
  }

  public int getImageId() {
    return imageId;
  }

  public SystemInfoList getMessageBusinessListRespDTO() {
    return messageBusinessListRespDTO;
  }

  public String getTime() {
    // Takes the text between the last space (or the start, when there is none) and the last colon of createTime.
    if (messageBusinessListRespDTO != null && !TextUtils.isEmpty(messageBusinessListRespDTO.createTime)) {
      int s = messageBusinessListRespDTO.createTime.lastIndexOf(" ");
      int e = messageBusinessListRespDTO.createTime.lastIndexOf(":");
      // Needs a colon after the last space, if any; otherwise the result is an empty string.
      if (e > s) {
        // The result keeps the leading space and drops the seconds: "d 12:30:45" gives " 12:30",
        // "12:30:45" gives "12:30".
        return messageBusinessListRespDTO.createTime.substring(Math.max(s, 0), e);
      }
    }
    return "";
  }

  public String getTitle() {
    return title;
  }

  public int getType() {
    return type;
  }

  public boolean isHasNotRead() {
    return hasNotRead;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setHasNotRead(boolean hasNotRead) {
    this.hasNotRead = hasNotRead;
  }

  public void setImageId(int imageId) {
    this.imageId = imageId;
  }

  public void setMessageBusinessListRespDTO(SystemInfoList messageBusinessListRespDTO) {
    this.messageBusinessListRespDTO = messageBusinessListRespDTO;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setType(int type) {
    this.type = type;
  }
}
