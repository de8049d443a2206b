/*
 * Keeps a random UUID in the channel preferences file as a per-install id, created on the first
 * getId call.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 安装标识：第一次启动时生成并保存，之后一直不变(卸载重装才会变)
 */
public class ChannelUtils {
    public final SharedPreferences preferences;

    public ChannelUtils(Context context) {
        preferences = context.getSharedPreferences("channel", Context.MODE_PRIVATE);
    }

    public String getId() {
        String id = preferences.getString("id", "");
        // A missing value and an empty stored value both count as absent.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        return id;
    }
}
