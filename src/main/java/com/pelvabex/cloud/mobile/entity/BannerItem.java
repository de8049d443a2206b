/*
 * Describes one advertising banner: its name, picture URLs, type and jump target.
 */
package com.pelvabex.cloud.mobile.entity;

import java.util.List;
import java.util.Objects;

public class BannerItem {

    public String id;
    //广告名称
    public String advertiseName;
    //图片url列表
    public List<String> pictureUrlList;
    //广告类型
    public String advertiseType;
    //跳转url
    public String jumpUrl;
    //点击跳转功能类型
    public int jumpType;

    /**
     * Two banners are equal when their ids match, including when both are null. The other fields
     * are ignored, and hashCode uses the same id.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) return false;

        BannerItem otherBanner = (BannerItem) obj;

        return Objects.equals(id, otherBanner.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
