/*
 * Holds a link of some type with start, end and title ids, and a LinkEntity that is assigned after
 * construction. isPublish starts as true.
 */
package com.pelvabex.cloud.mobile.publish.entity;

import com.pelvabex.cloud.mobile.entity.LinkEntity;

public class TemplateLinkItem {

    public int type;
    public int startId;
    public int endId;
    public int titleId;
    public LinkEntity linkEntity;
    public boolean isPublish=true;

    public TemplateLinkItem(int type, int startId, int endId, int titleId) {
        this.type = type;
        this.startId = startId;
        this.endId = endId;
        this.titleId = titleId;
    }
}
