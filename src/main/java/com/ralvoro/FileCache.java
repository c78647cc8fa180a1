package com.ralvoro;

import java.io.File;

/**
 * Files kept in the app's external cache folder, where other apps (the camera) can write them.
 */
public class FileCache {

    private static final FileCache cache = new FileCache();

    public static FileCache getCache() {
        return cache;
    }

    public File getFile(String name) {
        File dir = XApp.getContext().getExternalCacheDir();
        if (dir == null) {
            dir = XApp.getContext().getCacheDir();
        }
        dir.mkdirs();
        return new File(dir, name);
    }
}
