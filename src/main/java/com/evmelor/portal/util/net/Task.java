/*
 * Runs one server request on a shared cached thread pool and posts the outcome as a handler
 * message. Callers chain setters for url, actionId, args, result class and flags, then call start,
 * which assigns a message id and queues run. run can first replay a cached reply keyed by url,
 * actionId and the args text, then fetches through Nets. doit parses each reply, converts the body
 * to the configured class or list, stores live successes in the cache, and sends what, code,
 * payload and a cache marker.
 */
package com.evmelor.portal.util.net;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.user.Configs;
import com.ralvoro.IOUtils;
import com.ralvoro.LogUtils;
import com.ralvoro.UiHandler;
import com.ralvoro.XApp;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 执行网络请求
 */
public class Task implements Runnable {

    private static final String TAG = "Task";

    private HashMap<String, Object> args = new HashMap<>();

    private boolean isArrayPojo = false;

    private String url = Configs.getServiceUrl();

    private Class<?> clazz;

    private boolean userCache = false;
    public static final Executor EXECUTOR = Executors.newCachedThreadPool();
    public static Gson gson = new Gson();
    Handler handler;
    /**
     * Message what for every reply; 0 means unassigned until start generates one.
     */
    private int what;
    /**
     * Set after a cached reply is sent and never reset, so any later non-OK reply from this
     * instance goes out with arg2 -1.
     */
    private boolean cacheDelivered = false;

    private String actionId;

    private File mFile;



    public static Task create() {
        return new Task();
    }


    public Handler getHandler() {
        return handler;
    }

