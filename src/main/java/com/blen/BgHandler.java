/*
 * A single "bg" thread runs everything posted here, one task at a time in posting order. The
 * thread is started on the first synchronized getIntance call and is never stopped.
 */
package com.blen;

import android.os.Handler;
import android.os.HandlerThread;

/** One background thread for file work. */
public class BgHandler extends Handler {
    private static BgHandler instance;

    private BgHandler(HandlerThread thread) {
        super(thread.getLooper());
    }

    public static synchronized BgHandler getIntance() {
        if (instance == null) {
            HandlerThread thread = new HandlerThread("bg");
            thread.start();
            instance = new BgHandler(thread);
        }
        return instance;
    }
}
