package com.pelvabex.cloud.mobile.entity;

public class SystemInfoList {
  public int type;
  public String messageInfo; //消息标题
  public String messageType;
  public String messageContext;
  /**
   * Read by MessageTopNavi.getTime, which takes the text from its last space (or its start) to its last colon.
   */
  public String createTime;

  @Override
  public String toString() {
    return "SystemInfoList{" +
        "type=" + type +
        ", messageInfo='" + messageInfo + '\'' +
        ", messageContext='" + messageContext + '\'' +
        ", createTime='" + createTime + '\'' +
        '}';
  }
}
