/*
 * Carries the circle screen's two lists, the circles the user has joined and the hot circles, plus
 * a flag saying whether the joined list has data. All fields are private, with plain getters and
 * setters, and toString prints all three.
 */
package com.pelvabex.cloud.mobile.entity;

import java.util.List;

public class CircleData {
    /**
     * 我的圈子列表中是否有数据
     */
    private boolean hasJoinFlag;
    private List<CircleItem> myCircleList;
    private List<CircleItem> hotCircleList;

    public List<CircleItem> getHotCircleList() {
        return hotCircleList;
    }

    public List<CircleItem> getMyCircleList() {
        return myCircleList;
    }

    /**
     * The flag is set on its own and is never derived from the size of myCircleList.
     */
    public boolean isHasJoinFlag() {
        return hasJoinFlag;
    }

    public void setHasJoinFlag(boolean hasJoinFlag) {
        this.hasJoinFlag = hasJoinFlag;
    }

    public void setHotCircleList(List<CircleItem> hotCircleList) {
        this.hotCircleList = hotCircleList;
    }

    public void setMyCircleList(List<CircleItem> myCircleList) {
        this.myCircleList = myCircleList;
    }

    @Override
    public String toString() {
        return "CircleData{" +
                "hasJoinFlag=" + hasJoinFlag +
                ", myCircleList=" + myCircleList +
                ", hotCircleList=" + hotCircleList +
                '}';
    }
}
