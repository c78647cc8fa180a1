package com.ralvoro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lidroid.xutils.ViewUtils;

/**
 * List adapter over one row layout. The factory gives each new row its holder; the holder's
 * @ViewInject fields are filled from the row, then init(item, position) binds each item.
 */
public class XAdapter<T> extends ArrayAdapter<T> {

    public interface XFactory<T> {
        XHolder<T> getTag(View convertView);
    }

    public static abstract class XHolder<T> {
        public abstract void init(T item, int position);
    }

    private final int layout;
    private final XFactory<T> factory;

    public XAdapter(Context context, int layout, XFactory<T> factory) {
        super(context, layout);
        this.layout = layout;
        this.factory = factory;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            XHolder<T> holder = factory.getTag(convertView);
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        }
        ((XHolder<T>) convertView.getTag()).init(getItem(position), position);
        return convertView;
    }
}
