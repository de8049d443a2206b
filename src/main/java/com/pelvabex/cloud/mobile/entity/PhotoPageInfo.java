/*
 * Pairs a list of photo URLs with a position, set through the two-argument constructor or
 * directly.
 */
package com.pelvabex.cloud.mobile.entity;

import java.util.List;

public class PhotoPageInfo {

  public List<String> photoUrls;
  public int position;

  public PhotoPageInfo(){

  }

  public PhotoPageInfo(List<String> photoUrls, int position) {
    this.photoUrls = photoUrls;
    this.position = position;
  }
}
