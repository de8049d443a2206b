/*
 * Holds one configuration string in a public field.
 */
package com.pelvabex.cloud.mobile.entity;

public class Config {
    public String config;

}
