/*
 * Pairs one media URL with its integer media type code.
 */
package com.pelvabex.cloud.mobile.entity;

public class BusinessMedia {

    /** 媒体url */
    public String url;
    /** 媒体类型 */
    public int type;
}
