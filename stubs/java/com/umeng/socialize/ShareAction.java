// Stand-in for UMeng share's ShareAction: open() lists the platforms in a dialog; the one chosen
// is reported to its listener (the listener at the same place, else the last) as shared. No
// sharing service is reached.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] platforms = {};
    private UMShareListener[] listeners = {};
    private String targetUrl;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        this.targetUrl = url;
        return this;
    }

    public ShareAction setListenerList(UMShareListener... listeners) {
        this.listeners = listeners;
        return this;
    }

    public void open() {
        String[] names = new String[platforms.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = platforms[i].name();
        }
        new AlertDialog.Builder(activity).setTitle(targetUrl)
                .setItems(names, (d, i) -> {
                    UMShareListener l = listener(i);
                    if (l != null) {
                        l.onResult(platforms[i]);
                    }
                }).show();
    }

    private UMShareListener listener(int i) {
        return listeners.length == 0 ? null : listeners[Math.min(i, listeners.length - 1)];
    }
}
