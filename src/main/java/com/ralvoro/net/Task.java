/*
 * Runs one API request on a shared cached thread pool and posts the outcome to a Handler as a
 * message tagged with the task's what id. Callers chain setters to build the actionId, args, url,
 * optional file and target class, then call start, which hands the task to EXECUTOR so run
 * executes off the caller's thread. When caching is on, run first replays a stored reply for the
 * same url, actionId and args, then makes the network call through Nets. Both replies pass through
 * doit, which parses them with ResultInfo, converts the body and writes a fresh successful network
 * reply back to the cache.
 */
package com.ralvoro.net;

import android.os.Handler;

import ble.BleLogUtil;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.user.Configs;
import com.ralvoro.IOUtils;
import com.ralvoro.LogUtils;
import com.ralvoro.UiHandler;
import com.ralvoro.XApp;
import com.evmelor.portal.util.net.Nets;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Task implements Runnable {

    /**
     * Values carried in arg2 of the posted message: ISCACHE for a replayed reply, NOCACHE for a
     * network reply, and ERROR for a failed network reply that follows an already posted cached
     * reply.
     */
    public static final int ERROR = -1; //错误
    public static final int ISCACHE = 1; //缓存
    public static final int NOCACHE = 0; //非缓存
    /**
     * Shared by every task; a cached pool starts a new thread when none is idle, so start does not
     * wait for other running tasks.
     */
    public static final Executor EXECUTOR = Executors.newCachedThreadPool();
    public static final String TAG = "Task";
    public static Gson gson = new Gson();

    public static Task create() {
        return new Task();
    }

    private String actionId;

    private HashMap<String, Object> args = new HashMap<String, Object>();

    private Class<?> clazz;

    /**
     * Set by setArrayClass; makes doit build an ArrayList of clazz instead of a single object.
     */
    private boolean isArrayPojo = false;

    //做结果集处理
    private void doit(String result, boolean isCache) {
        LogUtils.v(TAG, "isCache = ", isCache, " result = ", result);
        // create never returns null, so a null or non-JSON reply becomes an error code here rather
        // than an exception.
        ResultInfo info = ResultInfo.create(result);
        int code = info.getCode();
        Object obj;
        if (code == ResultInfo.REQ_OK) {
            if (isArrayPojo) {
                if (clazz != null) {
                    obj = getInfoForList(info.getBody(), clazz);
                } else {
                    obj = info.getBody();
                }
            } else {
                if (clazz != null) {
                    obj = getInfo(info.getBody(), clazz);
                } else {
                    obj = info.getBody();
                }
            }
            //缓存
            if (userCache && !isCache) {
                set(result, url, actionId, args.toString());
            }
        } else {
            // On failure the message object is the respMsg text, or "" when absent, not a parsed
            // body.
            obj = info.getRespMsg();
        }
        if (cacheDelivered && code != ResultInfo.REQ_OK) { //再次修改为失败时
            UiHandler.create(what).arg1(code).obj(obj).arg2(ERROR)
                    .send(handler);
        } else {
            //最终结果
            UiHandler.create(what).arg1(code)
                    .obj(obj).arg2(isCache ? ISCACHE : NOCACHE)
                    .send(handler);
        }
        // cacheDelivered is set after any cached delivery, whatever its code.
        if (isCache) cacheDelivered = true; //判断是否之前改为成功后了
    }

    private File mFile; //请求附带的文件

    Handler handler;

    public Handler getHandler() {
        return handler;
    }

    public Task setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    //获取文件
    private String get(String... keys) {

        // Each key is reduced to the text of its hashCode, so url, actionId and the args string
        // select the cache entry; set uses the same reduction, so both must receive the keys in
        // the same order.
        String[] files = new String[keys.length];
        for (int i = keys.length - 1; i >= 0; i--) {
            files[i] = String.valueOf(keys[i].hashCode());
        }
        File file = IOUtils.getFile(files);
        if (file.exists()) {
            try {
                // Reads the whole file, sized by its length; a read failure falls through to null,
                // which run treats as no cached reply.
                return IOUtils.toString(new BufferedInputStream(
                        new FileInputStream(file)), (int) file.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public <T> T getInfo(JsonElement jsonElement, Class<T> clazz) {
        // Only a JSON object body is converted; a null, array or primitive body, or one Gson
        // cannot map to clazz, yields null.
        if (jsonElement == null || jsonElement.isJsonNull()) {
            return null;
        }
        try {
            if (jsonElement.isJsonObject()) {
                return gson.fromJson(jsonElement, clazz);
            }
        } catch (Throwable e) {
        }
        return null;
    }

    private <T> ArrayList<T> getInfoForList(JsonElement jsonElement,
                                            Class<T> clazz) {
        ArrayList<T> list = new ArrayList<T>();
        if (jsonElement != null) {
            //body为对象时取其中的list
            if (jsonElement.isJsonObject()) {
                // For an object body the array comes from its "list" member, e.g. {"list":[{},{}]}
                // gives two items; a body that is itself an array is used directly, and anything
                // else gives an empty list.
                jsonElement = ((JsonObject) jsonElement).get("list");
            }
            if (jsonElement == null || jsonElement.isJsonNull()
                    || !jsonElement.isJsonArray()) {
                return list;
            }
            JsonArray array = jsonElement.getAsJsonArray();
            for (JsonElement json : array) {
                try {
                    // An element Gson cannot map is dropped and the rest are kept, so the list may
                    // be shorter than the array.
                    list.add(gson.fromJson(json, clazz));
                } catch (Throwable e) { //下一个处理
                }
            }
        }
        return list;
    }

    // 添加参数列表
    public Task put(String key, Object param) {
        // A null key or value is silently ignored; only Integer is turned into text, and other
        // types such as Long are stored as given.
        if (key != null && param != null) {
            if (param instanceof Integer) { //Integer转为字符串
                args.put(key, param.toString());
            } else {
                args.put(key, param);
            }
        }
        return this;
    }

    public Task putAll(HashMap<String, Object> args) {
        this.args.putAll(args);
        return this;
    }

    @Override
    public void run() {
        //缓存获取
        if (userCache) {
            // The cache key is built from args as they stand now, so every put must happen before
            // start.
            String result = get(url, actionId, args.toString());
            if (result != null) {
                doit(result, true);
            }
        }
        // The network call runs after any cached delivery, so with caching the handler can receive
        // two messages with the same what.
        String result = Nets.create(url).putAll(args).setActionId(actionId)
                .setFile(mFile).getResult();
        BleLogUtil.d("url = " + url + " actionId = " + actionId + " args = " + args + " result =" + result);
        doit(result, false);
    }

    // 设置文件缓存
    private void set(String result, String... keys) {
        String files[] = new String[keys.length];
        for (int i = keys.length - 1; i >= 0; i--) {
            files[i] = String.valueOf(keys[i].hashCode());
        }
        File tempFile = IOUtils.getTempFile(files);
        try {
            FileOutputStream out = new FileOutputStream(tempFile);
            IOUtils.copy(new ByteArrayInputStream(result.getBytes()), out);
            IOUtils.doitTempFile(files);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public Task setActionId(String actionId) {
        this.actionId = actionId;
        return this;
    }

    /**
     * 如果body含有list则设置为数组类型
     */
    public Task setArrayClass() {
        this.isArrayPojo = true;
        return this;
    }

    /**
     * 设置为用户缓存
     */
    public Task setCache() {
        this.userCache = true;
        return this;
    }

    public Task setClazz(Class<?> clazz) {
        this.clazz = clazz;
        return this;
    }

    // 从字符串数组资源设置actionId和请求参数
    public Task setRes(int resId, Object... objects) {
        String[] resString = XApp.getContext().getResources().getStringArray(resId);
        // Entry 0 of the array is the actionId and entry i names the parameter for objects[i-1];
        // the loop counts down from the shorter length to 1. Example: array {"act","name","age"}
        // with objects ("a", 5) gives min(3, 3)=3, so i=2 puts age="5" and i=1 puts name="a".
        // Extra objects or names are ignored and null objects are skipped.
        for (int i = Math.min(resString.length, objects.length + 1); --i > 0; ) {
            if (objects[i - 1] != null) {
                if (objects[i - 1] instanceof Integer) { //Integer转为字符串
                    args.put(resString[i], objects[i - 1].toString());
                } else {
                    args.put(resString[i], objects[i - 1]);
                }
            }
        }
        actionId = resString[0];
        return this;
    }

    private String url = Configs.getServiceUrl();

    public Task setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * 此次任务回调
     */
    private int what;

    public Task setWhat(int what) {
        this.what = what;
        return this;
    }

    /**
     * 开始任务，如果what没有设置将默认创建
     */
    public int start() {
        // Zero means unset, so a generated id is used and returned; the caller matches it against
        // the what of messages posted to the handler.
        if (what == 0) {
            this.what = UiHandler.generateViewId();
        }
        EXECUTOR.execute(this);
        return what;
    }

    // 是否使用缓存
    private boolean userCache = false;

    //避免多次回调
    private boolean cacheDelivered = false;

    /**
     * 将javaBean转存到Task
     */
    public Task setArgs(Object javaBean) {
        Class<?> clazz = javaBean.getClass();
        // Reads only fields declared on the bean's own class, not inherited ones, and includes
        // static fields; put skips fields whose value is null.
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                put(field.getName(), field.get(javaBean));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public Task setFile(File file) {
        this.mFile = file;
        return this;
    }
}
