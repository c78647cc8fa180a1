/*
 * Presenter that owns one Task, forwards its builder calls to it, and turns the task's messages
 * into view callbacks. setShow adds begin and end loading calls and failure toasts. setCache
 * expects a cached reply followed by a live one. setArray keeps a single list that each successful
 * reply refills. start replaces the constructor's id with the one Task.start returns.
 */
package com.evmelor.portal.util.net;

import android.os.Message;

import com.ralvoro.XApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class XBaseP<T> extends BaseP<BaseV> {

    private boolean isShow = false;

    private boolean isCache = false;

    private boolean isArray = false;

    /**
     * Created together with isArray, so array mode always has a list; the view receives this same
     * instance every time.
     */
    ArrayList<T> list;

    private Task task = Task.create();

    public XBaseP(BaseV v) {
        super(v);
    }

    @Override
    public void start(Object... params) {
        id = task.start();
        if (isShow) {
            mBaseV.begin(id);
        }
    }

    @Override
    public void handle(Message msg) {
        if (id == msg.what) {
            if (isShow) {
                // In cache mode end runs once per message, so a cache hit followed by the live
                // reply calls it twice.
                mBaseV.end(id);
            }
            if (isCache) {
                // -1 marks a live failure after a cached reply: the toast shows only with setShow,
                // the list keeps its cached contents, and the branches below still run.
                if (msg.arg2 == -1) {
                    if (isShow) {
                        XApp.showToast(msg.obj.toString());
                    }
                } else if (msg.arg1 == ResultInfo.REQ_OK) {
                    if (isArray) {
                        ArrayList<T> list = (ArrayList<T>) msg.obj;
                        if (list != null) {
                            this.list.clear();
                            this.list.addAll(list);
                        }
                    } else {
                        onSuccess(msg.obj);
                        mBaseV.success(id, msg.obj);
                    }
                }
                // In array mode the view gets the list on every message, even a failure, so cached
                // items stay visible; object mode reports only failures here.
                if (isArray) {
                    mBaseV.success(id, list);
                } else if (msg.arg1 != ResultInfo.REQ_OK) {
                    mBaseV.fail(id, msg.arg1, msg.obj);
                }
            } else {
                if (msg.arg1 == ResultInfo.REQ_OK) {
                    onSuccess(msg.obj);
                    mBaseV.success(id, msg.obj);
                } else {
                    // Without setShow the default onFail toast is skipped, but the view is still
                    // told of the failure.
                    if (isShow) {
                        onFail(msg.arg1, msg.obj);
                    }
                    mBaseV.fail(id, msg.arg1, msg.obj);
                }
            }
        }
    }

    public XBaseP<T> setArray() {
        return setArray(100);
    }

    public XBaseP<T> setArray(int type) {
        this.isArray = true;
        this.list = new ArrayList<>();
        // Adds pb 0 and ps type, both sent as text by Task.put; setArray() uses 100.
        task.put("pb", 0).put("ps", type).setArray();
        return this;
    }

    public XBaseP<T> setArrayNoBs() {
        this.isArray = true;
        this.list = new ArrayList<>();
        task.setArray();
        return this;
    }

    public XBaseP<T> setCache() {
        this.isCache = true;
        task.setCache();
        return this;
    }

    public XBaseP<T> setRes(int id, Object... object) {
        task.setRes(id, object);
        return this;
    }

    public XBaseP<T> setShow() {
        this.isShow = true;
        return this;
    }

    /**
     * 添加参数
     */
    public XBaseP<T> put(String key, Object value) {
        task.put(key, value);
        return this;
    }

    public XBaseP<T> putAll(HashMap<String, Object> args) {
        task.putAll(args);
        return this;
    }

    public XBaseP<T> setActionId(String actionId) {
        task.setActionId(actionId);
        return this;
    }

    public XBaseP<T> setClazz(Class<T> clazz) {
        task.setClazz(clazz);
        return this;
    }

    public XBaseP<T> setUrl(String url) {
        task.setUrl(url);
        return this;
    }

    public XBaseP<T> setWhat(int id) {
        task.setWhat(id);
        return this;
    }

    public XBaseP<T> clear() {
        task.clear();
        return this;
    }

    public XBaseP<T> setArgs(Object object) {
        task.setArgs(object);
        return this;
    }

    public XBaseP<T> setFile(File file) {
        task.setFile(file);
        return this;
    }
}
