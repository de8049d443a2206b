/*
 * Names three integer load outcomes, 0, 1 and 2, as constants shared by implementers and callers.
 */
package com.pelvabex.cloud.mobile.entity;

public interface LoadType {

  int COMPLETE = 0;
  int END = 1;
  int FAIL = 2;
}