    public Task setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }


    public Task setClazz(Class<?> clazz) {
        this.clazz = clazz;
        return this;
    }

    /**
     * Cache lookup: each key part becomes its hashCode in decimal, so "x" becomes 120, and the
     * resulting strings locate the file through IOUtils.getFile. Returns the whole file as text,
     * or null when the file is missing or unreadable.
     */
    private String get(String... name) {
        int i = name.length;
        String[] strings = new String[i];
        while (--i >= 0) {
            strings[i] = String.valueOf(name[i].hashCode());
        }
        File file = IOUtils.getFile(strings);
        if (file.exists()) {
            try {
                return IOUtils.toString(new BufferedInputStream(new FileInputStream(file)), (int) file.length());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void main(String[] args) throws FileNotFoundException {
        File file = new File("d:/1.txt");
        Scanner scanner = new Scanner(new FileInputStream(file));
        StringBuilder stringBuilder = new StringBuilder();
        while (scanner.hasNextLine()) {
            stringBuilder.append(scanner.nextLine());
        }
        List list = gson.fromJson(stringBuilder.toString(), List.class);
        if (list != null) {
            System.out.println("ok");
        }

    }

    public Class<?> getClazz() {
        return clazz;
    }

    public static class List {

    }

    /**
     * Null, JSON null, a non-object body such as an array, and any Gson failure all yield null.
     */
    public <T> T getInfo(JsonElement jsonObj, Class<T> clazz) {
        if (jsonObj == null || jsonObj.isJsonNull())
            return null;
        T info = null;
        try {
            if (jsonObj.isJsonObject())
                info = gson.fromJson(jsonObj, clazz);
            else
                info = null;
        } catch (Exception e) {
        }
        return info;
    }

    public static <T> T getInfos(JsonElement jsonObj, Class<T> clazz) {
        if (jsonObj == null || jsonObj.isJsonNull()) {
            return null;
        }
        T info = null;
        try {
            if (jsonObj.isJsonObject()) {
                info = gson.fromJson(jsonObj, clazz);
            }
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * Accepts a bare array, or an object whose list field is an array, and converts each element
     * to clazz; anything else yields an empty list, never null. Example: {"list":[{},{}]} gives
     * two items and {"total":3} gives none.
     */
    private <T> ArrayList<T> getInfoForList(JsonElement jsonObj, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<>();
        if (jsonObj != null) {
            if (jsonObj.isJsonObject()) {
                jsonObj = ((JsonObject) jsonObj).get("list");
            }
            if (jsonObj != null && !jsonObj.isJsonNull() && jsonObj.isJsonArray()) {
                JsonArray jsonArray = jsonObj.getAsJsonArray();
                for (Iterator iterator = jsonArray.iterator(); iterator.hasNext(); ) {
                    JsonElement jsonElement = (JsonElement) iterator.next();
                    list.add(gson.fromJson(jsonElement, clazz));
                }
            }
        }
        return list;
    }

    /**
     * Null keys and null values are dropped. Integers are stored as their decimal text, so
     * put("ps", 100) sends "100" both in the JSON body and as a header.
     */
    public Task put(String key, Object value) {
        if (key != null && value != null) {
            if (value instanceof Integer) {
                args.put(key, value.toString());
            } else {
                args.put(key, value);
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
        LogUtils.v(TAG, "url = ", url, " actionId = ", actionId, " args = ", args.toString() + " userCache =" + userCache);
        // When a cached reply exists it is delivered first with arg2 1; the network call still
        // runs afterwards and delivers its own reply.
        if (userCache) {
            String cached = get(url, actionId, args.toString());
            if (cached != null) {
                doit(cached, true);
            }
        }
        String result = Nets.create(this.url).putAll(args).setActionId(actionId).setFile(mFile).getResult();
        doit(result, false);
    }

    private void doit(String result, boolean isCache) {
        LogUtils.v(TAG, "isCache = ", isCache, " result = ", result);
        // The reply is parsed by the ResultInfo in com.ralvoro.net, while the REQ_ constants come
        // from this package's ResultInfo.
        com.ralvoro.net.ResultInfo resultInfo = com.ralvoro.net.ResultInfo.create(result);
        int code = resultInfo.getCode();
        Object obj;
        if (code == ResultInfo.REQ_OK) {
            // Payload on success: a list from getInfoForList in array mode, a clazz instance from
            // getInfo otherwise, or the raw body JsonElement when no class is set.
            if (isArrayPojo) {
                if (clazz != null) {
                    obj = getInfoForList(resultInfo.getBody(), clazz);
                } else {
                    obj = resultInfo.getBody();
                }
            } else {
                if (clazz != null) {
                    obj = getInfo(resultInfo.getBody(), clazz);
                } else {
                    obj = resultInfo.getBody();
                }
            }
            // Only live successful replies are written, so a failure never replaces a good cached
            // entry.
            if (userCache && !isCache) {
                set(result, url, actionId, args.toString());
            }
        } else {
            // On failure the payload is the server's message text.
            obj = resultInfo.getRespMsg();
        }
        // arg2 is 1 for a cached reply, 0 for a live one, and -1 for a live failure after a cache
        // hit, so the receiver can keep the cached data and just report the error.
        if (cacheDelivered && code != ResultInfo.REQ_OK) {
            UiHandler.create(what).arg1(code).obj(obj).arg2(-1).send(handler);
        } else {
            UiHandler.create(what).arg1(code).obj(obj).arg2(isCache ? 1 : 0).send(handler);
        }
        if (isCache) {
            cacheDelivered = true;
        }
    }

    /**
     * Writes the reply under the same hashed keys as get, through IOUtils.getTempFile and then
     * IOUtils.doitTempFile; errors are printed and ignored.
     */
    private void set(String value, String... name) {
        int i = name.length;
        String[] strings = new String[i];
        while (--i >= 0) {
            strings[i] = String.valueOf(name[i].hashCode());
        }
        File file = IOUtils.getTempFile(strings);
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(file);
            IOUtils.copy(new ByteArrayInputStream(value.getBytes()), fileOutputStream);
            IOUtils.doitTempFile(strings);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public Task setActionId(String actionId) {
        this.actionId = actionId;
        return this;
    }

    public Task setArray() {
        this.isArrayPojo = true;
        return this;
    }

    public Task setCache() {
        this.userCache = true;
        return this;
    }

    /**
     * Entry 0 of the string array resource is the actionId, and entries from 1 on are arg names
     * paired with object in order; the array needs at least one entry. Example: [F1, a, b, c] with
     * (5, null) visits i 2 and 1: b is skipped for its null value, a becomes "5", and c gets
     * nothing.
     */
    public Task setRes(int id, Object... object) {
        String[] strings = XApp.getContext().getResources().getStringArray(id);
        for (int i = Math.min(strings.length, object.length + 1); --i > 0; ) {
            if (object[i - 1] != null) {
                if (object[i - 1] instanceof Integer) {
                    args.put(strings[i], object[i - 1].toString());
                } else {
                    args.put(strings[i], object[i - 1]);
                }
            }
        }
        actionId = strings[0];
        return this;
    }


    public Task setUrl(String url) {
        this.url = url;
        return this;
    }

    public Task setWhat(int what) {
        this.what = what;
        return this;
    }

    /**
     * Returns the id that tags every message from this run; a preset nonzero what is kept.
     */
    public int start() {
        if (what == 0) {
            what = UiHandler.generateViewId();
        }
        EXECUTOR.execute(this);
        return what;
    }

    /**
     * Copies only the fields declared on the object's own class, static ones included, through
     * put, so null fields are skipped and integers become text.
     */
    public Task setArgs(Object object) {
        Class<?> clazz = object.getClass();
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                put(field.getName(), field.get(object));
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

    /**
     * Empties args only; url, actionId, file, class and flags stay set.
     */
    public Task clear() {
        args.clear();
        return this;
    }

}
