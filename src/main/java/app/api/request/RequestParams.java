/*
 * Holds the query-parameter names that ApiClient gives its HeaderInterceptor as number keys. The
 * list is filled once when the class loads, and every name in it also appears in an ApiService
 * query key.
 */
package app.api.request;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    public static List<String> numberParams = new ArrayList<>();

    static {
        numberParams.add("pageNum");
        numberParams.add("pageSize");
        numberParams.add("longitude");
        numberParams.add("latitude");
        numberParams.add("wechatMiniType");
        numberParams.add("osType");
        numberParams.add("type");
        numberParams.add("bizType");
        numberParams.add("platformType");
        numberParams.add("modId");
        numberParams.add("followerUserIds");
    }
}
