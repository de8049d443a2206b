/*
 * Carries an error code and message; the no-argument constructor leaves both null.
 */
package com.pelvabex.cloud.mobile.entity;

public class Failure{
    public String code;
    public String errMsg;
    public Failure() {
    }

    public Failure(String code, String errMsg) {
        this.code = code;
        this.errMsg = errMsg;
    }
}
