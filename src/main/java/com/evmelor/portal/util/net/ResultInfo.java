/*
 * Wraps a server reply's respHead and body and reduces respHead.respCode to the integer states
 * that presenters test. The accessors return empty text when the head is missing, and getCode then
 * maps that to REQ_ERROR.
 */
package com.evmelor.portal.util.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Response envelope with respHead and body. create parses into com.ralvoro.net.ResultInfo, a
 * different class with the same simple name.
 */
public class ResultInfo {

    private JsonElement body;
    public static Gson gson = new Gson();
    private JsonObject respHead;

    /**
     * REQ_NOTWORK has the same value, 400, as the respCode it comes from.
     */
    public static final int REQ_OK = 0;
    public static final int REQ_INVALID_CARD = 2;   //账户错误
    public static final int REQ_ERROR = 1;          //请求异常
    public static final int REQ_NOTWORK = 400;      //网络异常
    public static final int REQ_NO_DATA = 3;        //返回数据有问题
    public static final int REQ_NO_INFO = 22;       //无该用户信息
    public static final int REQ_NO_DEV = 7777;       //注册错误，无该设备

    public static com.ralvoro.net.ResultInfo create(String result) {
        com.ralvoro.net.ResultInfo resultInfo = null;
        try {
            resultInfo = gson.fromJson(result, com.ralvoro.net.ResultInfo.class);
        } catch (Throwable e) {

        }
        // Gson returns null for null or empty input, and parse errors are swallowed above, so both
        // cases get the fixed 404 envelope; callers never receive null.
        if (resultInfo == null) {
            resultInfo = gson.fromJson("{\"respHead\":{\"respCode\":\"404\",\"respMsg\":\"后台数据异常\"},\"body\":{}}", com.ralvoro.net.ResultInfo.class);
        }
        return resultInfo;
    }

    /**
     * 将返回码 respCode 转换为状态码，未知返回码视为请求异常
     */
    public int getCode() {
        // Unknown or empty codes stay REQ_ERROR. Examples: 0000 gives 0, 400 gives 400, 0608 gives
        // 2, 5555 gives 5555, 500003 gives 53, and 404 gives 1.
        int state = REQ_ERROR;
        String respCode = getRespCode();
        if ("0000".equals(respCode)) {
            state = REQ_OK;//返回码=0 正常
        } else if ("400".equals(respCode)) {
            state = REQ_NOTWORK;//网络异常
        } else if ("0608".equals(respCode)) {
            state = REQ_INVALID_CARD;//账户错误
        } else if ("0022".equals(respCode)) {
            state = REQ_NO_INFO;//无该用户信息
        } else if ("7777".equals(respCode)) {
            state = REQ_NO_DEV;//设备没有注册
        } else if ("5555".equals(respCode)) {
            state = 5555;
        } else if ("000001".equals(respCode)) {
            state = REQ_ERROR;//请求异常
        } else if ("500003".equals(respCode)) {
            state = 53;
        }
        return state;
    }

    public String getRespCode() {
        if (respHead == null || respHead.isJsonNull())
            return "";
        JsonElement respCode = respHead.get("respCode");
        if (respCode != null) {
            // getAsString also renders a numeric respCode, so 400 written as a JSON number still
            // matches the string 400.
            return respCode.getAsString();
        }
        return "";
    }

    public String getRespMsg() {
        if (respHead == null || respHead.isJsonNull())
            return "";
        JsonElement respMsg = respHead.get("respMsg");
        if (respMsg != null) {
            return respMsg.getAsString();
        }
        return "";
    }

    public JsonElement getBody() {
        return body;
    }

    public void setBody(JsonElement body) {
        this.body = body;
    }

}
