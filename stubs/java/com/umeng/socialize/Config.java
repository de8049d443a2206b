// Stand-in for Umeng share's Config: global share switches.
package com.umeng.socialize;

public class Config {
    /** Mini-program cards open the preview (trial) version. */
    public static int sMiniType;

    public static void setMiniPreView() {
        sMiniType = 2;
    }
}
