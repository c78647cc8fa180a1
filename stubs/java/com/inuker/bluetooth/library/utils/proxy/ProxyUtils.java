// Stand-in for BluetoothKit's ProxyUtils: an object seen through one of its interfaces, whose calls
// run later on the main thread, in the order made (void methods only; Object's methods run at once).
package com.inuker.bluetooth.library.utils.proxy;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.function.Supplier;

public class ProxyUtils {

    public static <T> T getUIProxy(Object object, Class<?> intf) {
        return proxy(() -> object, intf);
    }

    /** As getUIProxy, holding object weakly: once it is gone, calls are dropped. */
    public static <T> T getWeakUIProxy(Object object, Class<?> intf) {
        WeakReference<Object> ref = new WeakReference<>(object);
        return proxy(ref::get, intf);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Supplier<Object> target, Class<?> intf) {
        return (T) Proxy.newProxyInstance(intf.getClassLoader(), new Class<?>[]{intf}, (p, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(target.get(), args);
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                Object o = target.get();
                if (o == null) {
                    return;
                }
                try {
                    method.invoke(o, args);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            });
            return null;
        });
    }
}
