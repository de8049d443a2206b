/*
 * Turns a push payload, given as JSON text, into navigation. The text is parsed into a PushEntity,
 * and only push type "1" opens its push URL through ActivityNavigator.startBannerDetailActivity
 * with an empty title. Empty input and other push types do nothing.
 */
package app.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvabex.cloud.mobile.entity.PushEntity;

import app.ui.ActivityNavigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushDispatcher {
    public static void dispatch(Context context, String bundle) {
        if (TextUtils.isEmpty(bundle))
            return;
        PushEntity pushEntity = new Gson().fromJson(bundle, PushEntity.class);
        if (pushEntity != null) {
            String push_type = pushEntity.getPush_type();
            if ("1".equals(push_type)) {
                String push_url = pushEntity.getPush_url();
                String push_accurate = pushEntity.getPush_accurate();
                // "1" opens the URL unchanged, "0" appends push_param as a query string, and any
                // other value opens nothing.
                if ("1".equals(push_accurate)) {
                    ActivityNavigator.startBannerDetailActivity(context, push_url, "");
                } else if ("0".equals(push_accurate)){
                    String push_param = pushEntity.getPush_param();
                    // Numbers and booleans are read as their text; a missing push_param adds no pairs.
                    Map<String, String> params = new Gson().fromJson(TextUtils.isEmpty(push_param) ? "{}" : push_param,
                            new TypeToken<HashMap<String, String>>() {}.getType());
                    List<String> paramList = new ArrayList<>();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        paramList.add(entry.getKey() + "=" + entry.getValue());
                    }
                    // Pairs follow HashMap iteration order, not the JSON order. For example,
                    // {"a":"1","b":"x"} gives url?a=1&b=x or url?b=x&a=1.
                    String result =push_url + "?" + TextUtils.join("&", paramList);
                    ActivityNavigator.startBannerDetailActivity(context, result, "");
                }
            }
        }
    }
}
