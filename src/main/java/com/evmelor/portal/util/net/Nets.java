/*
 * Sends one request and returns the raw response text. Without a file, Gson serializes the args
 * map into the body of the FormatArgs envelope. With a file, the same head fields and every arg
 * become HTTP headers, and the file is attached. Offline or failed calls return canned envelopes
 * shaped like server replies, so they parse like any other reply; under this package's
 * ResultInfo.getCode, 400 maps to REQ_NOTWORK and 404 to the default REQ_ERROR.
 */
package com.evmelor.portal.util.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralvoro.net.NetUtils;
import com.ralvoro.net.XHttpConnect;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 网络请求
 */
public class Nets {

    private static final String REQUEST_ERROR_NETWORK = "{\"respHead\":{\"respCode\":\"400\",\"respMsg\":\"网络未连接,请检测网络!\"},\"body\":{}}";

    private static final String REQUEST_ERROR = "{\"respHead\":{\"respCode\":\"404\",\"respMsg\":\"系统繁忙,请稍候再试\"},\"body\":{}}";

    public static final String REQUEST_JSON_ERROR = "{\"respHead\":{\"respCode\":\"404\",\"respMsg\":\"后台数据异常\"},\"body\":{}}";

    private HashMap<String, Object> args = new HashMap<>();

    public static Gson gson = new Gson();

    /**
     * Example: actionId F1, time 123 and args with k=v give functionId F1, transTime 123 and body
     * {"k":"v"}; a null actionId is printed as the text null.
     */
    private static final String FormatArgs = "{\"reqHead\":{\"terminalType\":\"2\",\"version\":\"V1.0.0\",\"terminalId\":\"\",\"functionId\":\"%s\",\"transTime\":\"%d\"},\"body\":%s}";

    private String actionId, url;

    private File file;

    public Nets(String url) {
        this.url = url;
    }

    public static Nets create(String url) {
        return new Nets(url);
    }

    public Nets put(String key, Object value) {
        args.put(key, value);
        return this;
    }

    public Nets putAll(HashMap<String, Object> args) {
        this.args.putAll(args);
        return this;
    }

    public Nets setActionId(String actionId) {
        this.actionId = actionId;
        return this;
    }

    public Nets setFile(File file) {
        this.file = file;
        return this;
    }

    /**
     * 结果请求
     */
    public String getResult() {
        if (NetUtils.isNetworkConnected()) {
            XHttpConnect xHttpConnect = new XHttpConnect();
            xHttpConnect.setUrl(url);
            String object;
            if (file == null) {
                object = buildReqParams();
                xHttpConnect.setJsonParams(object);
            } else {
                xHttpConnect.addHeader("terminalType", "2");
                xHttpConnect.addHeader("version", "V1.0.0");
                xHttpConnect.addHeader("functionId", actionId);
                xHttpConnect.addHeader("transTime", String.valueOf(System.currentTimeMillis()));
                for (Map.Entry<String, Object> entry : args.entrySet()) {
                    Object value = entry.getValue();
                    // Header values must be text; a null arg becomes an empty header rather than
                    // being skipped.
                    String s = value == null ? "" : value.toString();
                    xHttpConnect.addHeader(entry.getKey(), s);
                }
                xHttpConnect.addFile("file", file);
            }

            try {
                object = xHttpConnect.execute().toString();
                // An empty reply is handled like an exception and falls through to REQUEST_ERROR.
                if (!TextUtils.isEmpty(object)) {
                    return object;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return REQUEST_ERROR;
        } else {
            return REQUEST_ERROR_NETWORK;
        }
    }

    private String buildReqParams() {
        // Locale.US keeps %d in ASCII digits on any device locale; the time is the moment of
        // sending, in milliseconds.
        return String.format(Locale.US, FormatArgs, actionId, System.currentTimeMillis(), new GsonBuilder().create().toJson(args));
    }

}
