/*
 * Carries paging state, the current page, page size and total record count, with a toString that
 * prints all three.
 */
package com.pelvabex.cloud.mobile.entity;

public class PageInfo {
  public int pageNum; //当前页
  public int pageSize; //每页的数量
  public int total; //总记录数

  @Override
  public String toString() {
    return "PageInfo{" +
        "pageNum=" + pageNum +
        ", pageSize=" + pageSize +
        ", total=" + total +
        '}';
  }
}
