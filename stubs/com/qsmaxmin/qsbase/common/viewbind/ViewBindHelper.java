// Stand-in for the QsBase library (not served by any registry): the @Bind/@OnClick processing, done
// by reflection over the target's class and its super classes.
package com.qsmaxmin.qsbase.common.viewbind;

import android.view.View;

import com.qsmaxmin.qsbase.common.log.L;
import com.qsmaxmin.qsbase.common.viewbind.annotation.Bind;
import com.qsmaxmin.qsbase.common.viewbind.annotation.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class ViewBindHelper {
    private static final String TAG = "ViewBindHelper";

    /**
     * Sets every @Bind field of target to the view of that id under root (null when absent), and
     * makes the views named by @OnClick call the annotated method. A method overridden in a
     * subclass is bound once, through the subclass.
     */
    public static void bind(final Object target, View root) {
        if (target == null || root == null) return;
        Set<String> boundMethods = new HashSet<>();
        for (Class<?> clazz = target.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            String name = clazz.getName();
            if (name.startsWith("android.") || name.startsWith("java.")) break;
            for (Field field : clazz.getDeclaredFields()) {
                Bind bind = field.getAnnotation(Bind.class);
                if (bind == null) continue;
                View view = root.findViewById(bind.value());
                if (view != null && !field.getType().isInstance(view)) {
                    L.e(TAG, "view of " + field + " is a " + view.getClass().getName());
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    L.e(TAG, "cannot set " + field + ": " + e);
                }
            }
            for (final Method method : clazz.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) continue;
                String key = method.getName() + java.util.Arrays.toString(method.getParameterTypes());
                if (!boundMethods.add(key)) continue;
                method.setAccessible(true);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        invoke(target, method, v);
                    }
                };
                for (int id : onClick.value()) {
                    View view = root.findViewById(id);
                    if (view != null) view.setOnClickListener(listener);
                }
            }
        }
    }

    private static void invoke(Object target, Method method, View v) {
        try {
            if (method.getParameterTypes().length == 0) {
                method.invoke(target);
            } else {
                method.invoke(target, v);
            }
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
