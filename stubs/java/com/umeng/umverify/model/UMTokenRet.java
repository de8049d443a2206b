// Stand-in for U-Verify's UMTokenRet: a token result parsed from its JSON text ({"code","msg","token"}).
package com.umeng.umverify.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UMTokenRet {
    private String code, msg, token;

    public static UMTokenRet fromJson(String json) {
        UMTokenRet ret = new UMTokenRet();
        try {
            JSONObject object = new JSONObject(json);
            ret.code = object.optString("code");
            ret.msg = object.optString("msg");
            ret.token = object.optString("token");
        } catch (JSONException | NullPointerException e) {
            ret.code = "";
            ret.msg = String.valueOf(json);
        }
        return ret;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
