package com.ralvoro;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment, the fragment side of BaseAct: inflates the @ContentView layout, injects its
 * views and clicks, calls init() once the view exists, and hands UiHandler messages to handle()
 * and to the presenters registered on it.
 */
public abstract class BaseFra extends Fragment {

    private final List<UiHandler.XCallback> callbacks = new ArrayList<>();

    private final UiHandler.XCallback receiver = msg -> {
        handle(msg);
        for (UiHandler.XCallback c : callbacks.toArray(new UiHandler.XCallback[0])) {
            c.handle(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ViewUtils.contentView(getClass()), container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHandler.register(receiver);
        init();
    }

    @Override
    public void onDestroyView() {
        UiHandler.unregister(receiver);
        super.onDestroyView();
    }

    public void init() {
    }

    public void handle(Message msg) {
    }

    public void register(UiHandler.XCallback xCallback) {
        if (!callbacks.contains(xCallback)) {
            callbacks.add(xCallback);
        }
    }
}
