// Stand-in for xUtils' ViewUtils (in-house fork): sets the @ContentView layout, fills @ViewInject
// fields (single views or view arrays) and wires @OnClick methods, from the handler's class down
// to the first framework class.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {

    public static void inject(Activity activity) {
        int layout = contentView(activity.getClass());
        if (layout != 0) {
            activity.setContentView(layout);
        }
        inject(activity, activity.getWindow().getDecorView());
    }

    /** The @ContentView layout of the class or its nearest annotated superclass, or 0. */
    public static int contentView(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            ContentView cv = c.getAnnotation(ContentView.class);
            if (cv != null) {
                return cv.value();
            }
        }
        return 0;
    }

    public static void inject(final Object handler, View root) {
        for (Class<?> c = handler.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject vi = field.getAnnotation(ViewInject.class);
                if (vi == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    if (field.getType().isArray()) {
                        Object views = Array.newInstance(field.getType().getComponentType(), vi.value().length);
                        for (int i = 0; i < vi.value().length; i++) {
                            Array.set(views, i, root.findViewById(vi.value()[i]));
                        }
                        field.set(handler, views);
                    } else {
                        field.set(handler, root.findViewById(vi.value()[0]));
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("@ViewInject " + field, e);
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                OnClick click = method.getAnnotation(OnClick.class);
                if (click == null) {
                    continue;
                }
                method.setAccessible(true);
                for (int id : click.value()) {
                    View view = root.findViewById(id);
                    if (view != null) {
                        view.setOnClickListener(v -> {
                            try {
                                method.invoke(handler, v);
                            } catch (Exception e) {
                                throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                            }
                        });
                    }
                }
            }
        }
    }

    private static boolean isFramework(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }
}
