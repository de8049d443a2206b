/*
 * Carries the outcome of a like action as three values: whether to scroll on, a deletion flag and
 * a list position. All three are set through setters after the empty constructor runs.
 */
package com.pelvabex.cloud.mobile.entity;

public class LikeResultInfo {
  private boolean autoScrollNext;
  private int isDel;
  /**
   * Stays -1 until setPosition is called, a value outside any valid list index.
   */
  private int position = -1;

  public LikeResultInfo() {}

  // true when isDel is 0
  public boolean getIsDel() {
    // A new object has isDel 0, so this reports true; after setIsDel(1) it reports false.
    return isDel == 0;
  }

  public int getPosition() {
    return position;
  }

  public boolean isAutoScrollNext() {
    return autoScrollNext;
  }

  public void setAutoScrollNext(boolean autoScrollNext) {
    this.autoScrollNext = autoScrollNext;
  }

  public void setIsDel(int isDel) {
    this.isDel = isDel;
  }

  public void setPosition(int position) {
    this.position = position;
  }
}
