/*
 * Holds a tab title and whether it is selected, which is false unless set.
 */
package com.pelvabex.cloud.mobile.entity;

public class TabItem {
  public String title;
  public boolean select;

  public TabItem() {
  }

  public TabItem(String title, boolean select) {
    this.title = title;
    this.select = select;
  }
}
