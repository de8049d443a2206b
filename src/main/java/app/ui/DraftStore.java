/*
 * Stores the publish draft as one JSON string, plus a notification-reminder switch, in the
 * draft_box preferences file. Every write uses commit, so the value is on disk when the method
 * returns.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 发布草稿箱：未发布的内容(DraftBoxContent 的 json)存在 "key_draft_box_content" 下，
 * 另存"提醒开启通知"的开关(默认提醒)
 */
public class DraftStore {
    public static final String KEY_DRAFT = "key_draft_box_content";
    public static final String KEY_REMIND_NOTIFICATION = "key_remind_notification";

    public final SharedPreferences preferences;

    public DraftStore(Context context) {
        preferences = context.getSharedPreferences("draft_box", Context.MODE_PRIVATE);
    }

    public void save(String json) {
        preferences.edit().putString(KEY_DRAFT, json).commit();
    }

    public String getDraftContent() {
        // An empty string means no draft is saved.
        return preferences.getString(KEY_DRAFT, "");
    }

    /**
     * Any key can be removed, so passing KEY_REMIND_NOTIFICATION restores the default of true.
     */
    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }

    public boolean shouldRemindNotification() {
        return preferences.getBoolean(KEY_REMIND_NOTIFICATION, true);
    }

    public void setRemindNotification(boolean remind) {
        preferences.edit().putBoolean(KEY_REMIND_NOTIFICATION, remind).commit();
    }
}
