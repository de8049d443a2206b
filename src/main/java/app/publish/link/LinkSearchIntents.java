/*
 * Builds the broadcast filter and the intents that carry a chosen search result back to the
 * publish screen. Both senders use the same action and differ only in category. Each one limits
 * delivery to the app's own package and puts the title resource id and a JSON string under the
 * keys titleId and data.
 */
package app.publish.link;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 链接器
 *
 */
public class LinkSearchIntents {

    /**
     * link发送过滤器
     */
    public static IntentFilter buildLinkSearchFilter() {
        // The filter holds both categories. An intent matches only when each of its categories is
        // in the filter, so a broadcast from either sender passes.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.publish.search");
        filter.addCategory("link");
        filter.addCategory("topic\u2014user");
        return filter;
    }

    /**
     * 用户搜索原始数据
     */
    public static void sendTopicSearch(Context context, int titleId, String json) {
        Intent intent = new Intent();
        intent.setAction("com.publish.search");
        intent.addCategory("topic\u2014user");
        intent.setPackage(context.getPackageName());
        intent.putExtra("titleId", titleId);
        intent.putExtra("data", json);
        context.sendBroadcast(intent);
    }

    public static void sendLinkSearch(Context context, int titleId, String json) {
        Intent intent = new Intent();
        intent.setAction("com.publish.search");
        intent.addCategory("link");
        intent.setPackage(context.getPackageName());
        intent.putExtra("titleId", titleId);
        intent.putExtra("data", json);
        context.sendBroadcast(intent);
    }
}
