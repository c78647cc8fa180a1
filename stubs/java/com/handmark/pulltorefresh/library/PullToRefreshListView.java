// Stand-in for PullToRefresh's list (see PullToRefreshBase): a ListView that pulls to refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Ignores attrs; the library builds its list view with them.
        return new ListView(context);
    }

    public void setAdapter(ListAdapter adapter) {
        refreshable.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        refreshable.setOnItemClickListener(l);
    }

    public void setEmptyView(View empty) {
        refreshable.setEmptyView(empty);
    }
}
