/*
 * Builds XAdapter row holders from pairs of view id and bean member name read from an XML
 * resource. loadAdapter fills the ordered map once, and the setters register the callbacks and the
 * ids whose clicks or check changes are reported. For each new row, getTag makes a holder whose
 * init writes each member's value into its view and attaches listeners bound to the current item.
 * getValue reads a member by reflection, and setValue writes a String field the same way.
 */
package com.ralvoro.adapter;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralvoro.XAdapter;

import org.xmlpull.v1.XmlPullParser;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Row binding read from an R.xml file of {@code <item id="@id/view" field="beanField"/>}: each
 * row shows the bean's field (or its getter, or a no-argument method of that name) in the view,
 * as text, or as the checked state of a CompoundButton. Clicks and check changes on the views
 * added here are reported with the row's bean.
 */
public class Adapters<T> implements XAdapter.XFactory<T> {

    public interface Click {
        void doit(int viewId, Object item);
    }

    public interface CheckedChanged {
        void doit(int viewId, Object item, boolean checked);
    }

    /**
     * Ordered as the items appear in the XML; a repeated id keeps its first place but takes the
     * later field name.
     */
    private final Map<Integer, String> fields = new LinkedHashMap<>();
    private final List<Integer> clickIds = new ArrayList<>();
    private final List<Integer> checkedIds = new ArrayList<>();
    private Click click;
    private CheckedChanged checkedChanged;

    public static <T> Adapters<T> loadAdapter(Context context, int xmlId) {
        Adapters<T> adapters = new Adapters<>();
        try (XmlResourceParser parser = context.getResources().getXml(xmlId)) {
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    // An item without an id attribute is stored under 0.
                    adapters.fields.put(parser.getAttributeResourceValue(null, "id", 0),
                            parser.getAttributeValue(null, "field"));
                }
            }
        } catch (Exception e) {
            // Any parser or resource failure is rethrown unchecked, carrying the xml id.
            throw new IllegalArgumentException("bad row binding " + xmlId, e);
        }
        return adapters;
    }

    public Adapters<T> setClick(Click click) {
        this.click = click;
        return this;
    }

    public Adapters<T> addClickViewId(int id) {
        clickIds.add(id);
        return this;
    }

    public Adapters<T> setCheckedChanged(CheckedChanged checkedChanged) {
        this.checkedChanged = checkedChanged;
        return this;
    }

    public Adapters<T> addCheckedChangedViewId(int id) {
        checkedIds.add(id);
        return this;
    }

    @Override
    public XAdapter.XHolder<T> getTag(final View row) {
        return new XAdapter.XHolder<T>() {
            @Override
            public void init(final T item, int position) {
                for (Map.Entry<Integer, String> e : fields.entrySet()) {
                    View view = row.findViewById(e.getKey());
                    Object value = getValue(item, e.getValue());
                    // CompoundButton is tested first because it is itself a TextView; views of
                    // other kinds, and ids the row lacks (null), are skipped. The listener is
                    // cleared before setChecked so that this change from code does not fire the
                    // previous item's listener on a recycled row.
                    if (view instanceof CompoundButton) {
                        ((CompoundButton) view).setOnCheckedChangeListener(null);
                        ((CompoundButton) view).setChecked(Boolean.TRUE.equals(value)
                                || "1".equals(value) || "true".equals(value));
                    } else if (view instanceof TextView) {
                        ((TextView) view).setText(value == null ? "" : String.valueOf(value));
                    }
                }
                for (final int id : clickIds) {
                    // The lambda captures this item, and init runs on every bind, so a recycled
                    // row's listener is replaced and reports the item now shown.
                    row.findViewById(id).setOnClickListener(v -> click.doit(id, item));
                }
                // Runs after the field loop has cleared the check listeners, so a view in both
                // lists keeps this listener.
                for (final int id : checkedIds) {
                    ((CompoundButton) row.findViewById(id)).setOnCheckedChangeListener(
                            (b, checked) -> checkedChanged.doit(id, item, checked));
                }
            }
        };
    }

    /** The bean's field of this name, else its getter, else its no-argument method. */
    static Object getValue(Object bean, String name) {
        // Declared fields are searched up the class chain, so private and inherited fields are
        // found; the first class declaring the name wins.
        for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(bean);
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // Next comes the public getter, e.g. "age" gives "getAge", and last a public no-argument
        // method named exactly name; name must be non-empty here.
        String getter = "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String m : new String[]{getter, name}) {
            try {
                Method method = bean.getClass().getMethod(m);
                return method.invoke(bean);
            } catch (NoSuchMethodException ignored) {
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(bean.getClass().getName() + " has no " + name);
    }

    /** Sets the bean's field of this name to the value. */
    public static void setValue(Serializable bean, String name, String value) {
        for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // The value is a String, so the field must accept one, or Field.set throws
                // IllegalArgumentException.
                f.set(bean, value);
                return;
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(bean.getClass().getName() + " has no " + name);
    }
}
