// Stand-in for Umeng share's SHARE_MEDIA: the share platforms used here.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN
}
