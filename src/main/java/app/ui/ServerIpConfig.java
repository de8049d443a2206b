/*
 * Persists an optional server override in the server_ip preferences and mirrors it in the static
 * savedIp, which baseUrl reads. The constructor loads the stored value, so baseUrl returns the
 * given url unchanged until one instance has been made.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 服务器地址设置(抽屉里的"修改服务器ip")：保存后重启生效。保存了地址时接口都发往它，否则用代码里的地址。
 * 地址可以是 host:port，也可以是带协议的完整地址。
 */
public class ServerIpConfig {
    //最近读到或保存的地址，供没有 Context 的 ApiClient 使用
    public static String savedIp = "";

    public final SharedPreferences preferences;

    public ServerIpConfig(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("server_ip", Context.MODE_PRIVATE);
        savedIp = getIp();
    }

    public String getIp() {
        return preferences.getString("ip", "");
    }

    public void saveIp(String ip) {
        preferences.edit().putString("ip", ip).commit();
        savedIp = ip;
    }

    /**
     * 有保存的地址时返回它对应的接口地址(host:port 变成 http://host:port/api/)，否则返回 url。
     */
    public static String baseUrl(String url) {
        String ip = savedIp;
        if (TextUtils.isEmpty(ip)) {
            return url;
        }
        if (!ip.contains("://")) {
            ip = "http://" + ip + "/api/";
        }
        return ip.endsWith("/") ? ip : ip + "/";
    }
}
