package app.api.request;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    /**
     * These query names are handed to the HeaderInterceptor in ApiClient; keep them in step with
     * ApiService parameter names.
     */
    public static List<String> paramNames = new ArrayList<>();

    static {
        paramNames.add("pageNum");
        paramNames.add("pageSize");
        paramNames.add("longitude");
        paramNames.add("latitude");
        paramNames.add("wechatMiniType");
        paramNames.add("osType");
        paramNames.add("type");
        paramNames.add("bizType");
        paramNames.add("platformType");
        paramNames.add("modId");
        paramNames.add("followerUserIds");
    }
}
