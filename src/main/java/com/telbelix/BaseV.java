package com.telbelix;

import com.ralvoro.UiHandler;

/**
 * A presenter's view: the presenter registers with it to receive the UiHandler messages.
 */
public interface BaseV {
    void register(UiHandler.XCallback xCallback);
}
