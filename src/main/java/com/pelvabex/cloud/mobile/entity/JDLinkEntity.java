/*
 * Holds an outgoing link's id, title and business type as public fields, with a toString that
 * prints all three.
 */
package com.pelvabex.cloud.mobile.entity;

public class JDLinkEntity {

  public String outLinkId;
  public String outLinkTitle;
  public int bizType;

  @Override
  public String toString() {
    return "JDLinkEntity{" +
      "outLinkId='" + outLinkId + '\'' +
      ", outLinkTitle='" + outLinkTitle + '\'' +
      ", bizType='" + bizType + '\'' +
      '}';
  }
}
