package com.evmelor.ecg.sdk.net;

import com.evmelor.ecg.sdk.util.EcgSdk;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Requests to the ECG cloud: the app's HTTP client with the cloud's function id (sent as the
 * "functionId" header) and a record's fields as parameters. Each request runs under EcgSdk's
 * userId, sent as the "userId" header.
 */
public class XHttpConnect extends com.ralvoro.net.XHttpConnect {
    private String url;
    private String functionId;

    public XHttpConnect() {
        addHeader("userId", EcgSdk.getInstance().userId);
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
        super.setUrl(url);
    }

    public String getFunctionId() {
        return functionId;
    }

    public void setFunctionId(String functionId) {
        this.functionId = functionId;
        addHeader("functionId", functionId);
    }

    /** Adds each field of bean that has a value as a parameter of the same name. */
    public void init(Object bean) {
        for (Field f : bean.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            try {
                Object v = f.get(bean);
                if (v != null) addParams(f.getName(), String.valueOf(v));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
