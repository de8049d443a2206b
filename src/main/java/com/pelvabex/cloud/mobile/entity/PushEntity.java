/*
 * Holds five push strings: an accurate flag, a parameter, a target, a type and a URL. They are
 * read and written only through getters and setters with matching underscored names.
 */
package com.pelvabex.cloud.mobile.entity;

public class PushEntity {
  /**
   * All five fields stay null until their setters run.
   */
  private String push_accurate;
  private String push_param;
  private String push_target;

  private String push_type;
  private String push_url;

  public String getPush_accurate() {
    return push_accurate;
  }

  public String getPush_param() {
    return push_param;
  }

  public String getPush_target() {
    return push_target;
  }

  public String getPush_type() {
    return push_type;
  }

  public String getPush_url() {
    return push_url;
  }

  public void setPush_accurate(String push_accurate) {
    this.push_accurate = push_accurate;
  }

  public void setPush_param(String push_param) {
    this.push_param = push_param;
  }

  public void setPush_target(String push_target) {
    this.push_target = push_target;
  }

  public void setPush_type(String push_type) {
    this.push_type = push_type;
  }

  public void setPush_url(String push_url) {
    this.push_url = push_url;
  }
}
