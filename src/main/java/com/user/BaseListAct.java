package com.user;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralvoro.BaseAct;

/**
 * A list screen: the layout's @android:id/list inside a SwipeRefreshLayout
 * (R.id.swipe_refresh_layout). Pulling down calls onRefresh(); end() stops the spinner.
 */
public abstract class BaseListAct extends BaseAct implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    protected ListView listView;
    protected SwipeRefreshLayout refrashLayout;

    @Override
    protected void init() {
        listView = findViewById(android.R.id.list);
        refrashLayout = findViewById(com.evmelor.user.R.id.swipe_refresh_layout);
        refrashLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /** The request is over: the refresh spinner stops. */
    public void end() {
        refrashLayout.setRefreshing(false);
    }
}
