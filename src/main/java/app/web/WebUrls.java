/*
 * Builds the addresses of the H5 pages shown in the app's WebView. Every page address goes through
 * page(), which checks login, joins the path to pageRoot(), always adds OSType=APP and, when a
 * user is logged in, adds the two token parameters. The named helpers only fix the path, its id or
 * title query, and whether login is needed. contentUrl and customUrl turn paths that come from
 * data into such addresses. tokenInjectionScript builds the script that hands the current tokens
 * to a page that is already loaded.
 */
package app.web;

import android.net.Uri;
import android.text.TextUtils;

import com.pelvabex.cloud.mobile.entity.ContentEntity;
import com.pelvabex.cloud.mobile.entity.LoginUser;

import app.ui.ServerIpConfig;
import app.user.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * H5 页面地址。页面与接口同一个主机(设置了服务器地址时用它)，路径与小程序一致。
 * 已登录时地址带上 refreshToken 和 Authorization(X5WebView 换 token 时改写这两个参数)；
 * 需要登录的页面在未登录时返回 "-1"，调用方据此打开登录页。
 */
public class WebUrls {
    public static final String API_URL = "https://c.service.example/api/";

    /**
     * 页面根地址：接口地址去掉末尾的 "api/" 再加 "h5/#/"
     */
    public static String pageRoot() {
        // The base comes from ServerIpConfig, so a saved server address changes every page
        // address. A base ending in "api/" loses those four characters, so ".../api/" becomes
        // ".../h5/#/"; any other base gets "h5/#/" appended directly.
        String api = ServerIpConfig.baseUrl(API_URL);
        if (api.endsWith("api/")) {
            api = api.substring(0, api.length() - 4);
        }
        return api + "h5/#/";
    }

    /**
     * path 可带查询参数；needLogin 且未登录时返回 "-1"
     */
    public static String page(String path, boolean needLogin) {
        boolean loggedIn = UserSession.getInstance().isLoggedIn();
        if (needLogin && !loggedIn) {
            return "-1";
        }
        // pageRoot() already ends in "/", so a leading slash is dropped to avoid "#//pages/...".
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        StringBuilder url = new StringBuilder(pageRoot() + path);
        // The separator depends on whether the path brought its own query:
        // "pages/order/list/index" gets "?OSType=APP", while "pages/circle/detail/index?id=7" gets
        // "&OSType=APP".
        url.append(url.indexOf("?") < 0 ? "?" : "&").append("OSType=APP");
        // Tokens are added whenever someone is logged in, even for pages requested with needLogin
        // false, and their values are appended without encoding.
        if (loggedIn) {
            LoginUser user = UserSession.getInstance().getLoginUser();
            url.append("&refreshToken=").append(user.refreshToken)
                    .append("&Authorization=").append(user.accessToken);
        }
        return url.toString();
    }

    public static String mineHomeUrl() {
        return page("pages/mine/index", false);
    }

    public static String orderListUrl() {
        return page("pages/order/list/index", true);
    }

    public static String pointsHomeUrl() {
        return page("pages/points/index", true);
    }

    public static String shopListUrl() {
        return page("pages/shop/list/index", true);
    }

    public static String settingsUrl() {
        return page("pages/setting/index", false);
    }

    public static String searchUrl() {
        return page("pages/search/index", false);
    }

    public static String hotListUrl() {
        return page("pages/circle/hot/index", false);
    }

    public static String myCircleListUrl() {
        return page("pages/circle/mine/index", false);
    }

    public static String circleDetailUrl(String circleId) {
        return page("pages/circle/detail/index?id=" + circleId, false);
    }

    public static String contentDetailUrl(String contentId) {
        return page("pages/content/detail/index?id=" + contentId, true);
    }

    /**
     * H5 要打开的 js 页面：path 加上 query 里的参数
     */
    public static String contentUrl(ContentEntity entity) {
        // A null path yields the page root plus the query. Each key is appended as is while its
        // value is encoded, so path "pages/x" with query {a: "b c"} becomes "pages/x?a=b%20c"
        // before page() adds OSType.
        StringBuilder path = new StringBuilder(entity.path == null ? "" : entity.path);
        if (entity.query != null) {
            Iterator<String> keys = entity.query.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                path.append(path.indexOf("?") < 0 ? "?" : "&").append(key).append("=")
                        .append(Uri.encode(entity.query.optString(key)));
            }
        }
        return page(path.toString(), false);
    }

    /**
     * 二维码里的跳转地址：完整地址原样打开(不带 token)，否则按页面路径
     */
    public static String customUrl(String redirect) {
        // An empty or null redirect opens the page root itself.
        if (TextUtils.isEmpty(redirect)) {
            return page("", false);
        }
        // Any value starting with "http", https included, is returned untouched, so it gets
        // neither OSType nor tokens.
        return redirect.startsWith("http") ? redirect : page(redirect, false);
    }

    public static String personHomeUrl(String userId) {
        return page("pages/person/home/index?userId=" + userId, false);
    }

    public static String messageListUrl(int type) {
        return page("pages/message/list/index?type=" + type, true);
    }

    public static String goodsDetailUrl(String goodsId, String title) {
        // Only the title is encoded; the id is inserted as given.
        return page("pages/goods/detail/index?id=" + goodsId + "&title=" + Uri.encode(title), false);
    }

    public static String shopDetailUrl(String shopId, String title) {
        return page("pages/shop/detail/index?id=" + shopId + "&title=" + Uri.encode(title), false);
    }

    public static String groupDetailUrl(String groupId, String title) {
        return page("pages/group/detail/index?id=" + groupId + "&title=" + Uri.encode(title), false);
    }

    public static String privacyPolicyUrl() {
        return page("pages/agreement/privacy/index", false);
    }

    public static String userAgreementUrl() {
        return page("pages/agreement/user/index", false);
    }

    public static String publishInfoUrl() {
        return page("pages/publish/info/index", false);
    }

    /**
     * 把当前 token 交给页面：window.getStorageFromClient({adility, content:{accessToken, refreshToken}})，
     * 未登录时两个值为空串
     */
    public static String tokenInjectionScript() throws JSONException {
        LoginUser user = UserSession.getInstance().getLoginUser();
        JSONObject content = new JSONObject();
        // With no login user both values become empty strings, so the page always receives both
        // keys.
        content.put("accessToken", user == null ? "" : user.accessToken);
        content.put("refreshToken", user == null ? "" : user.refreshToken);
        JSONObject json = new JSONObject();
        json.put("adility", "callObtainStorageAbility");
        json.put("content", content);
        // The object is written by JSONObject.toString, so quotes inside the tokens are escaped
        // before the object is placed in the script.
        return String.format("javascript:window.getStorageFromClient(%s)", json.toString());
    }
}
