/*
 * Holds one grid image entry as a single int path, set after the no-argument constructor.
 */
package com.pelvabex.cloud.mobile.entity;

public class NineGridImageItem {

  public int path;

  public NineGridImageItem() {
  }

}
