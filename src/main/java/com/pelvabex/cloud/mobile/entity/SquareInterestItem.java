/*
 * Carries a single name string as a public field, null until set.
 */
package com.pelvabex.cloud.mobile.entity;

public class SquareInterestItem {
  public String name;
}
