package com.pelvabex.cloud.mobile.entity;

import java.util.List;

/**
 * One business entry. The distance, unit and group time strings start as empty strings, not null.
 * Numeric fields start at zero, so a zero cannot be told apart from an unset value.
 */
public class BusinessList {

    /** 商品图片信息 */
    public List<BusinessMedia> mediaList;
    /** 店铺名称 */
    public String name;
    /** 备注 */
    public String content;
    /** 业务唯一id */
    public String idCode;
    /** 店铺地址 */
    public String shopAddress;
    /** 纬度 */
    public double latitude;
    /** 经度 */
    public double longitude;
    /** 距离 */
    public String distance = "";
    /** 距离单位 */
    public String distanceUnit = "";

    /** 拼团开始时间 */
    public String groupStartTime = "";
    /** 拼团结束时间 */
    public String groupEndTime = "";
    /** 业务类型 */
    public int type ;
    /** 剩余时间 */
    public long remainingTime ;

    /** 是否需要刷新计时 */
    public boolean updateTimer ;

    /** 剩余数量 */
    public int remainingGroupNum ;

    /** 发起人昵称 */
    public String publisherNickName ;

    /** 发起人idcode */
    public String publishIdCode ;

    /** 月销量 */
    public int monthSale;

    /** 原价 */
    public double originalPrice ;

    /**
     * 售价
     * */
    public double salePrice ;
    public int saleCount;
}
