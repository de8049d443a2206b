package com.pelvabex.cloud.mobile.entity;

public class SystemInfoList {
  public int type;
  public String messageInfo; //消息标题
  public String messageType;
  public String messageContext;
  /**
   * Read by MessageTopNavi.getTime, which expects a space somewhere before the last colon.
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
