// Stands in for xUtils 2's ViewUtils (written from the app's calls): view injection by annotations.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;

public class ViewUtils {

    /** Fills the activity's @ViewInject fields and wires its @OnClick methods (after setContentView). */
    public static void inject(Activity activity) {
        inject(activity, activity, null);
    }

    /** Same for a fragment, view holder or footer, looking the ids up under root. */
    public static void inject(Object handler, View root) {
        inject(handler, null, root);
    }

    private static void inject(final Object handler, Activity activity, View root) {
        // Superclasses first, so what a subclass declares wins; stop at the framework's classes.
        Deque<Class<?>> classes = new ArrayDeque<Class<?>>();
        for (Class<?> c = handler.getClass(); c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("android.") || name.startsWith("java.")) break;
            classes.push(c);
        }
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject vi = field.getAnnotation(ViewInject.class);
                if (vi == null) continue;
                View v = find(activity, root, vi.value());
                if (v == null) continue; // id not under this root: leave the field alone
                try {
                    field.setAccessible(true);
                    field.set(handler, v);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                OnClick oc = method.getAnnotation(OnClick.class);
                if (oc == null) continue;
                method.setAccessible(true);
                for (int id : oc.value()) {
                    View v = find(activity, root, id);
                    if (v == null) continue;
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clicked) {
                            try {
                                method.invoke(handler, clicked);
                            } catch (InvocationTargetException e) {
                                Throwable t = e.getCause();
                                if (t instanceof Error) throw (Error) t;
                                throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
                            } catch (IllegalAccessException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                }
            }
        }
    }

    private static View find(Activity activity, View root, int id) {
        return activity != null ? activity.findViewById(id) : root.findViewById(id);
    }
}
