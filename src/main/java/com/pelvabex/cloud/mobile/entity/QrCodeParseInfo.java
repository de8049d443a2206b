/*
 * Holds a parsed QR code result: an optional mini-program redirect link, an int type and a string
 * map of extra data.
 */
package com.pelvabex.cloud.mobile.entity;

import java.util.Map;

public class QrCodeParseInfo {
  // 小程序链接
  public String miniRedirectUrl;
  public int type;
  public Map<String,String> dataMap;

  @Override
  public String toString() {
    return "QrCodeParseInfo{" +
        "miniRedirectUrl='" + miniRedirectUrl + '\'' +
        ", type=" + type +
        ", dataMap=" + dataMap +
        '}';
  }
}
