/*
 * OkHttp interceptor that rewrites every outgoing request. The URL's query parameters become a
 * JSON body and the query is removed from the URL. The uuid header is always set, and the access
 * token is set when one is present. toJson decides for each value whether it is written as a
 * number or a string, using the list given to setNumberKeys.
 */
package net.interceptor;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.pelvabex.cloud.mobile.entity.LoginUser;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.user.UserSession;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 给每个请求加上 token 和公共请求头，并把 @Query 参数转成 JSON 请求体：
 * 名字以 [] 结尾的是数组，以 {} 结尾的值本身是 JSON 对象，numberKeys 里的参数按数字写入，其余按字符串写入。
 */
public class HeaderInterceptor implements Interceptor {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private List<String> numberKeys = new ArrayList<>();

    public void setNumberKeys(List<String> numberKeys) {
        this.numberKeys = numberKeys;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        JsonObject body = new JsonObject();
        // With numberKeys [ids, page], "?ids[]=1&ids[]=2&page=3&f{}={"a":1}" becomes
        // {"ids":[1,2],"page":3,"f":{"a":1}}. Array elements are checked against the name without
        // "[]".
        for (String name : url.queryParameterNames()) {
            List<String> values = url.queryParameterValues(name);
            if (name.endsWith("[]")) {
                String key = name.substring(0, name.length() - 2);
                JsonArray array = new JsonArray();
                for (String value : values) {
                    array.add(toJson(key, value));
                }
                body.add(key, array);
            } else if (name.endsWith("{}")) {
                body.add(name.substring(0, name.length() - 2), JsonParser.parseString(values.get(0)));
            } else {
                // Only the first value of a repeated plain parameter is kept.
                body.add(name, toJson(name, values.get(0)));
            }
        }

        // The JSON body replaces any original body while the method stays the same. header()
        // replaces an existing uuid or Authorization value rather than adding a second one.
        Request.Builder builder = request.newBuilder()
                .url(url.newBuilder().query(null).build())
                .method(request.method(), RequestBody.create(JSON, body.toString()))
                .header("uuid", UserSession.getInstance().getUuid());
        LoginUser loginUser = UserSession.getInstance().getLoginUser();
        if (loginUser != null && !TextUtils.isEmpty(loginUser.accessToken)) {
            builder.header("Authorization", loginUser.accessToken);
        }
        return chain.proceed(builder.build());
    }

    private JsonElement toJson(String key, String value) {
        if (numberKeys.contains(key)) {
            try {
                // BigDecimal keeps the digits as written, so "12.50" is sent as 12.50 with no
                // floating-point rounding.
                return new JsonPrimitive(new BigDecimal(value));
            } catch (NumberFormatException e) {
                //非数字(如 type=jingdong)按字符串写入
            }
        }
        return new JsonPrimitive(value);
    }
}
