/*
 * Limits what can be typed into a numeric field described by a TemplateContentItem. After each
 * change it removes a third decimal digit. If the value goes above the item's maxNumber, it
 * deletes the character before the cursor and passes the item's toast text to the listener. It
 * also strips a leading zero that is not followed by a point. Any parse error is caught and
 * printed, and the text stays as typed.
 */
package app.publish.media;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.pelvabex.cloud.mobile.entity.TemplateContentItem;

/**
 * 数字输入限制监听
 *
 */
public class NumberLimitWatcher implements TextWatcher {

    public TemplateContentItem item;
    public MaxExceededListener listener;

    public NumberLimitWatcher(MaxExceededListener listener, TemplateContentItem item) {
        this.item = item;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            if (item == null) {
                return;
            }
            String edit = s.toString();
            if (TextUtils.isEmpty(edit)) {
                return;
            }
            double value;
            if (edit.contains(".")) {
                // 只保留2位小数
                String[] split = edit.split("\\.");
                if (split.length >= 2) {
                    if (split[1].length() > 2) {
                        // Deletes the character before the cursor; for example, typing 3 at the
                        // end of 1.25 gives 1.253 with the cursor at 5, and 1.25 is left. Editing
                        // s here runs this watcher again on the new text.
                        int index = Selection.getSelectionStart(s);
                        // 超出
                        if (index >= 0 && index - 1 >= 0) {
                            s.delete(index - 1, index);
                            edit = s.toString();
                        }
                    }
                }
                value = Double.parseDouble(edit);
            } else {
                // 整数
                value = Integer.parseInt(edit);
            }
            // 判断值
            if (value > item.maxNumber) {
                int index = Selection.getSelectionStart(s);
                // 超出
                if (index >= 0 && index - 1 >= 0) {
                    s.delete(index - 1, index);
                    edit = s.toString();
                }
                if (listener != null) {
                    listener.onMaxExceeded(item.toast);
                }
            }
            // For example, 05 becomes 5, while 0.5 is kept because its point is at index 1.
            if (edit.length() >= 2) {
                if (edit.indexOf("0") == 0) {
                    if (edit.indexOf(".") != 1) {
                        s.delete(0, 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
