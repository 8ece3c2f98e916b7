package com.zenrovik.ads.internal;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reflection helpers for the JSON models.
 */
public class ClassUtils {

    /**
     * The declared field, or null when the class has none of that name.
     */
    public static Field getField(Class<?> clazz, String name) {
        try {
            return clazz.getDeclaredField(name);
        } catch (Throwable e) {
            Log.printStackTrace(e);
            return null;
        }
    }

    /**
     * The class of a type: List for List&lt;Campaign&gt;. Null for a type variable or wildcard.
     */
    public static Class<?> getRawType(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return null;
    }

    /**
     * The first type argument: Campaign for List&lt;Campaign&gt;. Null for a plain class.
     */
    public static Type getGenericType(Type type) {
        if (type instanceof ParameterizedType) {
            return ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        return null;
    }

    /**
     * A new instance from the no-argument constructor, or null when there is none.
     */
    public static <T> T newInstance(Class<T> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            Log.printStackTrace(e);
            return null;
        }
    }
}
