/*
 * Pairs an integer status with a process ID string.
 */
package com.pelvabex.cloud.mobile.entity;

public class DYThirdResResult {
    public int status;
    public String processId;
}
