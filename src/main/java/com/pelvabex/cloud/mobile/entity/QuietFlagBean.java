/*
 * Carries one boolean flag, false until it is set.
 */
package com.pelvabex.cloud.mobile.entity;

/**
 * 夜间免打扰
 *
 */
public class QuietFlagBean {
  public boolean quietFlag;
}
