/*
 * Formats display text. Counts of 10000 or more are shortened with the 万 suffix, and rich text
 * stored as a JSON ops list is flattened into a span builder with attributed runs coloured.
 */
package app.ui;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelvabex.cloud.mobile.entity.OpsEntity;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class TextFormatter {
    public static String formatCount(int count) {
        // For example, 9999 gives "9999", 12345 gives 1.2345 cut down to "1.2万", and 10000 gives
        // "1万" because "#.#" drops a zero decimal.
        if (count < 10000) {
            return String.valueOf(count);
        } else {
            DecimalFormat df = new DecimalFormat("#.#");
            df.setRoundingMode(RoundingMode.DOWN);
            double d = count / 10000.0;
            String result = df.format(d);
            return result + "万";
        }
    }

    public static SpannableStringBuilder parseRichText(String desc) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(desc)) {
            // Malformed JSON ends parsing quietly, and the builder keeps whatever was appended so
            // far, possibly nothing.
            try {
                OpsEntity opsEntity = new Gson().fromJson(desc, OpsEntity.class);
                List<OpsEntity.OpsBean> ops = opsEntity.getOps();
                if (ops != null && ops.size() > 0) {
                    for (OpsEntity.OpsBean opsBean : ops) {
                        if (opsBean.getAttributes() == null) {
                            text.append(opsBean.getInsert());
                        } else {
                            // Any non-null attributes get the same colour, and the insert text is
                            // parsed as HTML, so markup inside it is interpreted.
                            text.append(Html.fromHtml("<font color='#f3664d'>" + opsBean.getInsert() + "</font>"));
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return text;
    }
}
