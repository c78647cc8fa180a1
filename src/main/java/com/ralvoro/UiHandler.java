/*
 * Each UiHandler wraps one Message from Message.obtain(), filled by the chained setters. send()
 * queues it on the shared main-looper handler, whose callback hands it to a snapshot of every
 * registered XCallback. send(Handler) targets one given handler instead, and the registered
 * callbacks then never see that message.
 */
package com.ralvoro;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Message and delivers it on the main thread, either to a given Handler or to every
 * registered XCallback (the open screens, which hand it on to their presenters).
 */
public class UiHandler {

    public interface XCallback {
        void handle(Message msg);
    }

    private static final List<XCallback> callbacks = new ArrayList<>();
    private static Handler main;

    private final Message msg = Message.obtain();

    public static UiHandler create(int what) {
        UiHandler h = new UiHandler();
        h.msg.what = what;
        return h;
    }

    public UiHandler arg1(int arg1) {
        msg.arg1 = arg1;
        return this;
    }

    public UiHandler arg2(int arg2) {
        msg.arg2 = arg2;
        return this;
    }

    public UiHandler obj(Object obj) {
        msg.obj = obj;
        return this;
    }

    public void send() {
        handler().sendMessage(msg);
    }

    public void send(Handler handler) {
        if (handler == null) {
            send();
        } else {
            // With its target set to the given handler, the message is handled there alone.
            msg.setTarget(handler);
            handler.sendMessage(msg);
        }
    }

    public void sendDelayed(long delayMillis) {
        handler().sendMessageDelayed(msg, delayMillis);
    }

    /** Drops the messages with this what that are still waiting. */
    public static void remove(int what) {
        // This only clears messages on the shared main handler, not those sent with send(Handler)
        // to another handler.
        handler().removeMessages(what);
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    public static synchronized void register(XCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static synchronized void unregister(XCallback callback) {
        callbacks.remove(callback);
    }

    private static synchronized Handler handler() {
        // The handler is made on first use under the class lock, so every send and remove shares
        // one handler on the main looper.
        if (main == null || main.getLooper() != Looper.getMainLooper()) {
            main = new Handler(Looper.getMainLooper(), m -> {
                XCallback[] all;
                // The list is copied under the same lock that register and unregister take. A
                // callback can therefore unregister during delivery, and registration from other
                // threads does not disturb the loop.
                synchronized (UiHandler.class) {
                    all = callbacks.toArray(new XCallback[0]);
                }
                for (XCallback c : all) {
                    c.handle(m);
                }
                // Returning true marks the message as handled by this callback.
                return true;
            });
        }
        return main;
    }
}
