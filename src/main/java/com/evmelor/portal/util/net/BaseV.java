/*
 * View callbacks a presenter drives per request id: registration, begin and end, then success or
 * fail.
 */
package com.evmelor.portal.util.net;

import com.ralvoro.UiHandler;

public interface BaseV {
    void register(UiHandler.XCallback xCallback);

    void begin(int id);

    void end(int id);

    void success(int id, Object obj);

    void fail(int id, int code, Object obj);
}
