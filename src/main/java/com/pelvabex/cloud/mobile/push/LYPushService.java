/*
 * Subclasses JPush's common service without adding or overriding anything.
 */
package com.pelvabex.cloud.mobile.push;

import cn.jpush.android.service.JCommonService;

public class LYPushService extends JCommonService {
}
