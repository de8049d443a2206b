/*
 * Plain holder for a search result with a title, content text and a distance.
 */
package com.pelvabex.cloud.mobile.publish.entity;

public class PublishSearch {
    public String title;
    public String content;
    public float distance;
}
