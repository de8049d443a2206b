/*
 * Extends a hot-user entry with that user's latest posts, held as a list of FollowContentItem that
 * stays null until set.
 */
package com.pelvabex.cloud.mobile.entity;

import java.util.List;

public class HotUsersWithContent extends HotUsers{
    private List<FollowContentItem> latestContents;

    public List<FollowContentItem> getLatestContents() {
        return latestContents;
    }

    public void setLatestContents(List<FollowContentItem> latestContents) {
        this.latestContents = latestContents;
    }
}
