/*
 * Adds an integer type to Failure; the constructor leaves it at 0.
 */
package com.pelvabex.cloud.mobile.entity;

public class FailureWithType extends Failure {
    public int type;

    public FailureWithType(String code, String errMsg) {
        super(code, errMsg);
    }
}
