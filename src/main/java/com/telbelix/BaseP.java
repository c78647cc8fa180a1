/*
 * Base presenter that binds to a view, registers itself as the view's callback, then runs the
 * initSub hook; subclasses supply start.
 */
package com.telbelix;

import android.util.Log;

import com.ralvoro.UiHandler;

public abstract class BaseP<V extends BaseV> implements UiHandler.XCallback {
    public V mBaseV;

    public BaseP<V> init(V m) {
        this.mBaseV = m;
        Log.e("BaseP ", " register(XCallback xCallback)" +  this + " " +mBaseV);
        mBaseV.register(this);
        // initSub runs after mBaseV is set and registered, so overrides may use the view.
        initSub();
        return this;
    }

    protected void initSub() {

    }

    public abstract void start();

}
