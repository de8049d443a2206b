/*
 * Groups link text with business id, user, order and type codes and coordinates, all as public
 * fields filled by callers.
 */
package com.pelvabex.cloud.mobile.entity;

public class LinkEntity {

  public String content;
  public String bizId;
  public String bizUserId;
  public String bizOrderId;
  public int bizType;
  public double latitude;
  public double longitude;
}
