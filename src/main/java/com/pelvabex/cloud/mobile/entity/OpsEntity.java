/*
 * Models a list of operations, each an inserted string with optional attributes for a color and a
 * link flag. The nested types are plain getter and setter beans.
 */
package com.pelvabex.cloud.mobile.entity;

import java.util.List;

/**
 * ops实体类
 *
 */
public class OpsEntity {

  private List<OpsBean> ops;

  public List<OpsBean> getOps() {
    // Returns the same list reference that was set, not a copy, and null before setOps runs.
    return ops;
  }

  public void setOps(List<OpsBean> ops) {
    this.ops = ops;
  }

  public static class OpsBean {

    private AttributesBean attributes;
    private String insert;

    public AttributesBean getAttributes() {
      return attributes;
    }

    public void setAttributes(AttributesBean attributes) {
      this.attributes = attributes;
    }

    public String getInsert() {
      return insert;
    }

    public void setInsert(String insert) {
      this.insert = insert;
    }

    public static class AttributesBean {

      private String color;
      /**
       * False until setLink(true) is called.
       */
      private boolean link;

      public String getColor() {
        return color;
      }

      public void setColor(String color) {
        this.color = color;
      }

      public boolean isLink() {
        return link;
      }

      public void setLink(boolean link) {
        this.link = link;
      }
    }
  }
}
