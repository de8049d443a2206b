/*
 * Pairs an image resource ID with a title for one drawer entry.
 */
package com.pelvabex.cloud.mobile.entity;

public class DrawerItem {
    public int imgResId;

    public String title;

    public DrawerItem(int imgResId, String title) {
        this.imgResId = imgResId;
        this.title = title;
    }
}
