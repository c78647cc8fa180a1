/*
 * Presenter base that registers itself with its view and tags its work with a generated id. It
 * routes each handler message whose what matches that id: end runs first, then onSuccess and the
 * view's success for REQ_OK, otherwise onFail and the view's fail.
 */
package com.evmelor.portal.util.net;

import android.os.Message;

import com.ralvoro.UiHandler;
import com.ralvoro.XApp;

public abstract class BaseP<V extends BaseV> implements UiHandler.XCallback {
    protected V mBaseV;
    protected int id = -1;

    public BaseP(V v) {
        mBaseV = v;
        v.register(this);

        id = UiHandler.generateViewId();
    }

    @Override
    public void handle(Message msg) {
        if (msg.what == id) {
            mBaseV.end(id);
            if (msg.arg1 == ResultInfo.REQ_OK) {
                onSuccess(msg.obj);
                mBaseV.success(id, msg.obj);
            } else {
                onFail(msg.arg1, msg.obj);
                mBaseV.fail(id, msg.arg1, msg.obj);
            }
        }
    }

    protected void onSuccess(Object obj) {

    }

    /**
     * Default failure handling toasts the message text.
     */
    protected void onFail(int code, Object obj) {
        XApp.showToast(obj.toString());
    }

    public int getId() {
        return id;
    }

    public abstract void start(Object... params);
}
