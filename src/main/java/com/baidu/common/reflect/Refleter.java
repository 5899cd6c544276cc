/*
 * Small reflection helpers. getClass and readField throw on failure, so callers decide what a
 * missing class or field means; getMethod returns null on any failure, so a caller that invokes
 * it inside its own try sees that failure there.
 */
package com.baidu.common.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class Refleter {

    private Refleter() {
    }

    public static Class<?> getClass(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    /**
     * Looks the method up among the public ones first, then among those the class itself
     * declares, and makes it accessible.
     */
    public static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        try {
            Method method;
            try {
                method = clazz.getMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                method = clazz.getDeclaredMethod(name, parameterTypes);
            }
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads a field declared by the class or one of its superclasses, private ones too; a null
     * target reads a static field.
     */
    public static Object readField(Class<?> clazz, Object target, String fieldName) throws Exception {
        NoSuchFieldException notFound = null;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                if (notFound == null) {
                    notFound = e;
                }
            }
        }
        throw notFound != null ? notFound : new NoSuchFieldException(fieldName);
    }
}
