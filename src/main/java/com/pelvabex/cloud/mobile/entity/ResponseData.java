/*
 * Generic API answer: status code, message and a payload of type T.
 */
package com.pelvabex.cloud.mobile.entity;

/**
 * 接口返回的统一格式：code 为 "000000" 表示成功，"003001" 表示 token 过期，其余为业务错误码。
 */
public class ResponseData<T> {
  public String code;
  public String msg;
  public T data;
}
