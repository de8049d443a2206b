/*
 * Gathers many optional string fields used as a content or share payload, plus JSON objects for
 * the content and a query. maxNum is kept as a string and read as an int through getMaxNum.
 */
package com.pelvabex.cloud.mobile.entity;

import org.json.JSONObject;

public class ContentEntity {

    public String userName,nickname;//用户名
    public String portrait;//头像

    public JSONObject content;//需要展示的内容

    public String alpha;//视频透明度
    public String clip;//视频裁切
    public String color;//视频颜色
    public String p1,p2;//图片滤镜
    public String value;//文字内容
    public String accessToken;

    public String longitude,latitude;//经纬度

    public String adility;

    public String circleId;
    public String circleName;

    public String pictureUrl;// 封面图片
    public String name, description, imageString, orderAmount, page, fromPage = "", pageName, targetId, type;

    public String originalId;
    public String isShow;
    public String title;
    public String subtitle;
    /**
     * transient keeps query out of Java serialization, and out of Gson, which skips transient
     * fields by default.
     */
    public transient JSONObject query;
    public String programType;
    public String path;
    public String topicName;
    public String topicId;
    public String shareUrl;

    public String orderId;
    public String telephone;
    public int getMaxNum() {
        // Any parse failure, including a null or non-numeric maxNum, yields 0; for example "12"
        // gives 12 and "abc" gives 0.
        try {
            return Integer.parseInt(maxNum);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 最大人数
     */
    private String maxNum;

}
