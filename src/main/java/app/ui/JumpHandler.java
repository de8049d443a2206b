/*
 * Opens the screen a banner item points to, chosen by its jumpType. 0 opens jumpUrl as is; 1 to 5
 * build a detail page URL from jumpUrl (and, for 3 to 5, the advertise name) and open it in the
 * details screen; 6 launches a mini program at a fixed path. Any other jumpType does nothing.
 */
package app.ui;

import android.app.Activity;
import android.text.TextUtils;

import com.pelvabex.cloud.mobile.entity.BannerItem;

import app.web.WebUrls;
import app.mini.AppInfo;

public class JumpHandler {
    public static void handleJump(Activity activity, BannerItem item) {
        switch (item.jumpType) {
            case 0://内链
                ActivityNavigator.startBannerDetailActivity(activity, item.jumpUrl, item.advertiseName);
                break;
            case 1://内容详情页
                String url = WebUrls.contentDetailUrl(item.jumpUrl);
                // A result of "-1" sends the user to the login screen instead of a detail page.
                if (TextUtils.equals("-1", url)) {
                    ActivityNavigator.startLoginActivityWithComponent(activity);
                } else {
                    ActivityNavigator.startDetailsActivity(activity, url);
                }
                break;
            case 2://圈子卡片详情
                ActivityNavigator.startDetailsActivity(activity, WebUrls.circleDetailUrl(item.jumpUrl));
                break;
            case 3://店铺
                ActivityNavigator.startDetailsActivity(activity, WebUrls.shopDetailUrl(item.jumpUrl, item.advertiseName));
                break;
            case 4://商品
                ActivityNavigator.startDetailsActivity(activity, WebUrls.goodsDetailUrl(item.jumpUrl, item.advertiseName));
                break;
            case 5://拼团
                ActivityNavigator.startDetailsActivity(activity, WebUrls.groupDetailUrl(item.jumpUrl, item.advertiseName));
                break;
            case 6://盲盒
                int env = 0;
                if (TextUtils.equals("pro", "pro") || TextUtils.equals("uat", "pro")) {
                    env = 0;
                } else {
                    env = 2;
                }
                // The mini program id comes from AppInfo, and env is passed along.
                AppInfo.launchMiniProgram(activity, AppInfo.getMiniAppId(), "/pages/activity/randomBox/index", env);
                break;
        }
    }
}
