/*
 * Wraps a single process id string in a public field, null until assigned.
 */
package com.pelvabex.cloud.mobile.entity;

public class ProcessIdEntity {

  public String processId;

  public ProcessIdEntity(){

  }
}
