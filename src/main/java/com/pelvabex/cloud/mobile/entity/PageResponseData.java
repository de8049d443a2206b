/*
 * Extends ResponseData with a page field that holds paging info for list responses.
 */
package com.pelvabex.cloud.mobile.entity;

/**
 * 分页实体类
 *
 */
public class PageResponseData<T> extends ResponseData<T> {
  public PageInfo page;
}
